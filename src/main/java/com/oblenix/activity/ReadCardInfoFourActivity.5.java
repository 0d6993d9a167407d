package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.ReadList;
import com.oblenix.domain.WaitList;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.util.AnimUtil;
import com.oblenix.util.DataConstants;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.MyImageView;
import com.oblenix.view.MyImageViewSecond;
import com.oblenix.view.MyVideoView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {
	private TimeThread timeThread;// 时间
	private ScheduledExecutorService executorService;// 时间
	private ExecutorService executorThread;//多线程

	public static MyVideoView myVideoView;
	private MyImageViewSecond Cheadimg, Cfheadimg, Theadimg;
	private FrameLayout readCardLayout, cFrameLayout, fFrameLayout;
	private static FrameLayout cameraFrameLayout;
	private LinearLayout teacherLayout, noacceptImg, floatLayout, tInfoLayout,
			cInfoLayout, fInfoLayout, playViewLayout, cardInfoLayout;
	private TextView CcardNoTxt, CnameTxt, CdepartTxt, CfnameTxt, TnameTxt,
			TdepartTxt, hourTxt, minusTxt, dateTxt;

	private static MyImageViewSecond cameraView;
	public static MyImageView standbyImgview;
	private static LinearLayout preview;

	private static CameraSurfacePreview mCameraSurPreview = null;

	public static int cameraViewFlag = -1;
	private Thread thread, uThread;
	private MediaPlayer waitMediaPlay;
	public static MediaPlayer uplayMediaPlay;
	private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private int photoIndex = 0;
	private int videoIndex = 0;
	private int waitIndex = 0;
	private int uplayModel = 0;// u播模式
	private boolean isWait = false, isUplay = false, isOnlyPlayVideo = false,
			isSpeekTime = false, isReadCard = false;
	private ConfigInfo info;
	public String name, depart;
	private String aliases;
	private int defaultBitmap = R.drawable.head;
	private Animation standAnim;
	private AnimUtil animUtil;
	public static boolean isPlay = false;
	private static Context context;
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static LinearLayout cameraTimeLayout;
	private static TextView cameraTime;
	static long startTime;
	String temp2 ;
	
	private int i = 0;
	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;
	private boolean isSchoolCancle = true;

	private void initStandByView(){
		standbyImgview = (MyImageView) findViewById(R.id.standbyImage);
	}
	private void doShow(){
		showStandByBusinessAD();
	}

	/**
	 * 显示读卡界面
	 * 
	 */
	private void showView(String myname) {
		cardInfoLayout.setBackgroundResource(R.drawable.accpect);
		cardInfoLayout.setVisibility(View.VISIBLE);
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

		cameraFrameLayout.setVisibility(View.VISIBLE);

		tInfoLayout.setVisibility(View.VISIBLE);
		teacherLayout.setVisibility(View.VISIBLE);

		Cfheadimg.setImageResource(0);
		Cheadimg.setImageResource(0);
		TnameTxt.setText(null);
		TdepartTxt.setText(null);
		Theadimg.setImageBitmap(null);
		Theadimg.setImageResource(0);

		cameraView.setImageBitmap(null);
		cameraView.setVisibility(View.VISIBLE);
		
		noacceptImg.setVisibility(View.GONE);// 默认读卡的时候不可用

		Theadimg.setImageResource(defaultBitmap);// 设置默认图片
		TnameTxt.setText(myname);
		TdepartTxt.setText("教师:");
	}
	
	public static void seeImageView(Bitmap bitmap){
		if(bitmap != null){
			// 1 means a captured frame is on screen and 0 means the capture returned nothing.
			// These static members need the activity's views to be set up first.
			cameraViewFlag = 1;
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setImageBitmap(bitmap);
			
			System.out.println("时间差========="+(System.currentTimeMillis()-startTime));
			
			cameraTimeLayout.setVisibility(View.VISIBLE);
			cameraTime.setText(sdf.format(new Date()).toString());
		}else{
			cameraViewFlag = 0;
		}
	}

	public static void restartCaram(){
		System.out.println("相机不可用============="+"重启相机");
		// The old preview is detached and its camera destroyed before a new preview is built from
		// the static context and attached.
		preview.removeView(mCameraSurPreview);

		mCameraSurPreview.destoryCamera();
		mCameraSurPreview = null;
		mCameraSurPreview = new CameraSurfacePreview(context);
		
		preview.addView(mCameraSurPreview);
	}

	/**
	 * 等待模式动画设置
	 * 
	 */
	public void waitingAnimSet() {
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				if (info != null) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
					// Only the entry chosen by waitingMusicSet is read, so waitIndex must be set
					// there first; the effect is applied only while the current time is inside
					// that entry's window.
					String readBegin = waitLists.get(waitIndex).getBeginTime();
					// Keeps the text after the first space, e.g. "x 08:30" becomes "08:30". With
					// no space, indexOf gives -1, so the whole string is kept.
					readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
					String readEnd = waitLists.get(waitIndex).getEndTime();
					readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
					try {
						Date mbegin = df.parse(readBegin);
						Date mnow = df.parse(nowTime);
						Date mend = df.parse(readEnd);
						// Both sides are parsed with "HH:mm" onto the same base day, so the check
						// is inclusive at both ends. A window whose end is earlier than its begin
						// (crossing midnight) never matches.
						if (mbegin.getTime() <= mnow.getTime()
								&& mnow.getTime() <= mend.getTime()) {
							// Only effect 0 changes anything; loadAnim cancels and drops the
							// standby animation and ignores other values.
							loadAnim(Integer.parseInt(waitLists.get(waitIndex)
									.getDisplayEffect()));
							if (standAnim != null) {
								animUtil.setAnim(standAnim);
							}
						}
					} catch (Exception e) {
					}

				}
			}
		}));
	}

	/**
	 * 等待模式声音设置
	 * 
	 */
	public void waitingMusicSet() {
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				if (info != null) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
					isWait = true;
					int size = waitLists.size();
					// The first entry whose window holds the current time wins. Its index becomes
					// waitIndex for compareCurrentTime and waitingAnimSet.
					for (int i = 0; i < size; i++) {
						String readBegin = waitLists.get(i).getBeginTime();
						readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
						String readEnd = waitLists.get(i).getEndTime();
						readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
						try {
							Date mbegin = df.parse(readBegin);
							Date mnow = df.parse(nowTime);
							Date mend = df.parse(readEnd);
							if (mbegin.getTime() <= mnow.getTime()
									&& mnow.getTime() <= mend.getTime()) {
								waitIndex = i;
								// Scales a percentage to 0..15 with integer division, e.g. 60 * 15
								// / 100 = 9 and 100 gives 15.
								setVoice(Integer.parseInt(waitLists.get(i)
										.getBackMusicVolum()) * 15 / 100);
								loadMusic(Integer.parseInt(waitLists.get(i)
										.getBackMusic()));
								// 停止u盘播放
								if (uplayMediaPlay != null) {
									uplayMediaPlay.stop();
									uplayMediaPlay.release();
									uplayMediaPlay = null;
								}

								// 开始播放
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
									// A stopped MediaPlayer must be prepared again before start.
									waitMediaPlay.prepare();
									waitMediaPlay.start();
								}
								isUplay = false;
								return;
							} else {
								// Entries that don't match stop the wait music; it only keeps
								// playing if a later entry matches and restarts it.
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
								}
							}
						} catch (Exception e) {
						}

					}

				}
			}
		}));
	}

	/**
	 * 比较当前时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean compareCurrentTime() {
		// Checks only the entry at waitIndex, while compareWaitTime accepts any entry.
		boolean isInTime = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<WaitList> waitLists = info.getWaitLists();
			String readBegin = waitLists.get(waitIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = waitLists.get(waitIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
			try {
				Date mbegin = df.parse(readBegin);
				Date mnow = df.parse(nowTime);
				Date mend = df.parse(readEnd);
				if (mbegin.getTime() <= mnow.getTime()
						&& mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				}
			} catch (Exception e) {
			}

		}
		return isInTime;
	}

	/**
	 * 比较当前时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean compareWaitTime() {
		boolean isInTime = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<WaitList> waitLists = info.getWaitLists();
			int size = waitLists.size();
			for (int i = 0; i < size; i++) {
				String readBegin = waitLists.get(i).getBeginTime();
				readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
				String readEnd = waitLists.get(i).getEndTime();
				readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
				try {
					Date mbegin = df.parse(readBegin);
					Date mnow = df.parse(nowTime);
					Date mend = df.parse(readEnd);
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						return true;
					}
				} catch (Exception e) {
				}

			}

		}
		return isInTime;
	}

	private void loadMusic(int count) {
		switch (count) {
		case 0:// 关闭音乐
			if (waitMediaPlay != null) {
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			break;
		case 1:// 随机播放
			// Picks a track number from 1 to 6. Drawing 1 recurses and draws again, so only tracks
			// 2 to 6 are loaded.
			int n = 6;
			Random rand = new Random();
			boolean[] bool = new boolean[n + 1];
			int randInt = rand.nextInt(n) + 1;
			while (bool[randInt]) {
				randInt = rand.nextInt(n) + 1;
			}
			bool[randInt] = true;
			loadMusic(randInt);
			break;
		case 2:
			initWaitMusic("radish.mp3");
			break;
		case 3:
			initWaitMusic("myburro.mp3");
			break;
		case 4:
			initWaitMusic("rabbit.mp3");
			break;
		case 5:
			initWaitMusic("duck.mp3");
			break;
		case 6:
			initWaitMusic("tiger.mp3");
			break;
		default:
			break;
		}

	}

	private void initWaitMusic(String musicName) {
		File musicFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/AnkeMusic/" + musicName);
		// Uses the copy on external storage if present, otherwise fetches it through DownLoadFile.
		if (musicFile == null || !musicFile.exists()) {
			musicFile = DownLoadFile.downMusic(musicName);
		}
		waitMediaPlay = MediaPlayer.create(getApplicationContext(),
				Uri.fromFile(musicFile));
		waitMediaPlay.setLooping(true);
	}

	private void loadAnim(int count) {
		switch (count) {
		case 0:// 关闭动画
			if (standAnim != null) {
				standAnim.cancel();
				standAnim = null;
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Fills temp2 and sets isSpeekTime only when nowTime falls inside the item's window; outside
	 * it, temp2 keeps its earlier value.
	 */
	public void replaceTemp(ReadList readItem ,SimpleDateFormat df,String nowTime,String ClsAliases , String Rmk ){
		String readBegin = readItem.getBeginTime();
		readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
		String readEnd = readItem.getEndTime();
		readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
		try {
			Date mbegin = df.parse(readBegin);
			Date mnow = df.parse(nowTime);
			Date mend = df.parse(readEnd);
			if (mbegin.getTime() <= mnow.getTime()
					&& mnow.getTime() <= mend.getTime()) {
				
				//检查Rmk
				if(Rmk != null && !Rmk.equals("null") && Rmk.length()>0){
					temp2 = Rmk;
				}else{
					temp2 = readItem.getContent();
				}
				
				if (temp2.contains("%NAME%")) {
					// A nickname replaces %NAME% when present; otherwise the name field is used.
					if(aliases != null && !"null".equals(aliases) && !"".equals(aliases)){
						//当有昵称时
						temp2 = temp2.replace("%NAME%", aliases);
					}else{
						temp2 = temp2.replace("%NAME%", name);
					}
				}
				
				if (temp2.contains("%CLASS%"))
				{
					if(ClsAliases  != null && !ClsAliases.equals("null") && ClsAliases.length()>0){
						// The class alias overwrites the depart field itself, so it stays in
						// effect after this call.
						depart = ClsAliases;
					}
					temp2 = temp2.replace("%CLASS%", depart);
				
				}
				
				isSpeekTime = true;
			} 
		} catch (Exception e) {
		}

	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		DataConstants.activityState = 1;

		initData();
		//相机开始继续重新预览
	
		if(mCameraSurPreview != null){
			System.out.println("mCameraSurPreview================不为null");
			
			// The same preview view is added again on each resume; removing it first avoids adding
			// a view that already has a parent.
			preview.removeView(mCameraSurPreview);
		}else{
			System.out.println("mCameraSurPreview================null");
		}
		preview.addView(mCameraSurPreview);
		
		regBroadcastReceiver();
	}

	public void regBroadcastReceiver() {
		// 初始化
		IntentFilter intentFilter = new IntentFilter();
		// 读卡广播
		intentFilter.addAction("action_readCard");
		// 待机广播
		intentFilter.addAction("action_standBy");
		// 从wfy待机显示进行待机
		intentFilter.addAction("action_standBy_restart");
		// u播待机
		intentFilter.addAction("action_standBy_byuplay");
		// 获取信息
		intentFilter.addAction("action_get_info");
		// 刷新公告
		intentFilter.addAction("action_refresh_notice");
		// 配置更改成功
		intentFilter.addAction("action_config");
		// 清除循环播放等待播放的图片
		intentFilter.addAction("clear_wait_path");
		// 清除刷卡后的显示
		intentFilter.addAction("clear_card_info");
		// 显示视频播放的view
		intentFilter.addAction("action_visible_playview");
		intentFilter.addAction("android.intent.action.paths");
		intentFilter.addAction("android.intent.action.usbremove");
		intentFilter.addAction("action_refresh_readCardAD");
		intentFilter.addAction("action_refresh_standAD");
		intentFilter.addAction("action_refresh_noUploadRecord");
		// Each registration must be matched by unRegBroadcastReceiver, or the receiver stays
		// registered against this activity.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unRegBroadcastReceiver() {
		unregisterReceiver(broadcastReceiver);
	}

	private void uplayStart() {
		if (isUplay) {
			// Playback always restarts from the first video and the first photo.
			videoIndex = 0;
			photoIndex = 0;
			// With nothing to play, the current players are left as they are.
			if (videoPaths.size() <= 0 && photoPaths.size() <= 0) {
				return;
			}
			// Earlier playback threads and players are stopped before uplaySet and uplay start the
			// new run.
			if (thread != null) {
				thread.interrupt();
			}
			if (uThread != null) {
				uThread.interrupt();
			}

			if (myVideoView != null && myVideoView.isPlaying()) {
				myVideoView.stopPlayback();
			}
			if (uplayMediaPlay != null) {
				uplayMediaPlay.stop();
			}

			uplaySet();// u盘播放暂停其他播放
			// 开始播放
			uplay();
		}
	}

	private void uplay() {
		// Runs off the UI thread, so view changes are posted to the handler rather than made here.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 开始在等待界面进行u盘播放
				isReadCard = false;
				System.out.println("U播========================模式：" + uplayModel);
				
				// Mode 1 plays videos and falls back to photos only when there are none. Mode 2
				// prefers photos and falls back to videos. Mode 3 plays only videos, and mode 4
				// plays only photos.
				if (uplayModel == 1) {// 两个都播放
					isPlay = true;
					isOnlyPlayVideo = false;
					uplayModel();
				} else if (uplayModel == 2) {// 播放图片
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playPhoto();
						isOnlyPlayVideo = false;
					} else if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playVideo();
						isOnlyPlayVideo = false;
					}
				} else if (uplayModel == 3) {// 播放视频
					if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						isOnlyPlayVideo = true;
						handler.sendEmptyMessage(21);
						onlyPlayVideo();
					}
				} else if (uplayModel == 4) {// 只播放图片
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
					    onlyPlayPhoto();
					}
				}else {
					// An unknown mode leaves USB playback and asks for standby through the
					// action_standBy_byuplay broadcast.
					isPlay = false;
					handler.sendEmptyMessage(20);
					isUplay = false;
					sendBroadcast(new Intent("action_standBy_byuplay"));
				}
			}
		}).start();
	}

	private void setPlayViewVIS() {
		readCardLayout.setVisibility(View.GONE);

		// All ad flags are cleared so standby ads don't show over USB playback.
		isBusinessAD = false;// u盘播发，等待模式下没有商家广告
		isSchoolCancle = false;
		isSchoolAD = false;
		MyApplication.displayPictureImage(standbyImgview, null);
		standbyImgview.setBackgroundResource(0);
		standbyImgview.setImageBitmap(null);
		standbyImgview.setVisibility(View.GONE);

		floatLayout.setVisibility(View.GONE);
		playViewLayout.setVisibility(View.VISIBLE);

	}

	private void uplayModel() {
		System.out.println("视频数据=========="+videoPaths.size());
		if (videoPaths != null && videoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			// Wait music is released only if it is playing when videos start.
			if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			playVideo();
		} else if (photoPaths != null && photoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			isReadCard = false;
			playPhoto();
		}
	}

	/**
	 * 初始化时间
	 */
	private void initWeather() {
		hourTxt = (TextView) findViewById(R.id.hourTxt);
		minusTxt = (TextView) findViewById(R.id.minusTxt);
		dateTxt = (TextView) findViewById(R.id.dateTex);
		timeThread = new TimeThread();

		 // TimeThread only posts message 7 to the handler; the pool runs it on a schedule.
		 executorService = Executors.newScheduledThreadPool(3);//时间
	}

	private class TimeThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(7);
		}
	}
}
