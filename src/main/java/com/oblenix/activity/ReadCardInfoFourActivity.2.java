package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.oblenix.db.service.ReadCardTimeService;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.ReadCardTime;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.BitmapRecycle;
import com.oblenix.util.DateInfo;
import com.oblenix.view.MyImageView;
import com.oblenix.view.MyImageViewSecond;
import com.oblenix.view.MyVideoView;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Suppresses the locale lint warning for the SimpleDateFormat instances created in the handler.
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {

	/**
	 * These fields are static, so they outlive a single activity instance and are shared by every
	 * instance in the process.
	 */
	public static String cardNo = "";
	public static boolean isPlayVideo = false;
	public static boolean isPlayPhoto = false;
	private static String CARDNO = "";
	/**
	 * Starts at 1 so the first repeat of a card counts as 2 and is still announced.
	 */
	private static int sameCardNoCount = 1;
	private static String oldCardNo = "";

	private static FrameLayout cameraFrameLayout;

	private int defaultBitmap = R.drawable.head;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Calendar nCalendar;
			switch (msg.what) {

			case 1:

				System.out.println("handler反应时间："+(System.currentTimeMillis()-thisTime));

					// The counter pairs act as state flags. Layout visibility changes only when
					// switching between accepted and rejected, or between student and teacher, so
					// repeated reads of the same kind skip the redundant calls.
					if (acceptCount == 0) {
						acceptCount++;
						noAcceptCount = 0;
						cardInfoLayout
								.setBackgroundResource(R.drawable.accpect);
						cardInfoLayout.setVisibility(View.VISIBLE);
						noacceptImg.setVisibility(View.GONE);
					}
				if (personType.equals("0")) {
					if (readStuCount == 0) {
						readStuCount++;
						readTecCount = 0;
						teacherLayout.setVisibility(View.GONE);
						childCardLayout.setVisibility(View.VISIBLE);

					}
					// 学生信息
					CnameTxt.setText(" " + name);
					CdepartTxt.setText(depart);
					if (Fname.equals("") || Fname.equals("null")) {
						CfnameTxt.setText("接送人");
					} else {
						CfnameTxt.setText("接送人" + ":" + Fname);
					}
					CcardNoTxt.setText(cardNo);
				} else {
					if (readTecCount == 0) {
						readTecCount++;
						readStuCount = 0;
						teacherLayout.setVisibility(View.VISIBLE);
						childCardLayout.setVisibility(View.GONE);
					}
					// 老师信息
					TnameTxt.setText(name);
					TdepartTxt.setText(depart + ":");
				}
				// ============判断是否重複报读
				System.out.println("设置文字时间："+(System.currentTimeMillis()-thisTime));
				if (info == null || !"1".equals(info.getIsRead())) {
					System.out.println("config is null");
					break;
				} else {
					// 是否连续刷卡
					if (!oldCardNo.equals(CARDNO))
						sameCardNoCount = 1;
					oldCardNo = CARDNO;

					// This test reduces to "same card as last time and already announced", or
					// "speaking switched off". Every other case goes to the time-slot lookup.
					if ((CARDNO.equals(cardNo)
							&& (TaskService.isSpeek ||  !CARDNO
							.equals(cardNo)))
							|| !TaskService.speek) {
						if (TaskService.isSpeek && CARDNO.equals(cardNo)) {
							System.out.println("================重复卡");
							sameCardNoCount++;
							System.out.println("================重复卡"+sameCardNoCount);
							if (sameCardNoCount < 3 && TaskService.speek) {
								System.out.println("================重复卡报读");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread
										.execute(new AcceptThread(Code, ClsAliases,null));
							}
							if(dateStamp.equals(birthday)){

							}
						} else {
							// Reached only when speaking is off, so the next read of any card is
							// not treated as a repeat.
							TaskService.isSpeek = false;
						}
					} else {
						// 查询分区报读时间表
						List<ReadCardTime> times = timeService
								.selectByClsGuid(ClsGuid);
						System.out.println("分区报读==================");
						try {
							// With no slots for this class, every read is announced with a null
							// remark.
							if (times.size() > 0) {
								System.out.println("分区报读==================1");
								for (ReadCardTime readTime : times) {
									String Rmk = readTime.getRmk();
									boolean isSend = false;
									SimpleDateFormat format = new SimpleDateFormat("HH:mm");
									String nDate = format.format(new Date());
									int curHour = Integer.parseInt(nDate.substring(0, nDate.indexOf(":")));
									int curMit = Integer
											.parseInt(nDate.substring(3));
									// Begin and end times must hold "HH:mm" from index 11 onward,
									// as in "yyyy-MM-dd HH:mm". Any text after the two minute
									// digits makes parseInt throw, and the catch below then skips
									// every remaining slot.
									int beginHour = Integer.parseInt(readTime
											.getBegTime().substring(11)
											.substring(0, 2));
									int beginMit = Integer.parseInt(readTime
											.getBegTime().substring(11)
											.substring(3));
									int endHour = Integer.parseInt(readTime
											.getEndTime().substring(11)
											.substring(0, 2));
									int endMit = Integer.parseInt(readTime
											.getEndTime().substring(11)
											.substring(3));
									System.out.println("开始：" + beginHour + "  "
											+ beginMit);
									System.out.println("现在：" + curHour + "  "
											+ curMit);
									System.out.println("结束：" + endHour + "  "
											+ endMit);

									// Announces only strictly inside the slot; both boundary
									// minutes are excluded. With a slot of 08:30 to 09:15, a read
									// at 08:31 or 09:14 is announced, but 08:30 and 09:15 are not.
									// Each matching slot queues its own announcement with that
									// slot's remark.
									if ((curHour > beginHour && curHour < endHour) || (curHour == beginHour && curHour < endHour && curMit > beginMit)
										|| (curHour > beginHour && curHour == endHour && curMit < endMit) || (curHour == beginHour && curHour == endHour && curMit > beginMit && curMit < endMit)) {

										isSend = true;
									}
									if (isSend) {

										personInfoThread.checkCode();
										TaskService.isSpeek = true;
										executorThread
												.execute(new AcceptThread(Code,
														ClsAliases,Rmk));
									}
								}
							}else {
								System.out.println("分区报读==================2");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread
										.execute(new AcceptThread(Code,
												ClsAliases,null));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// CARDNO is updated only when repeat-reading is enabled. The early break above
					// leaves it holding an older card, and that card is what the reject messages
					// display.
					CARDNO = cardNo;
					break;
				}

			case 2:
				if (noacceptImg.getVisibility() == View.GONE) {
					noacceptImg.setVisibility(View.VISIBLE);
				}
				// 未接收 noAccept
				noacceptImg.setBackgroundResource(R.drawable.noaccept);
				if (noAcceptCount == 0) {
					noAcceptCount++;
					acceptCount = 0;
					cardInfoLayout.setVisibility(View.GONE);
				}
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.YELLOW);
				break;

			case 3:
				// A bitmap in obj is a fresh photo. A null obj with a head image URL shows the
				// default head, and null with no URL hides the whole photo area.
				if (msg.obj != null) {
					cameraFrameLayout.setVisibility(View.VISIBLE);

					if (personType.equals("0")) {
						cFrameLayout.setVisibility(View.VISIBLE);
						fFrameLayout.setVisibility(View.VISIBLE);
						Cheadimg.setVisibility(View.VISIBLE);
						Cfheadimg.setVisibility(View.VISIBLE);
						cInfoLayout.setVisibility(View.VISIBLE);
						fInfoLayout.setVisibility(View.VISIBLE);
						tInfoLayout.setVisibility(View.GONE);
						teacherLayout.setVisibility(View.GONE);
						Cheadimg.setImageBitmap((Bitmap) msg.obj);
					} else {
						Theadimg.setImageBitmap((Bitmap) msg.obj);

						cFrameLayout.setVisibility(View.GONE);
						fFrameLayout.setVisibility(View.GONE);
						Cheadimg.setVisibility(View.GONE);
						Cfheadimg.setVisibility(View.GONE);
						cInfoLayout.setVisibility(View.GONE);
						fInfoLayout.setVisibility(View.GONE);
						tInfoLayout.setVisibility(View.VISIBLE);
						teacherLayout.setVisibility(View.VISIBLE);
					}

				} else {
					if (headimgurl != null && !headimgurl.equals("null")
							&& headimgurl.length() > 0) {
						cameraFrameLayout.setVisibility(View.VISIBLE);
						if (personType.equals("0")) {
							cFrameLayout.setVisibility(View.VISIBLE);
							fFrameLayout.setVisibility(View.VISIBLE);
							Cheadimg.setVisibility(View.VISIBLE);
							Cfheadimg.setVisibility(View.VISIBLE);
							cInfoLayout.setVisibility(View.VISIBLE);
							fInfoLayout.setVisibility(View.VISIBLE);
							tInfoLayout.setVisibility(View.GONE);
							teacherLayout.setVisibility(View.GONE);
							Cheadimg.setImageResource(defaultBitmap);
						} else {
							Theadimg.setImageResource(defaultBitmap);
							cFrameLayout.setVisibility(View.GONE);
							fFrameLayout.setVisibility(View.GONE);
							Cheadimg.setVisibility(View.GONE);
							Cfheadimg.setVisibility(View.GONE);
							cInfoLayout.setVisibility(View.GONE);
							fInfoLayout.setVisibility(View.GONE);
							tInfoLayout.setVisibility(View.VISIBLE);
							teacherLayout.setVisibility(View.VISIBLE);
						}

					} else {
						cFrameLayout.setVisibility(View.GONE);
						fFrameLayout.setVisibility(View.GONE);
						Cheadimg.setVisibility(View.GONE);
						Cfheadimg.setVisibility(View.GONE);
						cInfoLayout.setVisibility(View.GONE);
						fInfoLayout.setVisibility(View.GONE);
						cameraFrameLayout.setVisibility(View.GONE);
						tInfoLayout.setVisibility(View.GONE);
						teacherLayout.setVisibility(View.GONE);
						Cheadimg.setImageBitmap(null);
						Cfheadimg.setImageBitmap(null);
						Cheadimg.setImageResource(defaultBitmap);
						Theadimg.setImageResource(defaultBitmap);
					}
				}

				break;

			case 4:
				// This is the start mark for the timing logs in case 1. Those logs are only
				// meaningful when this message arrives before case 1.
				thisTime = System.currentTimeMillis();
				if (msg.obj != null) {
					Cfheadimg.setImageBitmap((Bitmap) msg.obj);
				} else {
					Cfheadimg.setImageResource(defaultBitmap);
				}
				break;
			case 7:
				nCalendar = Calendar.getInstance();
				hourTxt.setText(null);
				minusTxt.setText(null);
				timeTV.setText(null);
				dateTV.setText(null);
				if (nCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
					hourTxt.setText("0" + nCalendar.get(Calendar.HOUR_OF_DAY));
				} else {
					hourTxt.setText(nCalendar.get(Calendar.HOUR_OF_DAY) + "");
				}
				if (nCalendar.get(Calendar.MINUTE) < 10) {
					minusTxt.setText("0" + nCalendar.get(Calendar.MINUTE));
				} else {
					minusTxt.setText(nCalendar.get(Calendar.MINUTE) + "");
				}

				// Calendar.MONTH is zero-based, which is why 1 is added.
				dateTxt.setText((nCalendar.get(Calendar.MONTH) + 1) + "月"
						+ nCalendar.get(Calendar.DAY_OF_MONTH) + "日"
						+ DateInfo.getLunarMonthDayWeek());

				// Only minutes are padded here, so 9:05 shows as "9:05" and not "09:05".
				if (nCalendar.get(Calendar.MINUTE) < 10) {
					timeTV.setText(nCalendar.get(Calendar.HOUR_OF_DAY) + ":0"
							+ nCalendar.get(Calendar.MINUTE));
				} else {
					timeTV.setText(nCalendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ nCalendar.get(Calendar.MINUTE));
				}
				dateTV.setText(nCalendar.get(Calendar.YEAR) + "-"
						+ (nCalendar.get(Calendar.MONTH) + 1) + "-"
						+ nCalendar.get(Calendar.DAY_OF_MONTH));

				System.out.println("XXXXXXXX时间："
						+ hourTxt.getText().toString());
				// hourTxt was zero-padded above, so "09" parses to 9. Hours 0 to 11 show the
				// morning ad and the rest show the afternoon ad.
				if (Integer.parseInt(hourTxt.getText().toString()) < 12) {
					MyApplication.displayPictureImage(readCardAD, amADUrl);
				} else
					MyApplication.displayPictureImage(readCardAD, pmADUrl);
				break;

			case 9:
				executorThread.execute(changeImg);
				break;
			case 11:
				// 播放当前视频
				String path = videoPaths.get(videoIndex);
				// Strips the directory and extension. The file name must contain a dot, because
				// lastIndexOf returns -1 otherwise and substring(0, -1) throws.
				String videoname = path.substring(path.lastIndexOf("/") + 1,
						path.length());
				videoname = videoname.substring(0, videoname.lastIndexOf("."));
				textViewName.setText(videoname);
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.GONE);
				myVideoView.setVideoPath(videoPaths.get(videoIndex));
				myVideoView.setVisibility(View.VISIBLE);
				myVideoView.start();
				break;

			case 12:
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						String path = photoPaths.get(photoIndex);
						photoName = path.substring(path.lastIndexOf("/") + 1,
								path.length());
						photoName = photoName.substring(0,
								photoName.lastIndexOf("."));
						Bitmap bm;
						// Decoding runs off the UI thread. The bitmap goes back as message 24, and
						// photoName is set before sendMessage, so the handler sees the matching
						// name.
						try {
							Message msg_ = new Message();
							msg_.what = 24;
							bm = BitmapRecycle.createBigBitMap(path);
							msg_.obj = bm;
							handler.sendMessage(msg_);
							isPlayPhoto = true;
							isPlayVideo = false;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;

			case 13:
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				break;
			case 14:// 待机广告
				if (info != null) {

					if (!compareCurrentTime()) {
						waitingMusicSet();
						try {
							MyApplication.displayPictureImage(standbyImgview, adPath);
							// Cleared only when the image call succeeds. If it throws, any
							// previous animation stays set and still starts below.
							standAnim = null;
						} catch (Exception e) {
							Log.i("ReadCardInfoActivity", "异常："+e.getMessage());
						}

					} else {
						MyApplication.displayPictureImage(standbyImgview, adPath);
						waitingAnimSet();
					}
					// 设置待机图片动画
					if (standAnim != null) {
						standbyImgview.startAnimation(standAnim);
					}
				}
				break;
			case 15:
				standbyImgview.setVisibility(View.VISIBLE);
				break;
			case 18:
				standbyImgview.setImageBitmap(null);
				break;
			case 19:
				standbyImgview.setBackgroundResource(R.drawable.bj);
				break;
			case 20:
				Toast.makeText(getApplicationContext(), "U播不在设置时段内，不播放",
						Toast.LENGTH_LONG).show();
				break;

			case 21:
				setPlayViewVIS();
				break;

			case 22:
				MyApplication.displayPictureImage(standbyImgview, adPath);
				break;

			case 23:
				standbyImgview.startAnimation(standAnim);
				break;
			case 24:
				textViewName.setText(photoName);
				imageViewOpenPhoto.setImageBitmap((Bitmap) msg.obj);
				if (uplayAnim != null) {
					imageViewOpenPhoto.startAnimation(uplayAnim);
				}
				break;
			case 25:
				if (noacceptImg.getVisibility() == View.GONE) {
					noacceptImg.setVisibility(View.VISIBLE);
				}
				// 未接收 noAccept
				noacceptImg.setBackgroundResource(R.drawable.lose);
				if (noAcceptCount == 0) {
					noAcceptCount++;
					acceptCount = 0;
					cardInfoLayout.setVisibility(View.GONE);
				}
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.RED);
				break;
			case 26:
				testCard();
				break;
			}
		}
	};

	// 标签："0" 学生报读，其他 老师报读
	private String personType;

	private LinearLayout noacceptImg;
	private TextView noAcceptNo;
	public static MyVideoView myVideoView;
	private MyImageView imageViewOpenPhoto;
	private LinearLayout cardInfoLayout;

	private MyImageViewSecond Cheadimg;
	private TextView CnameTxt;
	private TextView CdepartTxt;
	private TextView CfnameTxt;
	private TextView CcardNoTxt;

	private MyImageViewSecond Theadimg;
	private TextView TnameTxt;
	private TextView TdepartTxt;

	// 闹钟
	private TextView hourTxt;
	private TextView minusTxt;
	private TextView dateTxt;
	private TextView dateTV;
	private TextView timeTV;
	private FrameLayout cFrameLayout;
	private FrameLayout fFrameLayout;

	// 学生信息
	private MyImageViewSecond Cfheadimg;
	private LinearLayout childCardLayout;
	public String name;
	public String depart;
	private String Fname;

	private LinearLayout teacherLayout;

	private LinearLayout tInfoLayout;

	private LinearLayout cInfoLayout;

	private LinearLayout fInfoLayout;

	// 待机

	private Animation uplayAnim;

	public static MyImageView standbyImgview;

	private ConfigInfo info;
	private Animation standAnim;
	public static String headimgurl;
	private LinearLayout playViewLayout;
	private FrameLayout readCardLayout;

	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private int photoIndex = 0;
	private int videoIndex = 0;
	private TextView textViewName;
	String adPath;

	private PersonInfoThread personInfoThread;

	private String ClsGuid;

	private String ClsAliases;

	private ReadCardTimeService timeService;

	private String dateStamp = "";

	private String birthday;

	private String Code;

	private String photoName;

	private int readStuCount = 0;
	private int readTecCount = 0;
	private int acceptCount = 0;
	private int noAcceptCount = 0;

	private ImageView readCardAD;

	private String amADUrl = "";
	private String pmADUrl = "";

	private int i = 0;
	private ExecutorService executorThread;
	private ChangeImg changeImg;
	long thisTime;
}
