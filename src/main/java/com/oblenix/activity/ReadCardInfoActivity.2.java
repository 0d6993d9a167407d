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
public class ReadCardInfoActivity extends TouchActivity {
	// 出入校学生信息
	private String Code;
	private String ClsAliases;
	private String ClsGuid;
	private String Fname;

	/**
	 * Static, so the last card state survives the activity being recreated. cardNo is the current
	 * swipe, and CARDNO is the one before it until case 1 finishes.
	 */
	public static String cardNo = "";
	private static String CARDNO = "";
	/**
	 * Starts at 1, so the first repeat of a card makes it 2.
	 */
	private static int sameCardNoCount = 1;
	private static String oldCardNo = "";

	private ReadCardTimeService timeService;

	public String depart;
	public String name;
	private ConfigInfo info;

	public static boolean isPlayVideo = false;
	public static boolean isPlayPhoto = false;
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private int photoIndex = 0;
	private int videoIndex = 0;
	private String photoName;
	long thisTime;
	String adPath;

	private FrameLayout fFrameLayout; // 家长框体
	private FrameLayout cFrameLayout; // 子项框体
	private LinearLayout cardInfoLayout; // 刷卡信息布局
	private LinearLayout childCardLayout;
	private LinearLayout teacherLayout;
	private LinearLayout tInfoLayout;
	private LinearLayout cInfoLayout; // 子项信息布局
	private LinearLayout fInfoLayout; // 接送人信息布局
	private LinearLayout noacceptImg;
	private TextView hourTxt;	//小时
	private TextView minusTxt;  //分钟
	private TextView dateTxt;	//日期
	private TextView timeTV;
	private TextView dateTV; 
	private ExecutorService executorThread;
	private TextView textViewName;
	private MyImageView imageViewOpenPhoto;
	private MyImageViewSecond Cheadimg;
	private MyImageViewSecond Cfheadimg;
	private MyImageViewSecond Theadimg;
	private TextView TnameTxt;
	private TextView TdepartTxt;
	private TextView CnameTxt;
	private TextView CdepartTxt;
	private TextView CcardNoTxt;
	private TextView CfnameTxt;
	private LinearLayout playViewLayout;
	private String personType;
	private String birthday;
	public static String headimgurl;
	private FrameLayout readCardLayout;
	private ImageView readCardAD;

	private TextView noAcceptNo;
	public  static MyImageView standbyImgview;
	private static FrameLayout cameraFrameLayout;
	private Animation standAnim ;
	private Animation uplayAnim ;
	public static MyVideoView myVideoView ;
	private PersonInfoThread personInfoThread;
	private int readStuCount = 0;
	private int readTecCount = 0;
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	private int defaultBitmap = R.drawable.head;
	private String amADUrl="";
	private String pmADUrl="";
	private ChangeImg changeImg;
	private int i = 0 ;
	private String dateStamp="";
	/**
	 * 接收消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				System.out.println("handler反应时间："+(System.currentTimeMillis()-thisTime));
				// acceptCount and noAcceptCount act as flags, so the layout is switched only on a
				// change between the accept and reject states, not on every swipe.
				if(acceptCount==0){
					acceptCount++;
					noAcceptCount = 0; // 反复刷卡后,变为红色,再变为绿色,此时要把不允许次数置为0
					cardInfoLayout.setBackgroundResource(R.drawable.accpect);
					cardInfoLayout.setVisibility(View.VISIBLE);

					noacceptImg.setVisibility(View.GONE);
				}
				if(personType.equals("0")){
					// The same one-shot switch is used between the student and teacher layouts.
					// "0" selects the student layout.
					if (readStuCount == 0) {
						readStuCount++;
						readTecCount = 0;
						teacherLayout.setVisibility(View.GONE);
						childCardLayout.setVisibility(View.VISIBLE);
					}
					CnameTxt.setText(" " + name);
					CdepartTxt.setText(depart);
					// Both an empty string and the literal text "null" count as no pick-up person.
					if (!Fname.equals("") && !Fname.equals("null")) {
						CfnameTxt.setText("接送人:" + Fname);
					} else {
						CfnameTxt.setText("接送人");
					}
					CcardNoTxt.setText(cardNo);
				}else{
					if(readTecCount == 0){
						readTecCount++;
						readStuCount = 0;
						teacherLayout.setVisibility(View.VISIBLE);
						childCardLayout.setVisibility(View.GONE);
					}
					TnameTxt.setText(name);
					TdepartTxt.setText(depart+":");
				}
				System.out.println("设置文字时间："+(System.currentTimeMillis()-thisTime));
				if (info != null && "1".equals(info.getIsRead())) {
					
					// oldCardNo trails CARDNO by one swipe, so the counter resets only when the
					// previous card changed. A card read three times in a row is announced on the
					// first two reads and then stays silent.
					if(!oldCardNo.equals(CARDNO)) { 
						sameCardNoCount = 1; 
					} 
					oldCardNo = CARDNO; 
					// Speak only when speech is switched on and either this card differs from the
					// previous one or the same card is not already being spoken. CARDNO still
					// holds the previous card here and is overwritten at the end of this case.
					if((CARDNO.equals(cardNo) && !TaskService.isSpeek || !CARDNO.equals(cardNo)) && TaskService.speek){
						List<ReadCardTime> times = timeService.selectByClsGuid(ClsGuid);
						System.out.println("分区报读==================");
						try {
							if (times.size()>0) {
								System.out.println("分区报读==================1");
								for (ReadCardTime time : times) {
									String Rmk =time.getRmk();
									
									SimpleDateFormat simpleTiemFormat = new SimpleDateFormat("HH:mm");   
						
									// This local Date hides the long field thisTime. The timing
									// printouts use the field, which case 4 sets.
									Date thisTime = new Date();
									String timestr = simpleTiemFormat.format(thisTime);   //当前时间:小时：分钟
									
									int curHour = Integer.parseInt(timestr.substring(0, timestr.indexOf(":")));
									int curMit = Integer.parseInt(timestr.substring(3));
									
									// Begin and end times must have "HH:mm" starting at index 11
									// and nothing after the minutes. For example, a tail of
									// "07:30" gives 7 and 30, but "07:30:00" makes parseInt throw.
									// The catch below then ends the loop for all remaining
									// windows.
									int openHour = Integer.parseInt(time.getBegTime().substring(11).substring(0, 2));
									int openMit = Integer.parseInt(time.getBegTime().substring(11).substring(3));
									
									int endHour= Integer.parseInt(time.getEndTime().substring(11).substring(0, 2));
									int endMit= Integer.parseInt(time.getEndTime().substring(11).substring(3));
									
									System.out.println("开始："+openHour+"  "+openMit);
									System.out.println("现在："+curHour+"  "+curMit);
									System.out.println("结束："+endHour+"  "+endMit);
									
									// All bounds are exclusive. With a window of 07:30 to 08:15, a
									// swipe at 07:45 or 08:10 speaks, but 07:30 and 08:15 do not.
									// Every window that matches queues its own announcement with
									// its own Rmk.
									if(curHour > openHour&&curHour<endHour){
										personInfoThread.checkCode();
										TaskService.isSpeek = true;
										executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
									}
									    
									else if(curHour == openHour&&curHour<endHour){
										if(curMit > openMit){
											personInfoThread.checkCode();
											TaskService.isSpeek = true;
											executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
										}
									}else if(curHour > openHour&&curHour == endHour){
										if(curMit <endMit){
											personInfoThread.checkCode();
											TaskService.isSpeek = true;
											executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
										}
									}else if(curHour == openHour&&curHour == endHour){
										if(curMit > openMit&& curMit<endMit){
											personInfoThread.checkCode();
											TaskService.isSpeek = true;
											executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
										}
									}
									
								}
								
							}else{
								System.out.println("分区报读==================2");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread.execute(new AcceptThread(Code, ClsAliases,null));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(CARDNO.equals(cardNo) && TaskService.isSpeek){
						System.out.println("================重复卡");
						sameCardNoCount++;
						System.out.println("================重复卡"+sameCardNoCount);
						if(sameCardNoCount<3 && TaskService.speek){
							System.out.println("================重复卡报读");
							personInfoThread.checkCode();
							TaskService.isSpeek = true;
							executorThread.execute(new AcceptThread(Code, ClsAliases,null));
						}
						dateStamp.equals(birthday);
					}else{
						TaskService.isSpeek = false;
					}
					CARDNO=cardNo;
				} else {
					System.out.println("config is null");
				}
		
				break;
			case 2:
				if (noacceptImg.getVisibility() == View.GONE) {
					noacceptImg.setVisibility(View.VISIBLE);
				}

				noacceptImg.setBackgroundResource(R.drawable.noaccept);

				if(noAcceptCount==0){
					noAcceptCount++;
					acceptCount = 0;

					cardInfoLayout.setVisibility(View.GONE);
				}
				
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.YELLOW);
				
				break;
			case 3:

				// A bitmap means a fresh photo. When there is none, the default head image is
				// shown only if headimgurl is non-empty and not "null". Otherwise the whole photo
				// area is hidden.
				if(msg.obj!=null){
					cameraFrameLayout.setVisibility(View.VISIBLE);
					if(personType.equals("0")){
						cFrameLayout.setVisibility(View.VISIBLE);
                        fFrameLayout.setVisibility(View.VISIBLE);
						Cheadimg.setVisibility(View.VISIBLE);
						Cfheadimg.setVisibility(View.VISIBLE);
						cInfoLayout.setVisibility(View.VISIBLE);
						fInfoLayout.setVisibility(View.VISIBLE);

		                tInfoLayout.setVisibility(View.GONE);
		                teacherLayout.setVisibility(View.GONE);
						Cheadimg.setImageBitmap((Bitmap)msg.obj);
					}else{
						Theadimg.setImageBitmap((Bitmap)msg.obj);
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
					if(headimgurl!=null&&!headimgurl.equals("null")&&headimgurl.length()>0){
						cameraFrameLayout.setVisibility(View.VISIBLE);
						if(personType.equals("0")){
							cFrameLayout.setVisibility(View.VISIBLE);
	                        fFrameLayout.setVisibility(View.VISIBLE);
							Cheadimg.setVisibility(View.VISIBLE);
							Cfheadimg.setVisibility(View.VISIBLE);
							cInfoLayout.setVisibility(View.VISIBLE);
							fInfoLayout.setVisibility(View.VISIBLE);

			                tInfoLayout.setVisibility(View.GONE);
			                teacherLayout.setVisibility(View.GONE);
			                Cheadimg.setImageResource(defaultBitmap);
						}else{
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
					}else{
						cFrameLayout.setVisibility(View.GONE);
                        fFrameLayout.setVisibility(View.GONE);
						Cheadimg.setVisibility(View.GONE);
						Cfheadimg.setVisibility(View.GONE);
						cInfoLayout.setVisibility(View.GONE);
						fInfoLayout.setVisibility(View.GONE);
						cameraFrameLayout.setVisibility(View.GONE);

		                tInfoLayout.setVisibility(View.GONE);
		                teacherLayout.setVisibility(View.GONE);
		                
						// The bitmap is cleared before the default resource is set on the same
						// view.
						Cheadimg.setImageBitmap(null);
						Cfheadimg.setImageBitmap(null);
						
						Cheadimg.setImageResource(defaultBitmap);
						Theadimg.setImageResource(defaultBitmap);
					}
				}
				break;
				case 4:
					// Starts the clock that the "handler反应时间" and "设置文字时间" printouts in case 1
					// measure against.
					thisTime=System.currentTimeMillis();
					if(msg.obj!=null){
						Cfheadimg.setImageBitmap((Bitmap)msg.obj);
					}else{
						Cfheadimg.setImageResource(defaultBitmap);	
					}
				break;

				case 7: //更新时间
					Calendar nCalendar = Calendar.getInstance();	//返回 当前时间实例
					hourTxt.setText(null);
					minusTxt.setText(null);
					timeTV.setText(null);
					dateTV.setText(null);
					if (nCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
						hourTxt.setText("0" +nCalendar.get(Calendar.HOUR_OF_DAY));
					} else {
						hourTxt.setText(""+nCalendar.get(Calendar.HOUR_OF_DAY));	//获取24小时时间中的小时
					}

					if (nCalendar.get(Calendar.MINUTE) < 10) {
						minusTxt.setText("0" + nCalendar.get(Calendar.MINUTE));
					} else {
						minusTxt.setText("" + nCalendar.get(Calendar.MINUTE));
					}
			    	
			    	// Calendar.MONTH counts from 0, so 1 is added. January gives 0 + 1 = 1.
			    	dateTxt.setText((nCalendar.get(Calendar.MONTH) + 1) + "月"
			    			+ nCalendar.get(Calendar.DAY_OF_MONTH) + "日" 
			     			+ DateInfo.getLunarMonthDayWeek());
					// timeTV pads only the minutes, so 9:05 shows as "9:05" while hourTxt shows
					// "09".
					if (nCalendar.get(Calendar.MINUTE) < 10) {
						timeTV.setText(""+nCalendar.get(Calendar.HOUR_OF_DAY)+":0"+nCalendar.get(Calendar.MINUTE));
					} else {
						timeTV.setText(""+nCalendar.get(Calendar.HOUR_OF_DAY)+":"+nCalendar.get(Calendar.MINUTE));
					}
			    	dateTV.setText(""+nCalendar.get(Calendar.YEAR)+"-"+(nCalendar.get(Calendar.MONTH) + 1)+"-"+nCalendar.get(Calendar.DAY_OF_MONTH));  //显示当前日期
			    	System.out.println("XXXXXXXX时间："+hourTxt.getText().toString());
			    	// Parses the padded hour text set above, so it must run after hourTxt is
			    	// filled. For example, "09" gives 9, which picks the morning ad.
			    	if(Integer.parseInt(hourTxt.getText().toString())<12){
			    		MyApplication.displayPictureImage(readCardAD,amADUrl);	
			    	}else{
			    		MyApplication.displayPictureImage(readCardAD,pmADUrl);	
			    	}
				break;
			case 9:
				executorThread.execute(changeImg);
			break;
			case 11:
				String path = videoPaths.get(videoIndex);
				// The file name without its folder and extension, so "/v/clip.mp4" shows as
				// "clip". A name with no dot makes substring throw.
				String videoName =path.substring(path.lastIndexOf("/")+1, path.length());
				videoName=videoName.substring(0,videoName.lastIndexOf("."));
				textViewName.setText(videoName);
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.GONE);
				myVideoView.setVideoPath(videoPaths.get(videoIndex));
				myVideoView.setVisibility(View.VISIBLE);
				myVideoView.start();
				break;
			case 12:
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.VISIBLE);
				// The bitmap is decoded off the UI thread and handed back as message 24, which
				// sets the view. photoName is assigned before the message is sent, so case 24
				// reads the new name.
				Thread imageThread = new Thread(new Runnable() {
					@Override
					public void run() {
						String path = photoPaths.get(photoIndex);
						photoName = path.substring(path.lastIndexOf("/")+1,path.length());
						photoName=photoName.substring(0,photoName.lastIndexOf("."));
						try {
							Message msg = new Message();
							msg.what = 24;
							msg.obj = BitmapRecycle.createBigBitMap(path);
							handler.sendMessage(msg);
							isPlayPhoto = true;
							isPlayVideo = false;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				imageThread.start();
				break;
			case 13: 
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);

				readCardLayout.setVisibility(View.GONE);
				break;
				case 14:
					if (info != null) {
						// Outside the allowed time the standby image is shown without animation,
						// and standAnim is cleared. Inside it, the image is animated.
						if(!compareCurrentTime()){
							waitingMusicSet();
							try{
								MyApplication.displayPictureImage(standbyImgview,adPath);
								standAnim=null;
							}catch (Exception e) {
								Log.i("ReadCardInfoActivity", "异常："+e.getMessage());
							}
						}else {
							MyApplication.displayPictureImage(standbyImgview,adPath);
		 					waitingAnimSet();
						}
						// Guards against standAnim being cleared by the branch above.
						if(standAnim!=null){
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
					Toast.makeText(getApplicationContext(), "U播不在设置时段内，不播放", Toast.LENGTH_LONG).show();
				break;
				case 21:
					setPlayViewVIS();
				break;
				case 22:
						MyApplication.displayPictureImage(standbyImgview,adPath);
				
				break;
				case 23:
					standbyImgview.startAnimation(standAnim);
					break;
				case 24:
					textViewName.setText(photoName);
					imageViewOpenPhoto.setImageBitmap((Bitmap)msg.obj);
					if(uplayAnim!=null){
					imageViewOpenPhoto.startAnimation(uplayAnim);
					}
					break;
				case 25:
					if (noacceptImg.getVisibility() == View.GONE) {
						noacceptImg.setVisibility(View.VISIBLE);
					}
					noacceptImg.setBackgroundResource(R.drawable.lose);
					if(noAcceptCount==0){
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
		};
	};
}
