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

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoSecondActivity extends TouchActivity {
	private static FrameLayout cameraFrameLayout;
	/** 刷卡处 */
	private LinearLayout noacceptImg, cardInfoLayout,childCardLayout,teacherLayout;
	/** 等候图片 */
	public static MyImageView standbyImgview;
	/** 播放view对应的父layout */
	private LinearLayout playViewLayout;
	private MyImageViewSecond Cheadimg, Cfheadimg, Theadimg;
	/** 姓名，班级，教师 */
	private TextView CcardNoTxt, CnameTxt, CfnameTxt, CdepartTxt, noAcceptNo,
			TdepartTxt, TnameTxt;
	/** 学生总布局，接收人,老师总布局 */
	private LinearLayout cInfoLayout, fInfoLayout, tInfoLayout;
	/** 显示老师点名播放 */
	private FrameLayout readCardLayout;

	/** 广告图，背景图，记时,日期图 */
	private ImageView readCardAD;
	private FrameLayout cFrameLayout, fFrameLayout;
	private TextView hourTxt, minusTxt, dateTV, timeTV;
	/** 月日及农历日期 */
	private TextView dateTxt;
	public static MyVideoView myVideoView;
	/** 文字 */
	private TextView textViewName;
	/** 显示图片 */
	private MyImageView imageViewOpenPhoto;
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private int photoIndex = 0;
	private int videoIndex = 0;
	/** 当前播放图片的名称 */
	private String photoName;
	/** 换图线程 */
	private ChangeImg changeImg;

	/** 动画效果 */
	private Animation uplayAnim;
	private Animation standAnim;
	/** 刷卡人姓名，班级 */
	public String name;
	public String depart;
	/** 家长姓名 */
	private String Fname;
	/** 姓名生日 */
	private String birthday;
	/** 当前日期，与生日比较 */
	private String dateStamp = "";
	/** 播放器广告 */
	String adPath;
	/** 判断读的是学生卡还是教师卡*/
	// "0" ：学生卡 其他 : 老师卡
	private String personType;
	/** 报读用的编号，班级别名，班级Guid */
	private String Code;
	private String ClsAliases;
	private String ClsGuid;
	
	/**
	 * Used as 0/1 flags, so the child and teacher layouts switch only when the card type changes.
	 */
	private int readStuCount = 0;
	private int readTecCount = 0;
	
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	
	/** 设置图片 默认的*/
	private int defaultBitmap = R.drawable.head;

	/**
	 * cardNo is the card just read. CARDNO holds the card stored on the previous accepted swipe,
	 * which the repeat check compares against.
	 */
	public static String cardNo = "";
	/** 扫描时刷的卡号 */
	private static String CARDNO = "";
	/** 重复卡重复刷 */
	private static int sameCardNoCount = 1;
	/** 刷卡线程 */
	private ExecutorService executorThread;
	private PersonInfoThread personInfoThread;
	/** 报读时段 */
	private ReadCardTimeService timeService;
	/** 计时起点，用于打印耗时 */
	long thisTime;
	public static boolean isPlayVideo = false;
	public static boolean isPlayPhoto = false; 
	private static String oldCardNo = "";
	private ConfigInfo info;
	public static String headimgurl;
	private String amADUrl = "", pmADUrl = "";
	private int i = 0;

	/**
	 * Runs every UI update for this screen, keyed by msg.what; views are only touched here, which
	 * is why the background work below reports back through messages instead of setting views
	 * itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 刷卡成功
				System.out.println("handler反应时间："+(System.currentTimeMillis() - thisTime));
				// acceptCount and noAcceptCount work as 0/1 flags. The accept layout is reset only
				// on the first accept after a reject, and cases 2 and 25 do the reverse, so
				// repeated accepts skip the redundant view changes.
				if(acceptCount == 0){
					acceptCount += 1;
					noAcceptCount = 0;
					cardInfoLayout.setBackgroundResource(R.drawable.accpect);
					cardInfoLayout.setVisibility(View.VISIBLE);
					noacceptImg.setVisibility(View.GONE);
				}
				
				// personType must be set before messages 1 or 3 arrive. "0" means a child card;
				// any other value means a teacher card.
				if(personType.equals("0")){//读取小孩卡
					if(readStuCount ==0){
						readStuCount += 1;
						readTecCount = 0;
						teacherLayout.setVisibility(View.GONE);
						childCardLayout.setVisibility(View.VISIBLE);
					}
					CnameTxt.setText(" " + name);
					CdepartTxt.setText(depart);
					// Fname must not be null; the text "null" is treated the same as empty.
					if (!Fname.equals("") && !Fname.equals("null")) {
						CfnameTxt.setText("接送人:" + Fname);
					} else {
						CfnameTxt.setText("接送人");
					}
					CcardNoTxt.setText(cardNo);
				}else{//读取老师卡
					if(readTecCount == 0){
						readTecCount += 1;
						readStuCount = 0;
						teacherLayout.setVisibility(View.VISIBLE);
						childCardLayout.setVisibility(View.GONE);
					}
					TnameTxt.setText(name);
					TdepartTxt.setText(depart + ":");
				}

				System.out.println("设置文字时间："+(System.currentTimeMillis() - thisTime));
				if (info != null && "1".equals(info.getIsRead())) {
					// The count restarts whenever the previously stored card differs from the one
					// before it.
					if (!oldCardNo.equals(CARDNO)) {
						sameCardNoCount = 1;
					}
					oldCardNo = CARDNO; // 储存上一次刷卡卡号
					// && binds before ||, so this reads (same card as last time && isSpeek) ||
					// !speek. A new card with speek on goes to the zoned branch below.
					if (CARDNO.equals(cardNo) && TaskService.isSpeek || !TaskService.speek) {
						if (TaskService.isSpeek && CARDNO.equals(cardNo)) {
							System.out.println("================重复卡");
							sameCardNoCount += 1;
							System.out.println("================重复卡"+ sameCardNoCount);
							// sameCardNoCount starts at 1 and rises on each repeat. The first
							// repeat (2) is announced again; from the second repeat (3) on,
							// nothing is announced.
							if (sameCardNoCount < 3) {
								System.out.println("================重复卡报读");
								TaskService.isSpeek = true;
								executorThread.execute(new AcceptThread(Code,
										ClsAliases, null));
							}
							if (dateStamp.equals(birthday)) {
							}
						} else {
							TaskService.isSpeek = false;
						}
					} else {// 分区读
						// When the class has no slots, the swipe is announced at once with no
						// remark text.
						List<ReadCardTime> times = timeService
								.selectByClsGuid(ClsGuid);
						System.out.println("分区报读==================");
						try {
							if (times.size() > 0) {
								System.out.println("分区报读==================1");
								for (ReadCardTime readCardTime : times) {// 遍历每个时段，看是否在制定时间
									String text = readCardTime.getRmk();
									SimpleDateFormat df = new SimpleDateFormat(
											"HH:mm");// 设置日期格式
									String nowTime = df.format(new Date());// new
																			// Date()为获取当前系统时间
									int curHour = Integer.parseInt(nowTime
											.substring(0, nowTime.indexOf(":")));
									int curMit = Integer.parseInt(nowTime
											.substring(3));
									// Slot times are expected as "yyyy-MM-dd HH:mm". From index 11
									// the first two characters are the hour, and from index 3 of
									// that the rest is the minute. A trailing seconds part makes
									// parseInt throw; the catch below then ends the loop, so later
									// slots are not checked.
									int begHour = Integer.parseInt(readCardTime
											.getBegTime().substring(11)
											.substring(0, 2));
									int begminute = Integer.parseInt(readCardTime
											.getBegTime().substring(11)
											.substring(3));
									int endHour = Integer.parseInt(readCardTime
											.getEndTime().substring(11)
											.substring(0, 2));
									int endminute = Integer.parseInt(readCardTime
											.getEndTime().substring(11)
											.substring(3));
									System.out.println("开始：" + begHour + "  "
											+ begminute);
									System.out.println("现在：" + curHour + "  "
											+ curMit);
									System.out.println("结束：" + endHour + "  "
											+ endminute);

									// Both ends of a slot are exclusive. For a slot of
									// 08:00–09:30, 08:00 and 09:30 do not match, while 08:01 and
									// 09:29 do. If several slots match, each one queues its own
									// announcement with its own remark text.
									if (curHour > begHour && curHour < endHour
											|| (curHour == begHour
													&& curHour < endHour && curMit > begminute)
											|| (curHour > begHour
													&& curHour == endHour && curMit < endminute)
											|| (curHour == begHour
													&& curHour == endHour
													&& curMit > begminute && curMit < endminute)) {
										personInfoThread.checkCode();
										TaskService.isSpeek = true;
										executorThread.execute(new AcceptThread(
												Code, ClsAliases, text));
									}

								}
							} else {
								System.out.println("分区报读==================2");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread.execute(new AcceptThread(Code,
										ClsAliases, null));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// CARDNO is stored only when reading is enabled. Cases 2 and 25 display this
					// stored value, not cardNo.
					CARDNO = cardNo; // 储存刷卡卡号
				}else{
					System.out.println("config is null");
				}
				break;
			case 2:// 显示未通过提示
				if(noacceptImg.getVisibility() == View.GONE){
					noacceptImg.setVisibility(View.VISIBLE);
				}
				noacceptImg.setBackgroundResource(R.drawable.noaccept);
				if(noAcceptCount ==0){
					noAcceptCount += 1;
					acceptCount = 0;
					cardInfoLayout.setVisibility(View.GONE);
				}
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.YELLOW);
				break;
			case 3:
				if(msg.obj != null){ //图片解析成功
					cameraFrameLayout.setVisibility(View.VISIBLE);
					if(personType.equals("0")){//显示小孩头像
						cFrameLayout.setVisibility(View.VISIBLE);
						fFrameLayout.setVisibility(View.VISIBLE);
						Cheadimg.setVisibility(View.VISIBLE);
						Cfheadimg.setVisibility(View.VISIBLE);
						cInfoLayout.setVisibility(View.VISIBLE);
						fInfoLayout.setVisibility(View.VISIBLE);
						tInfoLayout.setVisibility(View.GONE);
						teacherLayout.setVisibility(View.GONE);
						
						Cheadimg.setImageBitmap((Bitmap) msg.obj);
					}else{//显示老师头像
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
					
				}else{
					// Without a photo address the whole avatar area is hidden and the image views
					// fall back to the default head image.
					if(headimgurl ==null || headimgurl.equals("null") || headimgurl.length() <=0){//没有头像地址，隐藏头像区域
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
						
					}else{
						cameraFrameLayout.setVisibility(View.VISIBLE);
						//显示默认图片
						if(personType.equals("0")){//显示小孩头像
							cFrameLayout.setVisibility(View.VISIBLE);
							fFrameLayout.setVisibility(View.VISIBLE);
							Cheadimg.setVisibility(View.VISIBLE);
							Cfheadimg.setVisibility(View.VISIBLE);
							cInfoLayout.setVisibility(View.VISIBLE);
							fInfoLayout.setVisibility(View.VISIBLE);
							tInfoLayout.setVisibility(View.GONE);
							teacherLayout.setVisibility(View.GONE);
							
							Cheadimg.setImageResource(defaultBitmap);
						}else{//显示老师头像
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
					}
				}
				break;
			case 4:// 显示接送人头像
				// thisTime is reset here, so the elapsed times printed in case 1 are measured from
				// the latest parent-photo message.
				thisTime = System.currentTimeMillis();
				if(msg.obj != null){
					Cfheadimg.setImageBitmap((Bitmap) msg.obj);
				}else{
					Cfheadimg.setImageResource(defaultBitmap);
				}
				break;
			case 7:
				Calendar mCalendar = Calendar.getInstance();// 获取日历对象
				hourTxt.setText(null);
				minusTxt.setText(null);
				timeTV.setText(null);
				dateTV.setText(null);
				if (mCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
					hourTxt.setText("0" + mCalendar.get(Calendar.HOUR_OF_DAY));
				} else {
					hourTxt.setText(mCalendar.get(Calendar.HOUR_OF_DAY) + "");// 设置小时
				}
				if (mCalendar.get(Calendar.MINUTE) < 10) {
					minusTxt.setText("0" + mCalendar.get(Calendar.MINUTE));// 分钟在10以内前面添加0
				} else {
					minusTxt.setText(mCalendar.get(Calendar.MINUTE) + "");// 设置分钟
				}
				dateTxt.setText((mCalendar.get(Calendar.MONTH) + 1) + "月"
						+ mCalendar.get(Calendar.DATE) + "日"
						+ DateInfo.getLunarMonthDayWeek());
				// Unlike hourTxt, the hour here is not padded, giving "9:05".
				if (mCalendar.get(Calendar.MINUTE) < 10) {
					timeTV.setText(mCalendar.get(Calendar.HOUR_OF_DAY) + ":0"
							+ mCalendar.get(Calendar.MINUTE));
				} else {
					timeTV.setText(mCalendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ mCalendar.get(Calendar.MINUTE));
				}
				
				dateTV.setText(mCalendar.get(Calendar.YEAR)
						+ "-"
						+ (mCalendar.get(Calendar.MONTH) + 1)
						+ "-"
						+ (mCalendar.get(Calendar.DAY_OF_MONTH)));
				System.out.println("XXXXXXXX时间："+hourTxt.getText().toString());
				if(Integer.parseInt(hourTxt.getText().toString())<12){
					MyApplication.displayPictureImage(readCardAD, amADUrl);
				}else{
					MyApplication.displayPictureImage(readCardAD, pmADUrl);
				}
				break;
			case 9:
				// 在线程池中执行换图线程
				executorThread.execute(changeImg);
				break;
			case 11:
				// videoIndex must be within videoPaths. The file name needs a '.', otherwise
				// substring(0, -1) throws. For example, "/x/clip.mp4" shows "clip".
				String videoPath = videoPaths.get(videoIndex);

				String videoName = videoPath.substring(
						videoPath.lastIndexOf("/") + 1, videoPath.length());
				videoName = videoName.substring(0,
						videoName.lastIndexOf("."));
				textViewName.setText(videoName);
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.GONE);
				myVideoView.setVideoPath(videoPaths.get(videoIndex));
				myVideoView.setVisibility(View.VISIBLE);
				myVideoView.start();
				break;
			case 12: // 在子线程中加载图片，完成后发送24
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.VISIBLE);
				// The image is decoded on a separate thread; the bitmap and photoName reach the
				// views through message 24. If the file is missing, no 24 is sent and the play
				// flags stay as they were.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// photoIndex must be within photoPaths, and the file name needs a '.', as
						// in case 11.
						String photoPath = photoPaths.get(photoIndex);// 图片路径
						photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());
						photoName = photoName.substring(0,photoName.lastIndexOf("."));
						try {
							Message msg = new Message();
							msg.what = 24;
							msg.obj =BitmapRecycle.createBigBitMap(photoPath);
							handler.sendMessage(msg);
							isPlayPhoto = true;
							isPlayVideo = false;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
				}).start();
				break;
			case 13: // 设置点名时播放器为可见
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				break;
			case 14:
				if (info != null) {
					boolean isPlay = compareCurrentTime();
					if (isPlay) {
						MyApplication.displayPictureImage(standbyImgview, adPath);
						waitingAnimSet();
					} else {
						waitingMusicSet();
						try {
							MyApplication.displayPictureImage(standbyImgview, adPath);
							standAnim = null;
						} catch (Exception e) {
							Log.i("ReadCardInfoActivity", "异常："
									+ e.getMessage());
						}
					}
					if (standAnim != null) {
						standbyImgview.startAnimation(standAnim);
					}
				}
				break;
			case 15:// 显示等候播放控件,开启屏保
				standbyImgview.setVisibility(View.VISIBLE);
				break;
			case 18: // 清除等候屏保的图片,防止OOM

				// Dropping the standby bitmap lets its memory be reclaimed before the next image
				// loads.
				standbyImgview.setImageBitmap(null);
				break;
			case 19: // 如果没有等候播放照片,设置默认等候播放图片
				standbyImgview.setBackgroundResource(R.drawable.bj);
				break;
			case 20:
				/**
				 * 
				 * 现在不是设置时段可播放时间
				 */
				Toast.makeText(getApplicationContext(), "U播不在设置时段内，不播放",Toast.LENGTH_LONG).show();
				break;
			case 21: // 设置播放图片或者视频时,view的可见性
				setPlayViewVIS();
				break;
			case 22: // 播放等候播放的广告
				MyApplication.displayPictureImage(standbyImgview, adPath);
				
				break;
			case 23: // 开始等候播放广告的动画
				// standAnim must be non-null here; case 14 clears it in music mode.
				standbyImgview.startAnimation(standAnim);
				break;
			case 24: // 解析完图片路径后
				textViewName.setText(photoName);
				imageViewOpenPhoto.setImageBitmap((Bitmap) msg.obj);
				if (uplayAnim != null) {
					imageViewOpenPhoto.startAnimation(uplayAnim);
				}
				break;
			case 25:// 显示lose提示
				if(noacceptImg.getVisibility() == View.GONE){
					noacceptImg.setVisibility(View.VISIBLE);
				}
				noacceptImg.setBackgroundResource(R.drawable.lose);
				if(noAcceptCount ==0){
					noAcceptCount += 1;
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
}
