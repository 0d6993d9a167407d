package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.UplayList;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.util.AnimUtil;
import com.oblenix.view.MyVideoView;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {

	private ArrayList<String> videoPaths = new ArrayList<String>();//播放路径集合
	private ArrayList<String> photoPaths = new ArrayList<String>();//图片路径集合
	private ArrayList<String> audioPaths = new ArrayList<String>();//图片音乐路径集合
	private int photoIndex = 0;
	private int videoIndex = 0;
	private int audioIndex = 0;
	private int uplayIndex = 0;//U播时段
	private int uplayModel = 0;
	private boolean isWait = false;
	private boolean isUplay = false;	
	private boolean isOnlyPlayVideo = false;//是否只播放视频
	private boolean iscancle = true;
	private boolean isInTime = false;//在播放时间段内
	private boolean isPause = false;//暂停播放
	
	private ConfigInfo info;
	private AnimUtil animUtil;

	public static MyVideoView myVideoView;
	public static boolean isPlayVideo = false;
	public static boolean isPlayPhoto = false;
	private AudioManager mAudioManager;
	private Animation uplayAnim;

	public static MediaPlayer uplayMediaPlay;
	private MediaPlayer waitMediaPlay;

	private Thread thread;
	private Thread uThread;
	private UplayThread uplayThread;

	private boolean isReadCard = false;//读卡操作
	private Integer intUplayWait = 1;
	private int i = 0;

	/**
	 * 比较两个时间大小，看是否在U播时间区域
	 *
	 * @return true表示在这个时间段内, false表示不在这个时间段内
	 */
	@SuppressWarnings("deprecation")
	public boolean compareUplayTime() {
		boolean isInTime = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			// uplayIndex must be a valid index into the U-play list, since this lookup is outside
			// the try block.
			String readBegin = uplayLists.get(uplayIndex).getBeginTime();
			// Keeps only the part after the first space, so a "date time" value is compared by its
			// HH:mm part alone.
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = uplayLists.get(uplayIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
			try {
				Date mbegin = df.parse(readBegin);// 开始时间
				Date mnow = df.parse(nowTime);// 当前时间
				Date mend = df.parse(readEnd);// 结束时间
				// Both ends are inclusive. A window whose end is earlier than its start, such as
				// 22:00 to 06:00, never matches. Any parse error leaves the result false.
				if (mbegin.getTime() <= mnow.getTime()
						&& mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				} else {
					isInTime = false;
				}
			} catch (Exception e) {

			}
		}
		return isInTime;
	}

	/***
	 * 当U播时间结束
	 */
	private void uplayThreadSet() {
		iscancle = false;
		uplayThread = null;
	}

	/***开启U播时段时的操作**/
	@SuppressWarnings("deprecation")
	public void uplaySet() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		if (info != null) {
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			uplayIndex = 0;
			uplayModel = 0;
			isInTime = false;
			int size = uplayLists.size();
			for (int i = 0; i < size; i++) {
				try {
					// substring(9) assumes the time starts at character 9 of the stored value. A
					// shorter value throws, and the catch skips that entry.
					Date mbegin = df.parse(uplayLists.get(i).getBeginTime()
							.substring(9));// 播放开始时间
					System.out.println("U播时段mbegin " + uplayLists.get(i)
							.getBeginTime().substring(9));
					Date mnow = df.parse(df.format(new Date()));// 当前时间
					System.out.println("U播时段mnow " + df.format(new Date()));
					Date mend = df.parse(uplayLists.get(i).getEndTime()
							.substring(9));// 播放结束时间
					System.out.println("U播时段mend " + uplayLists.get(i)
							.getEndTime().substring(9));
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						System.out.println("U播时段，进来了吗？");
						// The first entry that contains the current time wins, and the return
						// below skips the rest of the list.
						uplayIndex = i;
						isInTime = true;
						// Display models other than "1" to "4" leave uplayModel at 0.
						if (uplayLists.get(i).getDisplayModel().equals("1")) {
							uplayModel = 1;
							System.out.println("U播时段，进来了吗？uplayModel："
									+ uplayModel);
						}
						if (uplayLists.get(i).getDisplayModel().equals("2")) {
							uplayModel = 2;
						}
						if (uplayLists.get(i).getDisplayModel().equals("3")) {
							uplayModel = 3;
						}
						if (uplayLists.get(i).getDisplayModel().equals("4")) {
							uplayModel = 4;
						}

						if (!isPause) {
							stopPlay();//关闭正在播放的视频和U播音乐
						}
						// Background music is loaded only when there is no configured audio list,
						// which playMusic would otherwise use.
						if(audioPaths == null || audioPaths.size() == 0){
							loadUplayMusic(Integer.parseInt(uplayLists.get(i).getBackMusic()));
						}
						isUplay = true;
						isWait = false;
						return; //要是进入了时间段，就没有必要执行下边的循环了。

					}
				} catch (Exception e) {
				}
			}
			if (isInTime != true) {
				// 不在这个U播时间内
				stopPlay();
			}
		}
	}

	/**
	 * 当退出U播时关闭正在播放的视频和U播音乐
	 */
	private void stopPlay() {
		if (uplayMediaPlay != null) {
			uplayMediaPlay.stop();
			uplayMediaPlay.release();
			// Cleared after release so that later null checks create a new player instead of using
			// the released one.
			uplayMediaPlay = null;
			isPause = false;
			isPlayPhoto = false;
		}
		if(myVideoView != null){
			myVideoView.stopPlayback();
		}
	}

	/**重置U播动画效果**/
	public void uphotoAnimSet() {
		if (info != null && info.getUplayLists() != null
				&& info.getUplayLists().size() > uplayIndex) {
			loadUplayAnim(Integer.parseInt(info.getUplayLists()
					.get(uplayIndex).getDisplayEffect()));
			if (uplayAnim != null) {
				animUtil.setAnim(uplayAnim);
			}
		}
	}

	/**
	 * 装载U播图片特效
	 * @param count 1随机 0无，
	 * 				2，上到下移动；3，下到上移动；4，左到右移动；5，右到左移动
	 * 				6，淡入淡出；7，缩放；8，旋转
	 */
	private void loadUplayAnim(int count) {
		switch (count) {
		case 0: // 无
			if (uplayAnim != null) {
				uplayAnim.cancel();
				uplayAnim = null;
			}
			break;
		case 1:
			final int n = 8;// 效果总个数
			Random rand = new Random();
			// The array is new on every call, so the loop always ends after one draw. Drawing 1
			// recurses into this case again, so the final effect is one of 2 to 8.
			boolean[] bool = new boolean[n + 1];
			int randInt = 0;
			do {
				randInt = rand.nextInt(n) + 1;
			} while (bool[randInt]);
			bool[randInt] = true;
			System.out.println("uplay anim===="+randInt);
			loadUplayAnim(randInt);
			break;
		case 2:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.up_to_down);
			break;
		case 3:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.down_to_up);
			break;
		case 4:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.left_to_right);
			break;
		case 5:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.right_to_left);
			break;
		case 6:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.alpha);
			break;
		case 7:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.scale);
			break;
		case 8:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.rotate);
			break;
		default:
			break;
		}
	}

	/**
	 * 播放相应演示音乐
	 * @param count 1随机 0无，2-6对应各个音乐文件
	 */
	private void loadUplayMusic(int count) {
		switch (count) {
		case 0: // 无音乐
			if (uplayMediaPlay != null) {
				uplayMediaPlay.stop();
				uplayMediaPlay.release();
				uplayMediaPlay = null;
			}
			break;
		case 1: // 随机
			final int n = 6;// 音乐总个数
			Random rand = new Random();
			// As in loadUplayAnim, one draw from 1 to 6 is made. Drawing 1 draws again, so the
			// track is one of cases 2 to 6.
			boolean[] bool = new boolean[n + 1];
			int randInt = 0;
			do {
				randInt = rand.nextInt(n) + 1;
			} while (bool[randInt]);
			bool[randInt] = true;
			loadUplayMusic(randInt);
			break;
		case 2:
			initUplayMusic("radish.mp3");
			break;
		case 3:
			initUplayMusic("myburro.mp3");
			break;
		case 4:
			initUplayMusic("rabbit.mp3");
			break;
		case 5:
			initUplayMusic("duck.mp3");
			break;
		case 6:
			initUplayMusic("tiger.mp3");
			break;
		default:
			break;
		}
	}

	/**
	 * 装载U播音乐
	 * @param musicName
	 */
	private void initUplayMusic(String musicName) {
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/AnkeMusic/" + musicName);
		// A file missing from external storage is downloaded first, and playback uses whatever
		// file that call returns.
		if (musicFile == null || !musicFile.exists()) {// 如果不存在，这下载
			musicFile = DownLoadFile.downMusic(musicName);
		}
		uplayMediaPlay = MediaPlayer.create(getApplicationContext(),
				Uri.fromFile(musicFile)); 
		// Looping keeps the background music going across photo steps until stopPlay or a pause.
		uplayMediaPlay.setLooping(true);
	}

	/**播放U播时段图片**/
	private void playPhoto() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each step blocks here while a card is being read and continues only after
				// intUplayWait is notified and isReadCard is false.
				synchronized(intUplayWait){
					while(isReadCard){
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					// 播放音乐
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							// Each photo is held for its display time plus 3 seconds, e.g. "5"
							// gives (5 + 3) * 1000 = 8000 ms, the same as the fallback used when
							// there is no config.
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						} else {
							Thread.sleep(8000);
						}
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
							if (compareUplayTime()) {
								// Every step starts a new thread and lets this one end, so only
								// one photo thread runs at a time; the time window is rechecked
								// before each step.
								playPhoto();
							} else {
								uplayStart();
							}
						}
						else {
							//图片播放完后播放视频
							if (videoPaths != null && videoPaths.size() > 0) {
								if(uplayMediaPlay != null){
									// The music is paused rather than stopped so playMusic can
									// resume it when photos play again.
									isPause = true;
									uplayMediaPlay.pause();
								}
								photoIndex = 0;
								videoIndex = 0;
								isPlayPhoto = false;
								if (compareUplayTime()) {
									playVideo();
								} else {
									uplayStart();
								}
							} else {
								photoIndex = 0;
								isPlayPhoto = false;
								if (compareUplayTime()) {
									playPhoto();
								} else {
									uplayStart();
								}
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					if (uplayMediaPlay != null && uplayMediaPlay.isPlaying()) {
						uplayMediaPlay.stop();
					}
					photoIndex = 0;
					isPlayPhoto = false;
					if (compareUplayTime()) {
						playVideo();
					} else {
						uplayStart();
					}
				}
			}
		});
		thread.start();

	}
	
	private void onlyPlayPhoto() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized(intUplayWait){
					while(isReadCard){
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					// 播放音乐
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						} else {
							Thread.sleep(8000);
						}
						// In photo-only mode the index wraps to 0 after the last photo and the
						// cycle repeats while the window is open.
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
						}
						else {
							photoIndex = 0;
							isPlayPhoto = false;
						}
						if (compareUplayTime()) {
							onlyPlayPhoto();
						} else {
							uplayStart();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
			}
		});
		thread.start();

	}
	

	/**图片背景音乐**/
	private void playMusic() {
		if (!isReadCard) {
			// A player paused when photos switched to video is resumed here before any new track
			// is chosen.
			if (isPause) {
				uplayMediaPlay.start();
				isPause = false;
			}
			if (audioPaths != null && audioPaths.size() > 0) {
				// The audio list wraps around, so after the last track the first one plays again.
				if (audioIndex >= audioPaths.size()) {
					audioIndex = 0;
				}

				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}

				if (uplayMediaPlay == null || !uplayMediaPlay.isPlaying()) {
					uplayMediaPlay = MediaPlayer.create(getApplicationContext(),
							Uri.parse(audioPaths.get(audioIndex)));
					audioIndex++;

					try {
						uplayMediaPlay.stop();
						uplayMediaPlay.prepare();
						uplayMediaPlay.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (!isPlayPhoto) {// 不是播放图片时
				setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex)
						.getBackMusicVolum()) * 15 / 100);
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				try {
					if (uplayMediaPlay != null) {
						uplayMediaPlay.stop();
						uplayMediaPlay.prepare();
						uplayMediaPlay.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		uphotoAnimSet();
	}

	/*** 设置系统音量***/
	private void setVoice(int voice) {
		// Up to 80 the computed level is set directly. Above 80 the stream is raised by one step
		// from its current level instead.
		if (Integer.parseInt(info.getUplayLists().get(uplayIndex)
				.getBackMusicVolum()) <= 80) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 0);
		}
	}

	/**播放U播时段视频**/
	private void playVideo() {
		uThread = new Thread (new Runnable() {

			@Override
			public void run() {
				if (info != null) {// 设置声音大小
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum()) * 15 / 100);
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					
					// Message 11 hands video playback to the handler; this thread does not wait
					// for it to finish.
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				} else if (photoPaths != null && photoPaths.size() > 0) {
					if (compareUplayTime()) {
						isReadCard = false;
						playPhoto();
					} else {
						uplayStart();
					}
				}
			}
		});
		uThread.start();
	}
	
	private void onlyPlayVideo() {
		uThread = new Thread (new Runnable() {

			@Override
			public void run() {
				if (info != null) {// 设置声音大小
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum()) * 15 / 100);
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				}
			}
		});
		uThread.start();
	}
	

	/**判断是否播放到最后了**/
	public boolean isLastFile(int index, int total) {

		// An index at or past the total counts as finished, so after nextVideo increments, index
		// == size means the list is done.
		if (index >= total) {
			return true;
		} else {
			return false;
		}
	}

	private void nextVideo() {
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					// Incremented before the check, so the current video counts as played when
					// choosing what comes next.
					videoIndex++;
					if (videoPaths.size() > 0&&!isLastFile(videoIndex, videoPaths.size())) {
							if (isOnlyPlayVideo) {
								// 如果单独只设置了播放视频
								if (compareUplayTime()) {
									onlyPlayVideo();
								} else {
									uplayStart();
								}
							} else {
								if (compareUplayTime()) {
									playVideo();
								} else {
									uplayStart();
								}
							}
					} else if (!isOnlyPlayVideo && photoPaths.size() > 0 && isLastFile(videoIndex, videoPaths.size())) {
							// 视频播放完成之后播放图片
							if (compareUplayTime()) {
								videoIndex = 0;
								// uplaySet is rerun only when nothing is paused, because it stops
								// the player that a pause would resume.
								if(!isPause){
									uplaySet();
								}
								isReadCard = false;
								playPhoto();
							} else {
								uplayStart();
							}
					} else {
							videoIndex = 0;
							if (isOnlyPlayVideo) {
								// 如果单独只设置了播放视频
								if (compareUplayTime()) {
									onlyPlayVideo();
								} else {
									uplayStart();
								}
							} else {
								if (compareUplayTime()) {
									playVideo();
								} else {
									uplayStart();
								}
							}
					}
					
				}
			}).start();
			
	}


}
