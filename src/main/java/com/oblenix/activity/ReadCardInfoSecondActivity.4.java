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

/**
 * 读卡页面
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoSecondActivity extends TouchActivity {

	private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();
	private static Context context;
	private TextView CnameTxt;
	private TextView CcardNoTxt;
	private TextView CdepartTxt;
	private TextView CfnameTxt;
	private TextView hourTxt;
	private TextView minusTxt;
	private TextView dateTxt;
	private TextView TnameTxt;
	private TextView TdepartTxt;
	private MyImageViewSecond Theadimg;
	private MyImageViewSecond Cheadimg;
	private MyImageViewSecond Cfheadimg;
	private static MyImageViewSecond cameraView;
	public static MyImageView standbyImgview;
	public static MyVideoView myVideoView;
	private LinearLayout cardInfoLayout;
	private LinearLayout cInfoLayout;
	private LinearLayout fInfoLayout;
	private LinearLayout tInfoLayout;
	private FrameLayout cFrameLayout;
	private FrameLayout fFrameLayout;
	private static FrameLayout cameraFrameLayout;
	private LinearLayout playViewLayout;
	private static LinearLayout cameraTimeLayout;
	private static TextView cameraTime;
	
	private ScheduledExecutorService executorService;
	private ExecutorService executorThread;
	private Thread thread;
	private Thread uThread;
	private TimeThread timeThread;
	private static CameraSurfacePreview mCameraSurPreview = null;
	private FrameLayout readCardLayout;

	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ConfigInfo info;

	private int photoIndex = 0;
	private int videoIndex = 0;
	private int waitIndex = 0;

	public  String name, depart;
	private String aliases;
	

	// 待机
	private LinearLayout floatLayout;
	private LinearLayout noacceptImg;
	private static LinearLayout preview;
	private LinearLayout teacherLayout;
	private AnimUtil animUtil;
	private Animation standAnim;
	private MediaPlayer waitMediaPlay;
	public static MediaPlayer uplayMediaPlay;
	
	
	private int uplayModel = 0;
	private boolean isWait = false;
	private boolean isUplay = false;
	private boolean isOnlyPlayVideo = false;
	private boolean isSpeekTime = false;
	private boolean isReadCard = false;
	public static int cameraViewFlag = -1;
	public static boolean isPlay = false;
	//读卡时，当前时间
	static long startTime;
	//人脸拍照时间
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private int defaultBitmap = R.drawable.head;
	private int i = 0;
	
	// 屏保广告，是否属于企业广告
	private boolean isBusinessAD = true;
	
	// 屏保广告，是否属于学校广告
	private boolean isSchoolAD = false;
	
	// 屏保广告，是否属于企业广告 和 倒计时是否应该取消 
	private boolean isSchoolCancle = true;
	
	/**
	 * Each run posts message 7 to the handler and ends.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * 刷卡刷到老师卡的时候，页面显示信息
	 * 
	 * @param myname
	 */
	private void showView(String myname) {
		// Hides and clears the child and parent areas, then shows the teacher area with the
		// default head image and the given name.
		cardInfoLayout.setBackgroundResource(R.drawable.accpect);
		cardInfoLayout.setVisibility(View.VISIBLE); // 允许通行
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

		// 清空基本信息
		Cfheadimg.setImageResource(0);
		Cheadimg.setImageResource(0);
		TnameTxt.setText(null);
		TdepartTxt.setText(null);

		// 清空教师头像照片
		Theadimg.setImageBitmap(null);
		Theadimg.setImageResource(0);
				
		cameraView.setImageBitmap(null);
		cameraView.setVisibility(View.VISIBLE);
		
		noacceptImg.setVisibility(View.GONE); // 不可通行

		// 设置教师头像照片
		Theadimg.setImageResource(defaultBitmap);
		TnameTxt.setText(myname);
		TdepartTxt.setText("教师:");

	}
	
	//相机拍摄图片显示
	public static void seeImageView(Bitmap bitmap) {
		if (bitmap != null) {
			// cameraViewFlag is 1 after a captured image is shown and 0 when the capture returned
			// null.
			cameraViewFlag = 1;
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setImageBitmap(bitmap);
			// Logs the milliseconds since startTime.
			System.out.println("时间差========="+(System.currentTimeMillis() - startTime));
			cameraTimeLayout.setVisibility(View.VISIBLE);
			cameraTime.setText(sdf.format(new Date()).toString());
		}else {
			cameraViewFlag = 0;
		}
		
	}
	//重启相机
	public static void restartCaram() {
		System.out.println("相机不可用=============重启相机"); 
		// The preview is detached from its layout before its camera is destroyed, and the
		// replacement is built from the static context.
		preview.removeView(mCameraSurPreview);
		mCameraSurPreview.destoryCamera();
		mCameraSurPreview = null;
		mCameraSurPreview = new CameraSurfacePreview(context);
		preview.addView(mCameraSurPreview);
	}
	
	
	/**
	 * 等待界面动画
	 */
	public void waitingAnimSet() {
		executorThread.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				if (info != null) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
					// waitIndex must be a valid position in the list. It is the entry chosen by
					// waitingMusicSet.
					String readBegin = waitLists.get(waitIndex).getBeginTime();
					// Keeps only the part after the first space, so "yyyy-MM-dd HH:mm" style
					// values become "HH:mm". With no space, indexOf gives -1 and the whole string
					// is kept.
					readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
					String readEnd = waitLists.get(waitIndex).getEndTime();
					readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
					// A parse failure or a non-numeric display effect falls into the empty catch
					// and leaves the animation unchanged.
					try {
						Date mbegin = df.parse(readBegin);
						Date mnow = df.parse(nowTime);
						Date mend = df.parse(readEnd);
						// Both ends are inclusive, and all three values are parsed from "HH:mm",
						// so they fall on the same day. An entry whose begin is later than its end
						// never matches.
						if (mbegin.getTime() <= mnow.getTime()
								&& mnow.getTime() <= mend.getTime()) {
							loadAnim(Integer.parseInt(waitLists.get(waitIndex).getDisplayEffect()));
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
	 * 等待界面背景音乐
	 */
	public void waitingMusicSet() {
		executorThread.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				if (info != null) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
					// isWait is set before any entry is checked, so it is true even when no period
					// matches.
					isWait = true;
					int size = waitLists.size();
					// The first matching entry wins and returns. Each earlier non-matching entry
					// stops the waiting music, and an exception only skips that entry.
					for (int i = 0; i < size; i++) {
						String readBegin = waitLists.get(i).getBeginTime();
						readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
						String readEnd = waitLists.get(i).getEndTime();
						readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
						try {
							Date mbegin = df.parse(readBegin);
							Date mnow = df.parse(nowTime);
							Date mend = df.parse(readEnd);
							if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
								waitIndex = i;
								// The volume percentage is scaled to 0–15 with integer math,
								// multiplying first: 60 gives 60*15/100 = 9, while dividing first
								// would give 60/100*15 = 0.
								setVoice(Integer.parseInt(waitLists.get(i).getBackMusicVolum()) * 15/ 100);
								loadMusic(Integer.parseInt(waitLists.get(i).getBackMusic()));
								// The U-disk player is released and cleared before the waiting
								// music restarts.
								if (uplayMediaPlay != null) {
									uplayMediaPlay.stop();
									uplayMediaPlay.release();
									uplayMediaPlay = null;
								}
								if (waitMediaPlay != null) {
									// After stop(), a MediaPlayer has to be prepared again before
									// start() can play it.
									waitMediaPlay.stop();
									waitMediaPlay.prepare();
									waitMediaPlay.start();
								}
								isUplay = false;
								return;
							} else {
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
								}
							}
						} catch (Exception e) {}
					}
				}
			}
		}));
	}
	
	// 读卡时比较当前时间是否在等待时间
	public boolean compareCurrentTime() {
		boolean isInTime = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<WaitList> waitLists = info.getWaitLists();
			// Only the entry at waitIndex is checked here; compareWaitTime checks every entry.
			String readBegin = waitLists.get(waitIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = waitLists.get(waitIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
			try {
				Date mbegin = df.parse(readBegin);
				Date mnow = df.parse(nowTime);
				Date mend = df.parse(readEnd);
				if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				}
			} catch (Exception e) {
			}
		}
		return isInTime;
	}
	
	// 比较当前时间是否在等待时间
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
					if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return isInTime;
	}
	
	String temp2;
	/**
	 * 加载音乐
	 * @param count
	 */
	private void loadMusic(int count) {
		// 0 releases the waiting player, 1 picks a random track, and 2–6 map to fixed files; any
		// other value does nothing.
		switch (count) {
		case 0:
			if (waitMediaPlay != null){
				waitMediaPlay.stop();
				waitMediaPlay.release();    
				waitMediaPlay = null;
			}
			break;
		case 1:
			//随机音乐
			int total = 6;
			Random rand = new Random();
			// The flag array is new on each call, so the loop always exits on its first pass.
			boolean[] bool = new boolean[total + 1];
			int randInt;
		    do {
		      randInt = rand.nextInt(total)+1;
		    } while(bool[randInt]);
		    bool[randInt] = true;
			// randInt is 1–6. Drawing 1 recurses into this random case again, so it repeats until
			// a value of 2–6 loads a file.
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
	
	private void initWaitMusic(String musicName){
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnkeMusic/" + musicName);
		// A missing local file is fetched with DownLoadFile.downMusic before the player is
		// created.
		if (musicFile == null || !musicFile.exists()) {
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// MediaPlayer.create returns an already prepared player. Looping keeps the music running
		// until it is stopped.
		waitMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.fromFile(musicFile));
		waitMediaPlay.setLooping(true);
	}
	
	/**
	 * 加载动画效果
	 * @param count
	 */
	private void loadAnim(int count) {
		// Only 0 cancels and drops the animation; every other value keeps the current one.
		switch (count) {
		case 0:
			if (standAnim != null) {
				standAnim.cancel();
				standAnim = null;
			}
			break;
		default:
			break;
		}
	}
	
	public void replaceTemp(ReadList readItem, SimpleDateFormat df, String nowTime, String ClsAliases, String Rmk) {
		String readBegin = readItem.getBeginTime();
		readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
		String readEnd = readItem.getEndTime();
		readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
		try {
			Date mbegin = df.parse(readBegin);
			Date mnow = df.parse(nowTime);
			Date mend = df.parse(readEnd);
			if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
				//模板数据
				if (Rmk != null && !(Rmk.equals("null")) && Rmk.length() > 0) {
					temp2 = Rmk;
				}else {
					temp2 = readItem.getContent();
				}
				if (temp2.contains("%NAME%")) {
					// The alias, when present and not "null", is used instead of the real name.
					if (aliases != null && !"null".equals(aliases) && !"".equals(aliases)) {
						temp2 = temp2.replace("%NAME%", aliases);
					}else {
						temp2 = temp2.replace("%NAME%", name);
					}
				}
				if (temp2.contains("%CLASS%")) {
					if (ClsAliases != null && !(ClsAliases.equals("null")) && ClsAliases.length() > 0) {
						// The class alias overwrites the depart field itself, so it stays in
						// effect after this call.
						depart = ClsAliases;
					}
					temp2 = temp2.replace("%CLASS%", depart);
				}
				// This is set only when the current time is inside this item's period; temp2 then
				// holds the filled-in text.
				isSpeekTime = true;
			}
		} catch (Exception e) {}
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
		//数据加载
		initData();
		// The preview is removed first because a view that already has a parent cannot be added
		// again.
		if (mCameraSurPreview != null) {
			System.out.println("mCameraSurPreview================不为null");
			preview.removeView(mCameraSurPreview);
		}else {
			System.out.println("mCameraSurPreview================null");
		}
		preview.addView(mCameraSurPreview);
		regBroadcastReceiver();
	}
	
	/**
	 * 注册广播
	 */
	public void regBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_readCard");
		intentFilter.addAction("action_standBy");
		intentFilter.addAction("action_standBy_restart");
		intentFilter.addAction("action_standBy_byuplay");
		intentFilter.addAction("action_get_info");
		intentFilter.addAction("action_refresh_notice");
		intentFilter.addAction("action_config");
		intentFilter.addAction("clear_wait_path");
		intentFilter.addAction("clear_card_info");
		intentFilter.addAction("action_visible_playview");
		intentFilter.addAction("android.intent.action.paths");  
		intentFilter.addAction("android.intent.action.usbremove");
		intentFilter.addAction("action_refresh_readCardAD");
		intentFilter.addAction("action_refresh_standAD");
		intentFilter.addAction("action_refresh_noUploadRecord");
		// Paired with unRegBroadcastReceiver, which removes the same receiver.
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	public void unRegBroadcastReceiver() {
		unregisterReceiver(broadcastReceiver);
	}
	
	private void uplayStart() {
		if (isUplay) {
			// The indexes restart at 0 so playback begins with the first file. Running threads and
			// players are stopped before the new round starts, and nothing happens when both lists
			// are empty.
			videoIndex = 0;
			photoIndex = 0;
			// 检查U盘广告
			if (videoPaths.size() > 0 || photoPaths.size() > 0) {
				if (thread != null) {
					thread.interrupt();
				}
				if (uThread != null) {
					uThread.interrupt();
				}
				if (myVideoView != null && myVideoView.isPlaying()) {
					myVideoView.stopPlayback();
				}
				if (uplayMediaPlay != null){
					uplayMediaPlay.stop();
				}
				uplaySet();
				uplay();
			}
		}
	}
	
	private void uplay() {
		new Thread(new Runnable() {
			public void run() {
				isReadCard = false;
				System.out.println("U播========================模式："+uplayModel);
				// Mode 1 prefers video, 2 prefers photos, 3 plays only video, and 4 only photos.
				// With mode 3 or 4 and an empty list, nothing is started. Any other mode sends
				// message 20, clears isUplay and broadcasts a return to standby.
				if (uplayModel == 1) {
					isPlay = true;
					isOnlyPlayVideo = false;
					uplayModel();
				} else if (uplayModel == 2) {
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playPhoto();
						isOnlyPlayVideo = false;
					}else if (videoPaths != null && videoPaths.size() > 0){
						isPlay = true;
						handler.sendEmptyMessage(21);
						playVideo();
						isOnlyPlayVideo = false;
					}
					
				} else if (uplayModel == 3) {
					if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						isOnlyPlayVideo = true;
						handler.sendEmptyMessage(21);
						onlyPlayVideo();
					}
					
				} else if (uplayModel == 4) {
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						onlyPlayPhoto();
					}
					
				} else {
					isPlay = false;
					handler.sendEmptyMessage(20);
					isUplay = false;
					sendBroadcast(new Intent("action_standBy_byuplay"));
				}
			}
		}).start();
	}
	
	private void setPlayViewVIS() {
		// Clears all three screensaver ad flags and hides the standby image before the play view
		// is shown.
		readCardLayout.setVisibility(View.GONE);
		isBusinessAD = false;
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
		// 判断视频路径数组是否有数据
		System.out.println("视频数据=========="+videoPaths.size());
		if (videoPaths != null && videoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			// 播放视频U盘广告
			if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
				waitMediaPlay.stop();
				waitMediaPlay.release();    
				waitMediaPlay = null;
			}
			playVideo();
			// 判断图片路径数组是否有数据
		} else if (photoPaths != null && photoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			// 待机等待图片切换
			isReadCard = false;
			playPhoto();
		}
	}
	
	// 初始化时间显示
	private void initWeather() {
		hourTxt = (TextView) findViewById(R.id.hourTxt); 
		minusTxt = (TextView) findViewById(R.id.minusTxt); 
		dateTxt = (TextView) findViewById(R.id.dateTex); 
		timeThread = new TimeThread();
		executorService = Executors.newScheduledThreadPool(3);
		
	}

	//静态广告
	private void initStandByView() {
		standbyImgview = (MyImageView) findViewById(R.id.standbyImage);
	}

	//屏保
	private void doShow() {
		showStandByBusinessAD();
	}
	
}
