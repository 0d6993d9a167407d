package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
public class ReadCardInfoActivity extends TouchActivity {

	private ConfigInfo info;
	private LinearLayout tInfoLayout;
	private LinearLayout cInfoLayout;
	private LinearLayout fInfoLayout;
	private LinearLayout teacherLayout;
	private LinearLayout twoDimCodeLayout;
	private FrameLayout cFrameLayout, fFrameLayout;
	public static MediaPlayer uplayMediaPlay;
	/**
	 * This is shared statically and overwritten by each swipe's "card" extra.
	 */
	public static String cardNo = "";
	private LinearLayout floatLayout;
	private Animation uplayAnim;
	private byte[] d;


	private LinearLayout playViewLayout;

	private UplayThread uplayThread;
	private PersonInfoThread personInfoThread;

	private int uplayIndex = 0;



	private MediaPlayer waitMediaPlay;
	private boolean isWait = false;
	private boolean iscancle = true;

	private boolean isReadCard = false;
	static long startTime;
	private Integer intUplayWait = 1;

	public static boolean isRemove = true;
	public static boolean isShared = false;

	// 学校
	private LinearLayout cardInfoLayout;
	public static int cameraViewFlag = -1;
	private static FrameLayout cameraFrameLayout;
	private static LinearLayout preview;
	private static CameraSurfacePreview mCameraSurPreview = null;
	private static MyImageViewSecond cameraView;
	private static LinearLayout cameraTimeLayout;
	private static TextView cameraTime;
	public static boolean isPlayVideo = false;
	public static boolean isPlayPhoto = false;
	public static boolean isPlay = false;
	private static Context context;
	private static AutoScrollTextView autoScrollTextView;
	private TextView textViewName;

	/**
	 * handleMessage is empty, so any message the camera preview sends through this handler is
	 * discarded.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// 拍照显示框
	private MyImageViewSecond Cheadimg;
	private MyImageViewSecond Cfheadimg;
	private TextView CcardNoTxt;
	private TextView CnameTxt;
	private TextView CdepartTxt;
	private TextView CfnameTxt;
	// 教师信息
	private TextView TnameTxt;
	private TextView TdepartTxt;
	private MyImageViewSecond Theadimg;
	// 班级风采
	public static MyVideoView myVideoView;
	private boolean isPlayImg = true;
	private int currAdsIndex = 0;

	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();

	private ArrayList<ArrayList<String>> paths;
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> audioPaths = new ArrayList<String>();

	private int photoIndex = 0;

	private int videoIndex = 0;



	private int readCount = 0;
	private int acceptCount = 0;
	private int noAcceptCount = 0;

	private FrameLayout readCardLayout;

	// 学校--------------待机配置
	private boolean isCancle = true;
	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;

	private ExecutorService terminalExecutorService;
	public static MyImageView standbyImgview;
	private List<SinglePages> pages;
	private SinglePageService pageService;
	private int timeFlag = 0;

	private boolean isSchoolCancle = true;
	private LinearLayout noacceptImg;


	/**
	 * Each broadcast carries one action, so at most one of the branches below runs for a given
	 * intent.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("action_refresh_notice")) {

				// 公告内容初始化值
				pages = pageService.find();
				// With no notices the marquee is hidden and emptied. Otherwise the notices are
				// joined into one scrolling line.
				if (pages != null && pages.size() > 0) {
					String noticeContent = "";
					for (SinglePages page : pages) {
						// 公告内容加上空格
						noticeContent += page.getContent() + "      ";
					}
					if (noticeContent == null || noticeContent.length() == 0 || noticeContent.equals("null")) {
						autoScrollTextView.setVisibility(View.GONE);
						autoScrollTextView.setText("");
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.stopScroll();
					}else{
						autoScrollTextView.setVisibility(View.VISIBLE);
						autoScrollTextView.setText(noticeContent);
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
			if (action.equals("action_readCard")) {
				System.out.println("刷卡了===========");
				// 文字信息 不可见
				floatLayout.setVisibility(View.GONE);
				// 设置开始时间
				startTime = System.currentTimeMillis();
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				cardNo = intent.getStringExtra("card");
				Log.d("ReadCard", cardNo);
				// 设置时间 不可见
				cameraTimeLayout.setVisibility(View.GONE);
				cameraTime.setText("");
				// A failed camera check rebuilds the preview and sets cameraViewFlag to 0, meaning
				// the last rebuild came from a failure.
				if (!mCameraSurPreview.checkCamera()) {
					cameraView.setImageBitmap(null);
					// 异常刷卡
					cameraViewFlag = 0;
					preview.removeView(mCameraSurPreview);
					mCameraSurPreview.destoryCamera();
					mCameraSurPreview = null;
					mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);
					preview.addView(mCameraSurPreview);
				}
				// 摄像头恢复后重新创建预览
				if (mCameraSurPreview.checkCamera()){
					if (cameraViewFlag == 0){
						preview.removeView(mCameraSurPreview);
						mCameraSurPreview.destoryCamera();
						mCameraSurPreview = null;
						mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);
						preview.addView(mCameraSurPreview);
						cameraViewFlag = 1;
					}
				}
				
				// The same personInfoThread instance is handed to the executor on every swipe, so
				// the person lookup runs off the broadcast thread.
				terminalExecutorService.execute(personInfoThread);
				// 标识置位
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
				
				if (myVideoView != null) {
					if (myVideoView.isPlaying()) {
						myVideoView.pause();
					}
				}
				if (uplayMediaPlay != null) {
					if (uplayMediaPlay.isPlaying()) {
						uplayMediaPlay.pause();
					}
				}
				System.gc();
				twoDimCodeLayout.setVisibility(View.GONE);
			}
			// This clears every card, student, parent, teacher and camera field and sets the idle
			// background, but leaves the counters and standby state untouched.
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
				// 学生信息，父母信息
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				// 拍照信息
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				// 教师风采图片描述信息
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
			if (action.equals("action_standBy")) {
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				System.out.println("接收到进入待机的广播读卡界面消失，进入待机界面");
				// 计数器置零
				readCount = 0;
				acceptCount = 0;
				noAcceptCount = 0;
				readCardLayout.setVisibility(View.GONE);

				standbyImgview.setVisibility(View.VISIBLE);
				standbyImgview.setBackgroundResource(R.drawable.water);

				playViewLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);

				floatLayout.setVisibility(View.VISIBLE);
				// 信息控件清空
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
				// 学生信息，父母信息
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				// 拍照信息
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				// 教师风采图片描述信息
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
				// Ads restart from the first entry each time standby is entered.
				currAdsIndex = 0;
				
				isBusinessAD = true;
				isSchoolCancle = true;
				doShow();

			}
			if (action.equals("clear_wait_path")) {
				adslist.clear();
			}
			if (action.equals("action_standBy_restart")) {
				System.out.println("第几次===========商业广告");
				isReadCard = false;
				currAdsIndex = 0;
				// Each flag is cleared and then set again. The net result is isBusinessAD and
				// isCancle true, and in the else branch isSchoolAD false with isSchoolCancle and
				// isPlayImg true.
				if (timeFlag == 0) {
					isBusinessAD = false;
					isCancle = false;
					isBusinessAD = true;
					isCancle = true;
				} else {
					System.out.println("第几次===========学校待机");
					isSchoolCancle = false;
					// 学校
					isSchoolAD = false;
					isPlayImg = false;
					isSchoolCancle = true;
					isPlayImg = true;
				}
				doShow();
			}
			if (action.equals("action_standBy_byuplay")) {
				isReadCard = false;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				playViewLayout.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);

				// A new UplayThread is started only when none exists, so repeated broadcasts do
				// not start a second one.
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
			if (intent.getAction().equals("action_visible_playview")) {
				isReadCard = false;
				if (isPlayVideo) {
					// The stored volume string is treated as a percentage and scaled to a 0–15
					// step range with integer division. For example, "60" gives 60 * 15 / 100 = 9,
					// and "5" gives 0. The entry read is the one at uplayIndex.
					setVoice(Integer.parseInt(((UplayList) info.getUplayLists().get(uplayIndex)).getMovieVolum()) * 15 / 100);
				} else if (isPlayPhoto) {
					setVoice(Integer.parseInt(((UplayList) info.getUplayLists().get(uplayIndex)).getBackMusicVolum()) * 15 / 100);
				}
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);


				// Any thread waiting on intUplayWait is woken here. notify() must be called while
				// holding that same object's monitor, and the field must not be reassigned, or the
				// waiter and this call would use different locks.
				synchronized (intUplayWait) {
					intUplayWait.notify();
				}
			}
			if (intent.getAction().equals("android.intent.action.paths")) {
				// The waiting player is stopped and released before shared playback starts, so the
				// two do not play at the same time.
				if (waitMediaPlay != null) {

					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				// isShared and isRemove mark shared-media playback as active. The USB removal
				// branch sets them back.
				isShared = true;
				isRemove = false;
				videoIndex = 0;
				photoIndex = 0;
				videoPaths.clear();
				photoPaths.clear();
				// The extra holds three lists in fixed order: index 0 is video, 1 is photo and 2
				// is audio.
				paths = (ArrayList<ArrayList<String>>) intent.getSerializableExtra("paths");
				if (paths != null && paths.size() > 0) {
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
					if ((videoPaths != null && videoPaths.size() > 0)
							|| (photoPaths != null && photoPaths.size() > 0)
							|| (audioPaths != null && audioPaths.size() > 0)) {
						uplaySet();

						uplay();
					} else {
						System.out.println("读取不到U盘中的文件");
						Toast.makeText(context, "读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT).show();
					}
				} else {

					System.out.println("读取不到U盘中的文件");
					Toast.makeText(context, "读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT).show();
				}
			}
			// On removal the camera preview is rebuilt, all playback is stopped and the media
			// indices and lists are reset. Then action_standBy is sent, which this receiver also
			// handles when registered for it.
			if (intent.getAction().equals("android.intent.action.usbremove")) {
				preview.removeView(mCameraSurPreview);
				mCameraSurPreview.destoryCamera();
				mCameraSurPreview = null;
				mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);
				preview.addView(mCameraSurPreview);
				
				
				if (myVideoView != null) {
					if (myVideoView.isPlaying()) {
						myVideoView.stopPlayback();
					}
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
				sendBroadcast(new Intent("action_standBy"));
				textViewName.setText("");
			}
			if (intent.getAction().equals("action_config")) {
				// Configuration is loaded on a new thread instead of the broadcast thread. The
				// rest of the branch runs on that thread once loading finishes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						initConfigData();
						if (isWait) {
							waitingAnimSet();
							isBusinessAD = true;
							isSchoolCancle = true;
							doShow();
						} else {
							uplayStart();
						}
					}
				}).start();
			}
			if (intent.getAction().equals("action_refresh_readCardAD")) {
				readCardAdData();
			}
		}
	};

}
