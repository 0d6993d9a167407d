package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.SinglePages;
import com.oblenix.domain.UplayList;
import com.oblenix.net.service.TaskService;
import com.oblenix.view.AutoScrollTextView;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.MyImageView;
import com.oblenix.view.MyImageViewSecond;
import com.oblenix.view.MyVideoView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {
	private static Context context;
	// 展示的头像
	private MyImageViewSecond Cheadimg;
	// 输出的卡号信息显示框
	private TextView CcardNoTxt;
	// 输出的所属校区信息显示框
	private TextView CdepartTxt;
	// 输出的名字信息显示框
	private TextView CnameTxt;
	// 输出的父头像
	private MyImageViewSecond Cfheadimg;
	// 输出的父名字
	private TextView CfnameTxt;
	// 读卡时界面
	private FrameLayout readCardLayout;
	private LinearLayout cardInfoLayout;
	// 待机图像
	public static MyImageView standbyImgview;
	// 视频播放视图
	public static MyVideoView myVideoView;
	private LinearLayout playViewLayout;
	private LinearLayout floatLayout;
	// 学生信息布局
	private LinearLayout cInfoLayout;
	private LinearLayout fInfoLayout;
	private LinearLayout tInfoLayout;
	// 摄像头界面
	private static CameraSurfacePreview mCameraSurPreview = null;
	private static FrameLayout cameraFrameLayout;
	private static MyImageViewSecond cameraView;
	private static LinearLayout preview;
	// 教师布局
	private LinearLayout teacherLayout;
	// 不通过界面
	private LinearLayout noacceptImg;
	// 教师所属校区
	private TextView TdepartTxt;
	// 教师名字
	private TextView TnameTxt;
	// 教师头像
	private MyImageViewSecond Theadimg;
	// 圆形的父布局
	private FrameLayout cFrameLayout;
	private FrameLayout fFrameLayout;
	// 滚动的公告提示
	private static AutoScrollTextView autoScrollTextView;
	private ExecutorService terminalExecutorService;
	private static TextView cameraTime;
	static long startTime;
	public static String cardNo = "";
	private int currAdsIndex = 0;
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	private List<SinglePages> pages;
	private byte[] d;
	private SinglePageService pageService;
	private ConfigInfo info;

	// 广播的视频路径
	private ArrayList<String> videoPaths = new ArrayList<String>();
	// 广播的图片路径
	private ArrayList<String> photoPaths = new ArrayList<String>();
	// 广播的音频路径
	private ArrayList<String> audioPaths = new ArrayList<String>();
	private ArrayList<ArrayList<String>> paths;
	// 那张视频播放到哪一行
	private int videoIndex = 0;
	private static LinearLayout cameraTimeLayout;
	// 哪张图片播放到哪一行
	private int photoIndex = 0;
	private int uplayIndex = 0;
	public static boolean isRemove = true;
	public static boolean isShared = false;
	// 判断广播音乐来设置广播视频的音量
	public static boolean isPlayVideo = false;
	// 判断广播音乐来设置广播图片的音量
	public static boolean isPlayPhoto = false;
	private boolean isPlayImg = true;
	// 判断是否在播放
	public static boolean isPlay = false;
	// 是否处于待机
	private boolean isWait = false;
	private boolean iscancle = true;
	private boolean isReadCard = false;
	private TextView textViewName;
	private LinearLayout twoDimCodeLayout;
	private Animation uplayAnim;
	// 广播音乐
	public static MediaPlayer uplayMediaPlay;
	// 等待时音乐播放
	private MediaPlayer waitMediaPlay;
	/**
	 * Value -1 is the initial value. The card-read branch sets 0 after rebuilding a closed camera
	 * and 1 after the rebuild that follows.
	 */
	public static int cameraViewFlag = -1;
	private UplayThread uplayThread;
	private PersonInfoThread personInfoThread;
	private Integer intUplayWait = 1;
	private int readCount = 0;
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	private boolean isCancle = true;
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新公告
			String action = intent.getAction();
			// Each action string is tested in turn, so one intent runs only the branch whose name
			// matches. Branches are not chained with else.
			if (action.equals("action_refresh_notice")) {
				pages = pageService.find();
				if (pages != null && pages.size() > 0) {
					String notice = "";
					for (SinglePages page : pages) {
						// Every page's content is followed by six spaces, so pages "A" and "B"
						// give "A      B      ". The scroller then shows the pages as one line.
						notice += page.getContent() + "      ";
					}
					if (notice == null || notice.length() == 0
							|| notice.equals("null")) {
						autoScrollTextView.setVisibility(View.GONE);
						autoScrollTextView.setText("");
						// The text is set before init and before the scroll is started or stopped,
						// in every branch.
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.stopScroll();
					} else {
						autoScrollTextView.setVisibility(View.VISIBLE);
						autoScrollTextView.setText(notice);
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.startScroll();
					}
				} else {
					autoScrollTextView.setVisibility(View.GONE);
					autoScrollTextView.setText("");
					autoScrollTextView.init(getWindowManager());
					autoScrollTextView.stopScroll();
				}

			}

			// 读卡
			if (action.equals("action_readCard")) {
				System.out.println("刷卡了===========");
				floatLayout.setVisibility(View.GONE);
				startTime = System.currentTimeMillis();
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				cardNo = TaskService.card;
				Log.d("ReadCard", cardNo);
				cameraTimeLayout.setVisibility(View.GONE);
				cameraTime.setText("");
				/***************** 打开摄像头 *********************/
				// 相机关闭，则打开相机并显示原图像。
				if (mCameraSurPreview.checkCamera() == false) {
					cameraView.setImageBitmap(null);
					cameraViewFlag = 0;
					// The old preview is removed from the layout before its camera is destroyed,
					// and the new one is added only after it is created.
					preview.removeView(mCameraSurPreview);
					// 禁用SurfaceView
					mCameraSurPreview.destoryCamera(); 
					mCameraSurPreview = null;
					mCameraSurPreview = new CameraSurfacePreview(getApplicationContext());
					preview.addView(mCameraSurPreview);
				}
				// 相机已打开但之前被关闭过，重新创建预览。
				if (mCameraSurPreview.checkCamera() == true
						&& cameraViewFlag == 0) {
					// 禁用SurfaceView
					preview.removeView(mCameraSurPreview);
					mCameraSurPreview.destoryCamera(); 
					mCameraSurPreview = null;
					mCameraSurPreview = new CameraSurfacePreview(getApplicationContext());
					preview.addView(mCameraSurPreview);
					cameraViewFlag = 1;
				}
				// The same personInfoThread instance is handed to the executor on every card read.
				terminalExecutorService.execute(personInfoThread);

				// The ad flags are cleared before the standby image is emptied and hidden.
				isBusinessAD = false;
				isSchoolAD = false;
				isSchoolCancle = false;
				standbyImgview.setBackgroundResource(0);
				standbyImgview.setImageResource(0);
				if (readCardLayout.getVisibility() == View.GONE) {
					readCardLayout.setVisibility(View.VISIBLE);
				}
				if (standbyImgview.getVisibility() == View.VISIBLE) {
					standbyImgview.setVisibility(View.GONE);
				}
				if (playViewLayout.getVisibility() == View.VISIBLE) {
					playViewLayout.setVisibility(View.GONE);
				}
				isReadCard = true;
				if (waitMediaPlay != null) {
					if (waitMediaPlay.isPlaying()) {
						waitMediaPlay.stop();
					}
				}
				if(myVideoView!=null){
					if(myVideoView.isPlaying()){
						myVideoView.pause();
					}
				}
				if(uplayMediaPlay!=null){
					if(uplayMediaPlay.isPlaying()){
						uplayMediaPlay.pause();
					}
				}
				System.gc();
				
				twoDimCodeLayout.setVisibility(View.GONE);
			}
			// 清空页面信息
			if (action.equals("clear_card_info")) {
				CcardNoTxt.setText(null);
				CdepartTxt.setText(null);
				CfnameTxt.setText(null);
				CnameTxt.setText(null);
				Cfheadimg.setImageBitmap(null);
				Cheadimg.setImageBitmap(null);
				cFrameLayout.setVisibility(View.GONE);
				fFrameLayout.setVisibility(View.GONE);
				Cheadimg.setVisibility(View.GONE);
				Cfheadimg.setVisibility(View.GONE);
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				teacherLayout.setVisibility(View.GONE);
				Cfheadimg.setImageResource(0);
				Cheadimg.setImageResource(0);
				TnameTxt.setText(null);
				TdepartTxt.setText(null);
				Theadimg.setImageBitmap(null);
				Theadimg.setImageResource(0);
				cameraView.setImageBitmap(null);
				cameraView.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);
				cardInfoLayout.setBackgroundResource(R.drawable.brushcard);
			}

			//待机
			if (action.equals("action_standBy")) {
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				System.out.println("接收到进入待机的广播读卡界面消失，进入待机界面");
				// The read, accept and reject counters start again from zero on each standby.
				readCount = 0;
				acceptCount = 0;
				noAcceptCount = 0;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				standbyImgview.setBackgroundResource(R.drawable.water);
				playViewLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);

				CcardNoTxt.setText(null);
				CdepartTxt.setText(null);
				CfnameTxt.setText(null);
				CnameTxt.setText(null);
				Cfheadimg.setImageBitmap(null);
				Cheadimg.setImageBitmap(null);
				cFrameLayout.setVisibility(View.GONE);
				fFrameLayout.setVisibility(View.GONE);
				Cheadimg.setVisibility(View.GONE);
				Cfheadimg.setVisibility(View.GONE);
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				teacherLayout.setVisibility(View.GONE);
				Cfheadimg.setImageResource(0);
				Cheadimg.setImageResource(0);
				TnameTxt.setText(null);
				TdepartTxt.setText(null);
				Theadimg.setImageBitmap(null);
				Theadimg.setImageResource(0);
				cameraView.setImageBitmap(null);
				cameraView.setVisibility(View.GONE);
				isReadCard = false;
				// Standby restarts the ads from the first entry.
				currAdsIndex = 0;
				isBusinessAD = true;
				isSchoolCancle = true;
				doShow();
			}
			//清除广播图片
			if (action.equals("clear_wait_path")) {
				adslist.clear();
			}
			//开始广播
			if (action.equals("action_standBy_restart")) {
				System.out.println("第几次===========商业广告");
				isReadCard = false;
				currAdsIndex = 0;
				// In both branches each flag is set false and then true, so the final values are
				// true. Only code reading concurrently could see the brief false.
				if (timeFlag == 0) {
					isBusinessAD = false;
					isCancle = false;
					isBusinessAD = true;
					isCancle = true;
				} else {
					System.out.println("第几次===========学校待机");
					isSchoolCancle = false;
					isSchoolAD = false;
					isPlayImg = false;
					isSchoolCancle = true;
					isPlayImg = true;
				}

				doShow();
			}
			
			//从广播页面切回待机页面：图片等
			if (action.equals("action_standBy_byuplay")) {
				isReadCard = false;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
	
				playViewLayout.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);
				//广播线程不存在时，重新启动线程。
				if (uplayThread == null) {
					iscancle = true;
					uplayThread = new UplayThread();
					uplayThread.start();
				}
				
				currAdsIndex = 0;
				isBusinessAD = true;
				isSchoolCancle = true;

				doShow();
			}

			if (action.equals("action_get_info")) {
				initInfoData();
			}
			// 跳转广播界面。
			if (intent.getAction().equals("action_visible_playview")) {
				//广播设置前切出刷卡页面
				isReadCard = false;
				if (isPlayVideo) {
					// The stored volume is a percentage scaled to the 0–15 range with integer
					// division. For example, "60" gives 60 * 15 / 100 = 9 and "5" gives 0. A
					// non-numeric value makes parseInt throw NumberFormatException. uplayIndex
					// must point into the uplay list.
					setVoice(Integer.parseInt(((UplayList) info.getUplayLists()
							.get(uplayIndex)).getMovieVolum())
							* 15 / 100);
				} else if (isPlayPhoto) {
					setVoice(Integer.parseInt(((UplayList) info.getUplayLists()
							.get(uplayIndex)).getBackMusicVolum())
							* 15 / 100);
				}
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				// notify needs the monitor of this same Integer object and wakes one thread
				// waiting on it. Reassigning intUplayWait would leave waiters on the old object
				// unwoken.
				synchronized (intUplayWait) {
					intUplayWait.notify();
				}
			}
			// U盘插入时启动广播。
			if (intent.getAction().equals("android.intent.action.paths")) {
				// The waiting player is released and nulled, so later uses must check for null, as
				// the card-read branch does.
				if (waitMediaPlay != null) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				isShared = true;
				isRemove = false;
				videoIndex = 0;
				photoIndex = 0;
				// These clears act on the old lists, since the lists from the intent replace them
				// just below.
				videoPaths.clear();
				photoPaths.clear();
				paths = (ArrayList<ArrayList<String>>) intent
						.getSerializableExtra("paths");
				if (paths != null && paths.size() > 0) {
					// The extra is read as video, photo and audio lists, in that order.
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);

					// 判断视频和图片目录中是否有文件。
					if ((videoPaths != null && videoPaths.size() > 0)
							|| (photoPaths != null && photoPaths.size() > 0)
							|| (audioPaths != null && audioPaths.size() > 0)) {
						// Playback starts when any one of the three lists has a file.
						uplaySet();
						uplay();
					} else {
						System.out.println("读取不到U盘中的文件");
						Toast.makeText(context,
								"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					System.out.println("读取不到U盘中的文件");
					Toast.makeText(context,
							"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT)
							.show();
				}
			}
			// U盘移除
			if (intent.getAction().equals("android.intent.action.usbremove")) {
				/****************** 开启摄像头 ***********************/
				preview.removeView(mCameraSurPreview);
				// On removal the camera preview is always rebuilt, whatever its previous state.
				mCameraSurPreview.destoryCamera();
				mCameraSurPreview = null;
				mCameraSurPreview = new CameraSurfacePreview(
						getApplicationContext());
				preview.addView(mCameraSurPreview);

				if (myVideoView != null && myVideoView.isPlaying()) {
					myVideoView.stopPlayback();
				}
				if (uplayAnim != null) {
					if (uplayAnim.hasStarted()) {
						uplayAnim.cancel();
					}
				}
				if (uplayMediaPlay != null) {
					uplayMediaPlay.stop();
				}

				playViewLayout.setVisibility(View.GONE);
				isPlay = false;
				isRemove = true;
				isShared = false;
				videoIndex = 0;
				photoIndex = 0;
				videoPaths.clear();
				photoPaths.clear();
				// The standby reset is requested as an action_standBy broadcast, not done here
				// directly.
				sendBroadcast(new Intent("action_standBy"));
				textViewName.setText("");

			}

			// 配置信息
			if (intent.getAction().equals("action_config")) {
				// 保存配置信息
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Config loading runs on a new thread. The standby or broadcast start
						// follows only after it returns.
						initConfigData();
						// 如果是待机
						if (isWait) {
							waitingAnimSet();
							//同步
							isBusinessAD = true;
							isSchoolCancle = true;
							doShow();
						}

						// 如果不是待机则开始广播
						else {
							uplayStart();
						}
					}
				}).start();
			}
			//刷新广告信息
			if (intent.getAction().equals("action_refresh_readCardAD")) {
				readCardAdData();
			}
		}

	};



	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;
	private int timeFlag = 0;
	private boolean isSchoolCancle = true;
}
