package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.UplayList;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.util.AnimUtil;
import com.oblenix.view.MyImageView;
import com.oblenix.view.MyVideoView;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity
{

	public static MyImageView standbyImgview;

	public static MyVideoView myVideoView;

	private AudioManager mAudioManager;

	public static MediaPlayer uplayMediaPlay;

	private Animation uplayAnim;

	private MediaPlayer waitMediaPlay;

	/** U播视频、图片、音频文件地址 */
	private ArrayList<String> videoPaths = new ArrayList<String>(), photoPaths = new ArrayList<String>(),
			audioPaths = new ArrayList<String>();

	/** 动画工具类 */
	private AnimUtil animUtil;

	/** U播图片索引 */
	private int photoIndex = 0;

	/** U播视频索引 */
	private int videoIndex = 0;

	/** U播音乐索引 */
	private int audioIndex = 0;

	/** U播时间段索引 */
	private int uplayIndex = 0;

	/** U播显示模式 */
	private int uplayModel = 0;

	/** 线程池 */
	private ScheduledExecutorService executorService;

	/** 时间+日期线程 */
	private TimeThread timeThread;

	private TextView hourTxt;

	private TextView minusTxt;

	private TextView dateTxt;

	/** 是否等待进行U播 */
	private boolean isWait = false;

	/** 是否在播放视频 */
	public static boolean isPlayVideo = false;

	/** 是否在播放图片 */
	public static boolean isPlayPhoto = false;

	/** 是否继续U播 */
	private boolean isUplay = false;

	/** 是否去掉U播线程 */
	private boolean iscancle = true;

	/** 当前是否处于U播时间段 */
	private boolean isInTime = false;

	private boolean isPause = false;

	/** 系统配置 */
	private ConfigInfo info;

	private boolean isReadCard = false;

	private Integer intUplayWait = 1;

	private int i = 0;

	/** U播线程 */
	private UplayThread uplayThread;

	/** U播图片线程 */
	private Thread thread;

	private Thread uThread;

	private class TimeThread extends Thread
	{
		@Override
		public void run()
		{
			handler.sendEmptyMessage(7);
		}
	}

	private void uplayModel()
	{

		System.out.println("视频数据==========" + videoPaths.size());
		// Video takes priority over photos. The waiting-music player is released before video
		// starts so the two do not overlap.
		if (videoPaths != null && videoPaths.size() > 0)
		{
			handler.sendEmptyMessage(21);
			if (waitMediaPlay != null && waitMediaPlay.isPlaying())
			{
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			playVideo();
		}
		else
		{
			if (photoPaths != null && photoPaths.size() > 0)
			{
				handler.sendEmptyMessage(21);
				isReadCard = false;
				playPhoto();
			}
		}
	}

	private void initWeather()
	{
		hourTxt = (TextView) findViewById(R.id.hourTxt);
		minusTxt = (TextView) findViewById(R.id.minusTxt);
		dateTxt = (TextView) findViewById(R.id.dateTex);
		timeThread = new TimeThread();
		executorService = Executors.newScheduledThreadPool(3);
	}

	private void initStandByView()
	{
		standbyImgview = (MyImageView) findViewById(R.id.standbyImage);
	}

	private void doShow()
	{
		showStandByBusinessAD();
	}

	/**
	 * 比较当前时间与U播各个时间段
	 * 
	 * @return
	 */
	public boolean compareUplayTime()
	{
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
		String nowTime = df.format(new Date());

		boolean isInTime = false;
		if (info != null)
		{
			ArrayList<UplayList> uplayLists = info.getUplayLists();

			// Only the part after the first space is kept; with no space, indexOf gives -1 and the
			// whole string is used. Both ends are inclusive and only HH:mm is compared, so a
			// period whose begin is later than its end (past midnight) never matches. A parse
			// failure leaves the result false.
			String readBegin = uplayLists.get(uplayIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = uplayLists.get(uplayIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);

			try
			{
				Date mbegin = df.parse(readBegin);
				Date mnow = df.parse(nowTime);
				Date mend = df.parse(readEnd);

				if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime())
				{
					isInTime = true;
				}
			}
			catch (Exception e)
			{

			}
		}
		return isInTime;
	}

	private void uplayThreadSet()
	{
		iscancle = false;
		uplayThread = null;
	}

	public void uplaySet()
	{
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		if (info != null)
		{
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			int size = uplayLists.size();
			// 置零
			uplayIndex = 0;
			uplayModel = 0;
			isInTime = false;
			// The first period containing the current minute wins and the method returns at once,
			// so overlapping later periods are never used.
			for (int i = 0; i < size; i++)
			{
				try
				{
					// Each entry's times are read from a fixed offset of 9 characters. A shorter
					// string or a parse error throws, and the empty catch skips that entry.
					Date mbegin = df.parse(uplayLists.get(i).getBeginTime().substring(9));
					System.out.println("U播时段mbegin " + uplayLists.get(i).getBeginTime().substring(9));
					Date mnow = df.parse(df.format(new Date()));
					System.out.println("U播时段mnow " + df.format(new Date()));
					Date mend = df.parse(uplayLists.get(i).getEndTime().substring(9));
					System.out.println("U播时段mend " + uplayLists.get(i).getEndTime().substring(9));

					if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime())
					{
						System.out.println("U播时段，进来了吗？");
						uplayIndex = i;
						isInTime = true;
						if (uplayLists.get(i).getDisplayModel().equals("1"))
						{
							uplayModel = 1;
							System.out.println("U播时段，进来了吗？uplayModel：" + uplayModel);
						}
						if (uplayLists.get(i).getDisplayModel().equals("2"))
						{
							uplayModel = 2;
						}
						if (uplayLists.get(i).getDisplayModel().equals("3"))
						{
							uplayModel = 3;
						}
						if (uplayLists.get(i).getDisplayModel().equals("4"))
						{
							uplayModel = 4;
						}
						if (!isPause)
						{
							stopPlay();
						}

						if (audioPaths == null || audioPaths.size() == 0)
						{
							// If BackMusic does not parse, the exception reaches the catch after
							// isInTime is already true, so the loop goes on to later entries and
							// the stopPlay below is not reached.
							loadUplayMusic(Integer.parseInt(uplayLists.get(i).getBackMusic()));
						}
						isUplay = true;
						isWait = false;

						return;
					}
				}
				catch (Exception e)
				{
				}
			}
			// Outside every period any running music and video are stopped.
			if (!isInTime)
			{
				stopPlay();
			}
		}
	}

	private void stopPlay()
	{
		if (uplayMediaPlay != null)
		{
			uplayMediaPlay.stop();
			uplayMediaPlay.release();
			uplayMediaPlay = null;
			isPause = false;
			isPlayPhoto = false;
		}
		if (myVideoView != null)
		{
			myVideoView.stopPlayback();
		}
	}

	/**
	 * U播图片动画设置
	 */
	public void uphotoAnimSet()
	{
		// The index is checked against the list size because uplayIndex keeps its old value when
		// uplaySet finds no period.
		if (info != null && info.getUplayLists() != null && info.getUplayLists().size() > uplayIndex)
		{
			// 加载U播动画
			loadUplayAnim(Integer.parseInt(info.getUplayLists().get(uplayIndex).getDisplayEffect()));

			// 如果改变图片显示效果为无，直接完成
			if (uplayAnim != null)
			{
				animUtil.setAnim(uplayAnim);
			}
		}
	}

	/**
	 * 加载U播图片切换动画
	 * 
	 * @param anim
	 */
	private void loadUplayAnim(int anim)
	{
		switch (anim)
		{
		// Effect 0 clears the animation, so uphotoAnimSet skips setAnim.
		case 0:
			if (uplayAnim != null)
			{
				uplayAnim.cancel();
				uplayAnim = null;
			}
			break;
		case 1:
			// A new flag array is made on each call, so the loop always exits after one draw.
			// nextInt(8)+1 gives 1..8: values 2..8 load an animation and 1 draws again through
			// recursion.
			int count = 8;
			Random rand = new Random();
			boolean[] bool = new boolean[count + 1];

			int uRandInt;

			do
			{
				uRandInt = rand.nextInt(count) + 1;
			}
			while (bool[uRandInt]);

			bool[uRandInt] = true;

			System.out.println("uplay anim====" + uRandInt);
			loadUplayAnim(uRandInt);
			break;
		case 2:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_to_down);
			break;
		case 3:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_up);
			break;
		case 4:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
			break;
		case 5:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
			break;
		case 6:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
			break;
		case 7:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
			break;
		case 8:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
			break;
		default:
			break;
		}
	}

	/**
	 * 得到U播背景音乐
	 * 
	 * @param background
	 */
	private void loadUplayMusic(int background)
	{
		switch (background)
		{
		case 0:
			if (uplayMediaPlay != null)
			{
				uplayMediaPlay.stop();
				uplayMediaPlay.release();
				uplayMediaPlay = null;
			}
			break;
		case 1:
			// Same draw as the animation picker with 1..6: values 2..6 pick a bundled track and 1
			// draws again.
			int count = 6;
			Random rand = new Random();
			boolean[] bool = new boolean[count + 1];

			int uRandInt;

			do
			{
				uRandInt = rand.nextInt(count) + 1;
			}
			while (bool[uRandInt]);

			bool[uRandInt] = true;

			loadUplayMusic(uRandInt);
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
	 * 初始化U播音乐
	 * 
	 * @param musicName
	 */
	private void initUplayMusic(String musicName)
	{
		// The track is looked for under AnkeMusic on external storage and fetched by DownLoadFile
		// only when that file does not exist.
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnkeMusic/" + musicName);
		if (musicFile == null || !musicFile.exists())
		{
			musicFile = DownLoadFile.downMusic(musicName);
		}
		uplayMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.fromFile(musicFile));
		// Background music loops until stopPlay or case 0 releases it.
		uplayMediaPlay.setLooping(true);
	}

	/**
	 * 开始播放图片
	 */
	private void playPhoto()
	{

		thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Photo threads block here while a card is being read. wait releases the monitor,
				// and the loop re-checks isReadCard after every wake-up.
				synchronized (intUplayWait)
				{
					while (isReadCard)
					{
						try
						{
							intUplayWait.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (photoIndex < photoPaths.size())
				{
					playMusic();
					handler.sendEmptyMessage(12);
					try
					{
						if (info != null)
						{
							// Each photo stays for DisplayTimes plus 3 seconds, e.g. "5" gives
							// 8000 ms, the same as the fallback when no config is loaded.
							Thread.sleep((Integer.parseInt(info.getUplayLists().get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						}
						else
						{
							Thread.sleep(8000);
						}

						if (photoIndex < photoPaths.size() - 1)
						{
							photoIndex++;
							if (compareUplayTime())
							{
								// Every photo starts a new thread. The chain continues only while
								// the current period still matches, and otherwise hands back to
								// uplayStart.
								playPhoto();
							}
							else
							{
								uplayStart();
							}
						}
						else
						{
							if (videoPaths != null && videoPaths.size() > 0)
							{
								if (uplayMediaPlay != null)
								{
									// Music is paused with isPause set, so the next playMusic
									// resumes it instead of starting over.
									isPause = true;
									uplayMediaPlay.pause();
								}

								photoIndex = 0;
								videoIndex = 0;

								isPlayPhoto = false;

								if (compareUplayTime())
								{
									playVideo();
								}
								else
								{
									uplayStart();
								}
							}
							else
							{
								photoIndex = 0;
								isPlayPhoto = false;
								if (compareUplayTime())
								{
									playPhoto();

								}
								else
								{
									uplayStart();
								}
							}
						}
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// An index past the end, e.g. after the list shrank, stops the music and moves
					// on to video.
					if (uplayMediaPlay != null && uplayMediaPlay.isPlaying())
					{
						uplayMediaPlay.stop();
					}
					photoIndex = 0;
					isPlayPhoto = false;
					if (compareUplayTime())
					{
						playVideo();
					}
					else
					{
						uplayStart();
					}
				}
			}
		});
		thread.start();
	}

	private void onlyPlayPhoto()
	{

		thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				synchronized (intUplayWait)
				{
					while (isReadCard)
					{
						try
						{
							intUplayWait.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (photoIndex < photoPaths.size())
				{
					playMusic();
					handler.sendEmptyMessage(12);
					try
					{
						if (info != null)
						{
							Thread.sleep((Integer.parseInt(info.getUplayLists().get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						}
						else
						{
							Thread.sleep(8000);
						}

						if (photoIndex < photoPaths.size() - 1)
						{
							photoIndex++;
						}
						else
						{

							// This variant wraps back to the first photo and never switches to
							// video.
							photoIndex = 0;
							isPlayPhoto = false;

						}
						if (compareUplayTime())
						{
							onlyPlayPhoto();
						}
						else
						{
							uplayStart();
						}

					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * U播放音乐
	 */
	private void playMusic()
	{
		// No music is started while a card is read, but the photo animation is still applied.
		if (!isReadCard)
		{
			if (isPause)
			{
				uplayMediaPlay.start();
				isPause = false;
			}
			if (audioPaths != null && audioPaths.size() > 0)
			{
				// Custom audio files repeat in a cycle once the index passes the end.
				if (audioIndex >= audioPaths.size())
				{
					audioIndex = 0;
				}
				if (waitMediaPlay != null && waitMediaPlay.isPlaying())
				{
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				if (uplayMediaPlay == null || !uplayMediaPlay.isPlaying())
				{
					uplayMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPaths.get(audioIndex)));
					audioIndex++;
					try
					{
						uplayMediaPlay.stop();
						uplayMediaPlay.prepare();
						uplayMediaPlay.start();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				if (!isPlayPhoto)
				{
					// The volume percentage is scaled to 15 steps with integer division, e.g. 60
					// gives 60*15/100 = 9.
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getBackMusicVolum()) * 15 / 100);
					if (waitMediaPlay != null && waitMediaPlay.isPlaying())
					{
						waitMediaPlay.stop();
						waitMediaPlay.release();
						waitMediaPlay = null;
					}
					try
					{
						if (uplayMediaPlay != null)
						{
							uplayMediaPlay.stop();
							uplayMediaPlay.prepare();
							uplayMediaPlay.start();
						}
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		uphotoAnimSet();
	}

	/**
	 * 设置音量
	 * 
	 * 背景音乐音量不超过80时，setStreamVolume直接设置
	 * 
	 * 超过80时，音量调高一级
	 * 
	 * @param voice
	 */
	private void setVoice(int voice)
	{

		if (Integer.parseInt(info.getUplayLists().get(uplayIndex).getBackMusicVolum()) <= 80)
		{
			mAudioManager.setStreamVolume(3, voice, 8);
		}
		else
		{
			mAudioManager.adjustStreamVolume(3, 1, 0);
		}
	}

	/**
	 * 开始播放视频
	 */
	private void playVideo()
	{

		uThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (info != null)
				{
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getMovieVolum()) * 15 / 100);
				}

				if (videoPaths != null && videoPaths.size() > 0)
				{
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				}
				else
				{
					if (photoPaths != null && photoPaths.size() > 0)
					{
						if (compareUplayTime())
						{
							isReadCard = false;
							playPhoto();
						}
						else
						{
							uplayStart();
						}
					}
				}
			}
		});
		uThread.start();
	}

	private void onlyPlayVideo()
	{

		uThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (info != null)
				{
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getMovieVolum()) * 15 / 100);
				}

				if (videoPaths != null && videoPaths.size() > 0)
				{
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				}
			}
		});
		uThread.start();

	}

	/**
	 * 是否最后一个文件
	 * 
	 * @param index
	 * @param size
	 * @return boolean
	 */
	public boolean isLastFile(int index, int size)
	{
		// True once index has reached or passed size, so an index equal to size already counts as
		// past the last file.
		return index >= size ? true : false;
	}
}
