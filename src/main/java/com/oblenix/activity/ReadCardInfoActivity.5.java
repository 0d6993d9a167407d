package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.oblenix.net.service.TaskService;
import com.oblenix.util.AnimUtil;
import com.oblenix.util.DataConstants;
import com.oblenix.util.PathUtil;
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

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity {
	private String TAG = ReadCardInfoActivity.class.getSimpleName();
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static Context context;
	public static MyVideoView myVideoView;						//自主播放的视频对象
	public static MediaPlayer uplayMediaPlay;					//自主播放音频对象
	private MediaPlayer waitMediaPlay;							//等待播放音频对象
	
	private MyImageViewSecond Cheadimg, Cfheadimg, Theadimg;		//教师、父亲和学生图片对象
	private TextView TdepartTxt, CdepartTxt, CnameTxt, CcardNoTxt, CfnameTxt, TnameTxt;		//教师、父亲和学生名称、部门名称以及卡号对象
	private String aliases;										//别名
	public String name;											//姓名
	public String depart;										//部门名称
	
	private LinearLayout cInfoLayout, tInfoLayout, fInfoLayout, floatLayout, teacherLayout;		//普通教师、父亲、家长、浮层和学生信息父布局
	private LinearLayout cardInfoLayout, noacceptImg;			//卡信息提示布局和未受理提示对象
	private static LinearLayout cameraTimeLayout;				//照相时间显示父布局
	private static TextView cameraTime;							//照相时间显示对象
	private static MyImageViewSecond cameraView;				//照相图片显示对象
	public static MyImageView standbyImgview;					//待机图片显示对象
	private FrameLayout readCardLayout;							//刷卡信息显示布局
	private LinearLayout playViewLayout;						//自主播放父布局
	private Thread thread;										//自主播放线程
	private Thread uThread;										//中断自主播放线程
	private static CameraSurfacePreview mCameraSurPreview = null;//照相对象
	public static int cameraViewFlag = -1;						//照相状态、1：照相成功，0：照相失败
	private ExecutorService executorThread;						//线程池定义
	
	private AnimUtil animUtil;									//动效设置工具类
	private Animation standAnim;								//待机动效对象
	private ArrayList<String> videoPaths = new ArrayList<String>();//自主播放视频集合
	private ArrayList<String> photoPaths = new ArrayList<String>();//自主播放照片集合
	private int photoIndex = 0;									//自主播放照片索引
	private int videoIndex = 0;									//自主播放视频索引
	private int waitIndex = 0;									//等待界面索引
	private int uplayModel = 0;									//自主播放的模式开关，1：照片+视频，2：分隔轮播，3：轮播视频，4：轮播照片
	private boolean isWait = false;								//是否处于等待界面
	public static boolean isPlay = false;						//是否处于自主播放界面
	private boolean isUplay = false;							//是否部署自主播放
	private boolean isOnlyPlayVideo = false;					//是否为单独播放视频
	private boolean isSpeekTime = false;						//是否处于语音播放时间段
	private boolean isReadCard = false;							//刷卡状态，用于处理安全退出情况
	private PathUtil pathUtill;									//配置文件路径获取工具类
	private int defaultBitmap = R.drawable.head;				//默认卡信息图片
	private static LinearLayout preview;						//照相预览布局
	private ConfigInfo info;									//配置信息对象
	static Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
						
		};
	};
	static long startTime;
	/**
	 * 测试卡
	 */
	public void testCard(){
		showView("测试卡");
		
		TaskService.speak("测试卡", null, null);
		//抓拍出厂测试
		if (mCameraSurPreview!= null&&mCameraSurPreview.mCamera != null) {
			File file = new File(getResources().getString(R.string.dir_path)+"/TakePictures/");
			if (!file.exists()) {
				file.mkdirs();
			}
			File ImageFile = new File(pathUtill.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试");
			if (!ImageFile.exists()) {
				ImageFile.mkdirs();
			}
			// The file name must be set before TakePic. One folder per day, with the capture time
			// in milliseconds as the name.
			mCameraSurPreview.filename = pathUtill.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试"+"/"+System.currentTimeMillis()+".jpg";
			mCameraSurPreview.TakePic();
		}
	}
	
	/**
	 * Clears all child, parent and teacher fields first, so nothing from an earlier card stays on
	 * screen. Only then is the given name shown in the teacher slot.
	 */
	private void showView(String myname){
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
		noacceptImg.setVisibility(View.GONE);
		
		Theadimg.setImageResource(defaultBitmap);
		TnameTxt.setText(myname);
		TdepartTxt.setText("教师:");
	}

	public static void seeImageView(Bitmap bitmap) {
		if (bitmap != null) {
			// 1 marks a successful capture and 0 a failed one; the time stamp is shown only on
			// success.
			cameraViewFlag = 1;
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setImageBitmap(bitmap);
			// Logs the milliseconds since startTime was recorded.
			System.out.println("时间差========="+(System.currentTimeMillis()-startTime));
			cameraTimeLayout.setVisibility(View.VISIBLE);
			cameraTime.setText(sdf.format(new Date()).toString());
			
		} else{
			cameraViewFlag = 0;
		}
	}
	
	public static void restartCaram() {
		System.out.println("相机不可用=============重启相机");
		// The preview is detached before its camera is destroyed. A fresh one is then built and
		// attached in its place.
		preview.removeView(mCameraSurPreview);
		mCameraSurPreview.destoryCamera();
		mCameraSurPreview = null;
		mCameraSurPreview = new CameraSurfacePreview(context, mHandler);
		preview.addView(mCameraSurPreview);
	}

	/**
	 * 等待界面动效设置
	 */
	public void waitingAnimSet() {
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
		
				if(info != null){
					ArrayList<WaitList> waitLists = info.getWaitLists();
					// waitIndex must be a valid index into waitLists. It is set by waitingMusicSet
					// and starts at 0.
					String readBegin = waitLists.get(waitIndex).getBeginTime();
					// Keeps the text after the first space, so "yyyy-MM-dd HH:mm" becomes "HH:mm".
					// With no space, indexOf gives -1, and +1 makes the whole string kept.
					readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
					String readEnd = waitLists.get(waitIndex).getEndTime();
					readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
					try {
						Date mbegin = df.parse(readBegin);// 设置开始时间
						Date mnow = df.parse(nowTime);// 设置当前时间
						Date mend = df.parse(readEnd);// 设置结束时间

						// Both ends are inclusive and only the time of day is compared, since each
						// value is parsed with "HH:mm". A span whose begin is later than its end,
						// such as 22:00 to 06:00, never matches.
						if (mbegin.getTime() <= mnow.getTime()&& mnow.getTime() <= mend.getTime()) {
							loadAnim(Integer.parseInt(waitLists.get(waitIndex).getDisplayEffect()));
							if (standAnim != null) {	
								animUtil.setAnim(standAnim);
							}
						}
					} catch (Exception e) {
						//时间转化异常处理
					}
				}
			}
		}));
	}
	
	private int i = 0;
	/**
	 * 等待界面音频设置
	 */
	public void waitingMusicSet() {
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint({ "SimpleDateFormat", "InlinedApi" })
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
		
				if(info != null){
					ArrayList<WaitList> waitLists = info.getWaitLists();
					isWait = true;
					for(int i = 0, size = waitLists.size();i < size;i++){
						String readBegin = waitLists.get(i).getBeginTime();
						readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
						String readEnd = waitLists.get(i).getEndTime();
						readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
						//若在时间段内，则设置音频，否则停止播放
						try {
							Date mbegin = df.parse(readBegin);// 设置开始时间
							Date mnow = df.parse(nowTime);// 设置当前时间
							Date mend = df.parse(readEnd);// 设置结束时间
							
							// 若在时间段内，则设置音频
							if (mbegin.getTime() <= mnow.getTime()
									&& mnow.getTime() <= mend.getTime()) {
								// Only the first matching entry is used, because of the return
								// below. Where spans overlap, the earlier list entry wins.
								waitIndex = i;
								
								// Scales the configured percentage to 15 steps. Multiplying before
								// the integer division keeps precision: 50 gives 750/100 = 7, and
								// 100 gives 15.
								setVoice(15 * Integer.parseInt(waitLists.get(i).getBackMusicVolum())/100);
								loadMusic(Integer.parseInt(waitLists.get(i).getBackMusic()));
								if (uplayMediaPlay != null) {
									// Releases the self-play audio so it does not play over the
									// waiting music.
									uplayMediaPlay.stop();
									uplayMediaPlay.release();
									uplayMediaPlay = null;
								}
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
									// A stopped MediaPlayer must be prepared again before start
									// can be called.
									waitMediaPlay.prepare();
									waitMediaPlay.start();
								}
								
								// 是否部署自主播放
								isUplay = false;
								return;
							} else {
								//不在播放时间段，则停止音频
								if (waitMediaPlay != null) {
									// Runs for every non-matching entry checked before a match, so
									// audio stops when no span covers the current time.
									waitMediaPlay.stop();
								}
							}
						} catch (Exception e) {
							//时间转化异常处理
						}
					}
				}
			}
		}));
	}
	
	/**
	 *  判断是否在当前等待动效时间段内
	 * @return
	 */
	public boolean compareCurrentTime(){
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		// Stays false when there is no config or a time fails to parse.
		boolean isInTime = false;
		if(info != null){
			ArrayList<WaitList> waitLists = info.getWaitLists();
			String readBegin = waitLists.get(waitIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = waitLists.get(waitIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
			try {
				Date mbegin = df.parse(readBegin);// 设置开始时间
				Date mnow = df.parse(nowTime);// 设置当前时间
				Date mend = df.parse(readEnd);// 设置结束时间
				
				// 若在时间段内
				if (mbegin.getTime() <= mnow.getTime()
						&& mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				}
			} catch (Exception e) {
				//时间转化异常处理
			}
		}

		return isInTime;
	}
	
	/**
	 *  判断是否在等待动效时间段内
	 * @return
	 */
	public boolean compareWaitTime(){
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		boolean isInTime = false;
		if(info != null){
			ArrayList<WaitList> waitLists = info.getWaitLists();
			for(int i = 0, size = waitLists.size();i < size;i++){
				String readBegin = waitLists.get(i).getBeginTime();
				readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
				String readEnd = waitLists.get(i).getEndTime();
				readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
				try {
					Date mbegin = df.parse(readBegin);// 设置开始时间
					Date mnow = df.parse(nowTime);// 设置当前时间
					Date mend = df.parse(readEnd);// 设置结束时间
					
					// 若在任一时间段内
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						// Any entry matches, unlike compareCurrentTime, which checks only
						// waitIndex.
						return true;
					}
				} catch (Exception e) {
					//时间转化异常处理
				}
			}
		}

		return isInTime;
	}
	
	String temp2;
	/**
	 * 等待界面音频设置选择
	 * @param num
	 */
	private void loadMusic(int num) {
		switch (num) {
		case 0:
			// Choice 0 means no waiting music: the player is released and left null.
			if(waitMediaPlay != null){
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			
			break;
		case 1:
			int n = 6;
			Random rand = new Random();
			boolean[] bool = new boolean[n + 1];
			int randInt;
			do {
				// The flag array is new on every call, so this loop runs once. Result 1 recurses,
				// and the draw repeats until 2 to 6 is picked.
				randInt = rand.nextInt(n) + 1;
			} while (bool[randInt]);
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
		}

	}
	
	private void initWaitMusic(String musicName){
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnkeMusic/"+musicName);
		if(musicFile == null || !musicFile.exists()){
			// Falls back to downloading the file when it is not in the local music folder.
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// The player is recreated for every track and loops until it is stopped.
		waitMediaPlay = MediaPlayer.create(getApplicationContext(),Uri.fromFile(musicFile));
		waitMediaPlay.setLooping(true);
		
	}
	
	private void loadAnim(int num) {
		switch (num) {
		// Only effect 0 is handled. Any other value leaves standAnim as it is.
		case 0:
			if(standAnim != null){
				standAnim.cancel();
				standAnim = null;
			}
			break;
		
		}
	}
	
	/**
	 * 数据拼接
	 * @param readItem
	 * @param df
	 * @param nowTime
	 * @param ClsAliases
	 * @param Rmk
	 */
	public void replaceTemp(ReadList readItem, SimpleDateFormat df,
			String nowTime, String ClsAliases, String Rmk) {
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
				// A remark takes precedence over the template content. The literal text "null"
				// counts as absent.
				if(Rmk != null && !Rmk.equals("null") && Rmk.length() > 0){
					temp2 = Rmk;
				}else{
					temp2 = readItem.getContent();
				}	
				if (temp2.contains("%NAME%")) {
					// A non-empty alias is spoken in place of the real name.
					if (aliases == null || "null".equals(aliases) || "".equals(aliases)) {
						temp2 = temp2.replace("%NAME%", name);
					} else {
						temp2 = temp2.replace("%NAME%", aliases);
					}
				}
				if (temp2.contains("%CLASS%")) {
					if(ClsAliases != null && !ClsAliases.equals("null") && ClsAliases.length() > 0){
						// The class alias replaces depart on the object itself, so the change
						// lasts beyond this call.
						depart = ClsAliases;
					}
					temp2 = temp2.replace("%CLASS%", depart);
				}
				// Set only when the current time falls inside the item's span.
				isSpeekTime = true;
			}
		} catch (Exception e) {
			//时间转化异常处理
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
	
		// A view can have only one parent. Removing the preview first lets it be added again
		// without an exception on resume.
		if (mCameraSurPreview != null) {
			System.out.println("mCameraSurPreview================不为null");
			preview.removeView(mCameraSurPreview);
		} else{
			System.out.println("mCameraSurPreview================null");
		}
		preview.addView(mCameraSurPreview);
		regBroadcastReceiver();
	}

	/**
	 * 注册广播接收者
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
		//注册SD卡广播
		intentFilter.addAction("android.intent.action.paths");
		intentFilter.addAction("android.intent.action.usbremove");
		
		intentFilter.addAction("action_refresh_readCardAD");
		intentFilter.addAction("action_refresh_standAD");
		intentFilter.addAction("action_refresh_noUploadRecord");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * 解注册广播接收者
	 */
	public void unRegBroadcastReceiver(){
		unregisterReceiver(broadcastReceiver);
	}
	

	/**
	 * U播启动
	 */
	private void uplayStart() {
			if (isUplay) {
				// Playback restarts from the first photo and video each time.
				videoIndex = 0;
				photoIndex = 0;
				if (videoPaths.size() > 0 || photoPaths.size() > 0) {
					// 设置U播模式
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

					uplaySet();
					uplay();
				}
			}
	}
	/**
	 * 播放
	 */
	private void uplay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				isReadCard = false;
				System.out.println("U播========================模式：" + uplayModel );
				if (uplayModel  == 1) {
					// 照片和视频都轮播
					isPlay = true;
					isOnlyPlayVideo = false;
					uplayModel();
				} else if (uplayModel  == 2) {
					// 分隔轮播，有照片则播照片，否则播视频
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playPhoto();
						isOnlyPlayVideo = false;
					} else if (videoPaths != null
							&& videoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playVideo();
						isOnlyPlayVideo = false;
					}
				} else if (uplayModel  == 3) {
					// 仅视频轮放
					if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						isOnlyPlayVideo = true;
						handler.sendEmptyMessage(21);
						onlyPlayVideo();
					}
				} else if (uplayModel  == 4) {
					// 仅图片轮播
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						
						handler.sendEmptyMessage(21);
						onlyPlayPhoto();
					} 
				} else {
					// An unknown mode turns self-play off and broadcasts the standby action
					// instead.
					isPlay = false;
					handler.sendEmptyMessage(20);
					// 未执行自主播放，则取消自主播放
					isUplay = false;
					sendBroadcast(new Intent("action_standBy_byuplay"));
				}
			}
		}).start();
	}
	
	private static FrameLayout cameraFrameLayout;
	private FrameLayout cFrameLayout, fFrameLayout;
	private boolean isBusinessAD = true, isSchoolAD = false, isSchoolCancle = true;
	private void setPlayViewVIS() {
		// The card and standby views are hidden before the play view is shown, so only one layer
		// is visible.
		readCardLayout.setVisibility(View.GONE);
		isBusinessAD = false;
		isSchoolAD = false;
		isSchoolCancle = false;
		// 隐藏图片与时钟
		MyApplication.displayPictureImage(standbyImgview, null);
		standbyImgview.setBackgroundResource(0);
		standbyImgview.setImageBitmap(null);
		standbyImgview.setVisibility(View.GONE);
		floatLayout.setVisibility(View.GONE);
		
		playViewLayout.setVisibility(View.VISIBLE);
	}

}
