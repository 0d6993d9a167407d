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
public class ReadCardInfoSecondActivity extends TouchActivity{

	public static MyVideoView myVideoView;
	private ArrayList<String> videoPaths = new ArrayList<String>();// 没有播放的视频
	private ArrayList<String> photoPaths = new ArrayList<String>();// 没有播放的图片
	private ArrayList<String> audioPaths = new ArrayList<String>();//没有播放的音乐
	public static MediaPlayer uplayMediaPlay;
	private MediaPlayer waitMediaPlay;
	private int photoIndex = 0;
	private int videoIndex = 0;
	private int audioIndex = 0;
	private int uplayIndex = 0;
	private int uplayModel = 0;// 播放U播类型 1、纯音乐
								// 2、文字+音乐
								// 3、图片+音乐
								// 4、音乐+文字+图片
	private AnimUtil animUtil;
	private boolean isWait = false; // 是否等待
	private boolean isUplay = false;// 已播放U播后，打开E卡
	private boolean isOnlyPlayVideo = false;
	private boolean iscancle = true;
	private boolean isInTime = false;//是否在播放内容时间段內
	public static boolean isPlayVideo = false;//正在播放视频
	public static boolean isPlayPhoto = false;//正在播放图片
	private boolean isPause = false;//暂停正在播放的音乐
	private boolean isReadCard = false;//正在读卡，图片播放线程等待
	
	private Integer intUplayWait = 1;
	
	private int i=0;
	private ConfigInfo info;//U播信息
	private Thread thread, uThread;// 图片、视频播放线程
	private Animation uplayAnim;
	private UplayThread uplayThread;
	private AudioManager mAudioManager;
	
	/**
	 * 判断当前时间是否在播放内容时间段内
	 */
	public boolean compareUplayTime() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		boolean isInTime = false;//是否在播放内容时间段內
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			String readBegin = uplayLists.get(uplayIndex).getBeginTime();
			// Everything up to the first space is dropped, leaving "HH:mm" to compare against the
			// current time of day; a parse failure leaves the result false.
			readBegin = readBegin
					.substring(readBegin.indexOf(" ") + 1);
			String readEnd = uplayLists.get(uplayIndex).getEndTime();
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
	
	private void uplayThreadSet() {
		iscancle = false;
		uplayThread = null;
	}
	
	/**
	 * u播时间段设置
	 */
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
					// The time is assumed to start at index 9 of the stored text; shorter or
					// unparsable entries throw and are skipped by the catch.
					Date mbegin = df.parse(uplayLists.get(i).getBeginTime().substring(9));
					System.out.println("U播时段mbegin "+uplayLists.get(i).getBeginTime().substring(9));
					Date mnow = df.parse(df.format(new Date()));
					System.out.println("U播时段mnow "+df.format(new Date()));
					Date mend = df.parse(uplayLists.get(i).getEndTime().substring(9));
					System.out.println("U播时段mend "+uplayLists.get(i).getEndTime().substring(9));
					// Both ends are inclusive, and the first matching entry wins because of the
					// break below.
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						System.out.println("U播时段，进来了吗？");
						uplayIndex = i;
						isInTime = true;
						if (uplayLists.get(i).getDisplayModel().equals("1")) {
							uplayModel = 1;
							System.out.println("U播时段，进来了吗？uplayModel："+uplayModel);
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
						
						//判断是否暂停，并且设置isPlayPhoto为false,停止播放
						if (!isPause) {
							stopPlay();
						}
						//是否预加载了音乐，如果有则不加载系统配置的音乐
						if (audioPaths == null || audioPaths.size() == 0) {
							loadUplayMusic(Integer.parseInt(uplayLists.get(i).getBackMusic()));//配置的音乐
						}
						isUplay = true;
						isWait = false;
						break;
					}
				} catch (Exception e) {
					continue;
				}
			}
			// With no matching window, any music or video still running is stopped.
			if (!isInTime) {
				stopPlay();
			}
		}
		
	}
	
	private void stopPlay() {
		// isPause and isPlayPhoto are only cleared when a player existed.
		if (uplayMediaPlay != null) {
			uplayMediaPlay.stop();
			uplayMediaPlay.release();
			uplayMediaPlay = null;
			isPause = false;
			isPlayPhoto = false;
		}
		if (myVideoView != null) {
			myVideoView.stopPlayback();
		}
	}

	/**
	 * 设置图片播放动画
	 */
	public void uphotoAnimSet() {
		if (info != null) {
			if (info.getUplayLists() != null && info.getUplayLists().size() > uplayIndex) {
				loadUplayAnim(Integer.parseInt(info.getUplayLists()
						.get(uplayIndex).getDisplayEffect()));
				if (uplayAnim != null) {
					animUtil.setAnim(uplayAnim);
				}
			}
		}
	}

	/**
	 * 动画（0-8），1为随机
	 * 
	 * @param count 动画编号
	 */
	private void loadUplayAnim(int count) {
		// Codes outside 0 to 8 leave the current animation unchanged; 0 cancels and clears it.
		switch (count) {
		case 0:
			if (uplayAnim != null) {
				uplayAnim.cancel();
				uplayAnim = null;
			}
			break;
		case 1:
			Random rand = new Random();
			boolean[] bool = new boolean[8 + 1];
			int randInt;
			// The array is new on every call, so this loop always runs once and picks 1 to 8;
			// drawing 1 recurses and rolls again, so the result always ends on 2 to 8.
			do {
				randInt = rand.nextInt(8) + 1;
			} while (bool[randInt]);

			bool[randInt] = true;
			System.out.println("uplay anim===="+randInt);
			loadUplayAnim(randInt);
			break;
		case 2:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.up_to_down);
			break;
		case 3:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.down_to_up);
			break;
		case 4:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.left_to_right);
			break;
		case 5:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.right_to_left);
			break;
		case 6:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.alpha);
			break;
		case 7:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale);
			break;
		case 8:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.rotate);
			break;
		}
	}

	/**
	 * 播放音乐
	 * 
	 * @param count 音乐编号
	 */
	private void loadUplayMusic(int count) {
		// 1、随机歌曲 2、radish.mp3
		// 3、myburro.mp3 4、rabbit.mp3
		// 5、duck.mp3 6、tiger.mp3
		switch (count) {
		case 0:
			if (uplayMediaPlay != null) {
				uplayMediaPlay.stop();
				uplayMediaPlay.release();
				uplayMediaPlay = null;
			}
			break;

		case 1:
			Random rand = new Random();
			boolean[] bool = new boolean[6 + 1];
			int randInt;
			// Same pattern as the animation roll: 1 to 6 is drawn, and drawing 1 rolls again until
			// a named track is chosen.
			do {
				randInt = rand.nextInt(6) + 1;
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
		}
	}

	private void initUplayMusic(String musicName) {
		File musicFile = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/AnkeMusic/" + musicName);
		// A missing local file is fetched by name before the player is created, and the track then
		// loops until it is stopped.
		if (musicFile == null || !musicFile.exists()) {
			musicFile = DownLoadFile.downMusic(musicName);
		}
		uplayMediaPlay = MediaPlayer.create(
				getApplicationContext(),
				Uri.fromFile(musicFile));
		uplayMediaPlay.setLooping(true);

	}

	/**
	 * 播放图片
	 */
	private void playPhoto() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each slide thread blocks here while a card is being read, and resumes only when
				// another thread notifies on intUplayWait after clearing isReadCard.
				synchronized (intUplayWait) {
					while (isReadCard) {
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							// Each slide stays for the configured seconds plus 3, so "5" gives
							// 8000 ms, the same as the default used when info is null.
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes())+3)*1000);
						} else {
							Thread.sleep(8000);
						}
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
							if (compareUplayTime()) {
								// Each step starts a fresh thread and lets the current one end, so
								// the slideshow is a chain of short threads rather than a loop.
								playPhoto();
							} else {
								uplayStart();
							}
						} else {
							// After the last photo, music is paused and playback switches to the
							// videos if there are any; otherwise the photos start again from the
							// first.
							if (videoPaths != null && videoPaths.size() > 0) {
								if (uplayMediaPlay != null) {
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
					// This branch only runs when photoIndex is already past the list, for example
					// when the list is empty.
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

	/**
	 * 只播放图片
	 */
	private void onlyPlayPhoto() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (intUplayWait) {
					while (isReadCard) {
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes())+3)*1000);
						} else {
							Thread.sleep(8000);
						}
						// Here the photos wrap to the first one and loop; with an empty list the
						// thread ends without scheduling another.
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
						} else {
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
	
	/**
	 * 播放音乐
	 */
	private void playMusic() {
		if (!isReadCard) {
			if (isPause) {
				uplayMediaPlay.start();
				isPause = false;
			}
			if (audioPaths != null && audioPaths.size() > 0) {
				// 播放预加载的音乐
				if (audioIndex >= audioPaths.size()) {
					audioIndex = 0;
				}
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				// A new track is only created when the current one has finished, so each preloaded
				// track plays to its end before audioIndex moves on.
				if (uplayMediaPlay== null || !uplayMediaPlay.isPlaying()) {
					uplayMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPaths.get(audioIndex)));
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
			} else {// 播放配置音乐
				if (!isPlayPhoto) {
					// The volume is a percentage scaled to the 0 to 15 range, so 60 gives 9.
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getBackMusicVolum()) * 15 / 100);
				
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
		}
		// The animation is refreshed even while a card is being read, when no music is touched.
		uphotoAnimSet();
	}
	
	/**
	 * u播音量设置，影响系统音量
	 * @param voice 音量
	 */
	private void setVoice(final int voice) {
		if (Integer.parseInt(info.getUplayLists()
				.get(uplayIndex).getBackMusicVolum()) <= 80) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,0);
		}
	}
	
	/**
	 * 播放视频
	 */
	private void playVideo() {
		uThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (info != null) {
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum()) * 15 / 100);
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					// Message 11 hands the actual video start to the handler; with no videos,
					// playback falls back to photos and clears isReadCard so they are not blocked.
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				} else {
					if (photoPaths != null && photoPaths.size() > 0) {
						if (compareUplayTime()) {
							isReadCard = false;
							playPhoto();
						} else {
							uplayStart();
						}
					}
				}
			}
		});
		uThread.start();
	}
	
	/**
	 * 只播放视频
	 */
	private void onlyPlayVideo() {
		uThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (info != null) {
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
	
	
	/**
	 * 检测是否为最后一个文件
	 */
	public boolean isLastFile(int index, int count) {
		// An index equal to count already counts as past the end, since valid indexes run from 0
		// to count - 1.
		return index >= count;
	}
	
	/**
	 * 下一个视频
	 */
	private void nextVideo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The index is advanced before the check, so the video just played is never
				// repeated.
				videoIndex++;
				if (videoPaths.size() > 0
						&& !isLastFile(videoIndex, videoPaths.size())) {
					if (isOnlyPlayVideo) {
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
				} else {
					// Outside video-only mode, finishing the last video switches to the photos
					// when there are any; otherwise the videos wrap to the first one.
					if (!isOnlyPlayVideo && photoPaths.size() > 0 && 
							isLastFile(videoIndex, videoPaths.size())) {
						if (compareUplayTime()) {
							videoIndex = 0;
							if (!isPause) {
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
			}
		}).start();
	}
	
	
}
