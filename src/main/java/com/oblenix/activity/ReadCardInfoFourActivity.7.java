package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.domain.Ads;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.ReadList;
import com.oblenix.domain.TerminalAD;
import com.oblenix.domain.TerminalADShowRecord;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.DataConstants;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.NetWorkUtil;
import com.oblenix.view.CameraSurfacePreview;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {
	private static Context context;
	/**
	 * Minute precision; used for the time of ad show records.
	 */
	private static SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static CameraSurfacePreview mCameraSurPreview = null;
	public static int cameraViewFlag = -1;

	private String Code ;
	private String ClsAliases ;
	private String birthday ;
	private String personType ;
	private ConfigInfo info;
	
	private static LinearLayout preview;
	
	private SinglePageService pageService;
	private String dateStamp = "";
	
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	private LinearLayout floatLayout;
	public static LinearLayout noUploadRecordLayout;
	public static TextView noUploadRecord;
	private TextView dateTV;
	private TextView timeTV;
	private LinearLayout timeLayout;
	
    // 语音控制字符串块
	private byte[] a;
	private byte[] c;
	private byte[] d;
	private byte[] cc;
	

	/*****************************日志标签****************************/
	private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();
	/*****************************待机广告列表****************************/
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	/*****************************线程池****************************/
	private ScheduledExecutorService executorService;
	private boolean iscancle = true;
	/*****************************语音播报****************************/
	String temp2;
	public static MediaPlayer uplayMediaPlay;
	private MediaPlayer waitMediaPlay;
	
	private CheckRecordsService checkRecordsService;
	private TerminalADService adService;
	private TerminalADShowRecordService adRecordService;
	
	private TimeThread timeThread; // 显示时间的线程
	private PersonInfoThread personInfoThread;
	private UplayThread uplayThread;
	private Thread thread;

	public void saveCardRecord(String timeStamp, String cardNo, String name, String fileName, String depart) {
		// Drops the seconds, e.g. "08:15:42" becomes "08:15", so one minute's window can be
		// queried. timeStamp must contain a colon, or substring gets an end index of -1 and
		// throws.
		String noSecond = timeStamp.substring(0, timeStamp.lastIndexOf(":"));
		// A record is saved only if this card has none in the same minute, so repeated swipes
		// within a minute store one record.
		if(checkRecordsService.selectTime(cardNo, noSecond + ":00", noSecond + ":59") == 0 ) {
			CheckRecrds checkRecrds = new CheckRecrds(0, cardNo, timeStamp, name, fileName, depart, "0", "1");
			checkRecordsService.save(checkRecrds);
		}
	}
	
	public void oldPartitionCode() {
		System.out.println("旧分区报读机器");
		try {
			// Codes 1-4 set one bit of a[0], 5-8 one bit of c[0], and 9-12 one bit of d[1]. Each
			// code replaces the byte rather than adding to it. a, c and d must be allocated before
			// this runs.
			if(Integer.parseInt(Code) == 1) {
				a[0] = 0X01;
			}else if(Integer.parseInt(Code) == 2) {
				a[0] = 0X02;
			}else if(Integer.parseInt(Code) == 3) {
				a[0] = 0X04;
			}else if(Integer.parseInt(Code) == 4) {
				a[0] = 0X08;
			}else if(Integer.parseInt(Code) == 5) {
				c[0] = 0X10;
			}else if(Integer.parseInt(Code) == 6) {
				c[0] = 0X20;
			}else if(Integer.parseInt(Code) == 7) {
				c[0] = 0X40;
			}else if(Integer.parseInt(Code) == 8) {
				// -128 is the signed byte form of 0x80, the top bit.
				c[0] = -128;
			}else if(Integer.parseInt(Code) == 9) {
				d[1] = 0X01;
			}else if(Integer.parseInt(Code) == 10) {
				d[1] = 0X02;
			}else if(Integer.parseInt(Code) == 11) {
				d[1] = 0X04;
			}else if(Integer.parseInt(Code) == 12) {
				d[1] = 0X08;
			}else {
				Log.i("ReadCardInfoActivity", "无分区指令");
			}
			if(Integer.parseInt(Code) >= 1 && Integer.parseInt(Code) <= 4) {
				TaskService.mOutputStream.write(a);
			}else if(Integer.parseInt(Code) >= 5 && Integer.parseInt(Code) <= 8) {
				TaskService.mOutputStream.write(c);
			}else if(Integer.parseInt(Code) >= 9 && Integer.parseInt(Code) <= 12) {
				TaskService.mOutputStream.write(d);
			}else {
				Log.i("ReadCardInfoActivity", "无分区指令");
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * 将十进制转换为十六进制
     * @param integer
     * @return
     */
    public String encodeHex(int integer) {
    	StringBuffer buf = new StringBuffer(2);
    	// Only the low byte counts: 10 gives "0a", 255 gives "ff", 256 gives "00" and -1 gives
    	// "ff". Digits are lowercase.
    	if (((integer) & 0xff) < 0x10)
    		buf.append("0");
    	buf.append(Long.toString((integer) & 0xff, 16));
    	return buf.toString();
    }
    
	/*****************************广告控件初始化****************************/
    private ImageView readCardAD;
    
    public void initAdView() {
    	readCardAD = (ImageView)findViewById(R.id.readCardAD);
    	adService = new TerminalADService(this);
        adRecordService = new TerminalADShowRecordService(this);
    }	
    
    private String amADUrl = "";		// 上午广告链接
	private String pmADUrl = "";		// 下午广告链接
    
    public void readCardAdData() {
    	// After both lookups this holds the afternoon ad if one exists, otherwise the morning ad,
    	// and it stays null when both lists are empty.
    	TerminalAD terminalAD = null;
    	if(adService.getADs(1).size() > 0) {
    		terminalAD = (TerminalAD) adService.getADs(1).get(0);
    		amADUrl = terminalAD.getUrl();
    	} else {
    		amADUrl = "";
    	}
    	if(adService.getADs(2).size() > 0) {
    		terminalAD = (TerminalAD) adService.getADs(2).get(0);
    		pmADUrl = terminalAD.getUrl();
    	} else {
    		pmADUrl = "";
    	}
    	System.out.println("上午广告：" + amADUrl);
    	System.out.println("下午广告：" + pmADUrl);
    	System.out.println("当前时间：" + new SimpleDateFormat("HH").format(new Date()).toString());
		// Hours 00-11 show the morning ad and 12-23 the afternoon ad.
		if(Integer.parseInt(new SimpleDateFormat("HH").format(new Date()).toString()) < 12) {
			System.out.println("显示上午广告");
			if(amADUrl != null && amADUrl.length() > 0) {
				readCardAD.setVisibility(View.VISIBLE);
				MyApplication.displayPictureImage(readCardAD, amADUrl);
				adShowType = "1"; //上午广告
				// Periods 1 and 3 record a morning showing once per day, checked by flag 0 in
				// today's records.
				if(Integer.parseInt(terminalAD.getPeriod()) == 1 || Integer.parseInt(terminalAD.getPeriod()) == 3) {
					if(adRecordService.find(terminalAD.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0).size() == 0) {
						System.out.println("添加上午广告记录");
						TerminalADShowRecord record = new TerminalADShowRecord(
							0, terminalAD.getGuid(), sdf.format(new Date()), adShowType, "2", 0);
						adRecordService.insert(record);
					}
				}	
			} else {
				readCardAD.setVisibility(View.GONE);
			}
		} else {
			System.out.println("显示下午广告");
			if(pmADUrl != null && pmADUrl.length() > 0) {
				readCardAD.setVisibility(View.VISIBLE);
				MyApplication.displayPictureImage(readCardAD, pmADUrl);
				adShowType = "2"; //下午广告
				System.out.println("下午广告：" + terminalAD.getPeriod());
				// Period 2 checks flag 0 and period 3 checks flag 1, so an ad showing in both
				// halves is recorded at most once in each half per day. A non-numeric period
				// throws.
				if((Integer.parseInt(terminalAD.getPeriod()) == 2 && 
						adRecordService.find(terminalAD.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0).size() == 0) ||
					(Integer.parseInt(terminalAD.getPeriod()) == 3 && 
						adRecordService.find(terminalAD.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 1).size() == 0)) 
				{									
					System.out.println("添加下午广告记录");
					TerminalADShowRecord record = new TerminalADShowRecord(
						0, terminalAD.getGuid(), sdf.format(new Date()), adShowType, "2", 0);
					adRecordService.insert(record);
				}
			} else {
				readCardAD.setVisibility(View.GONE);
			}
		}
    }
    
    private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
    private String adShowType = "";
    
    private boolean isSchoolAD = false;
    private int timeFlag = 0;
    /**
     * Reaching 180000 ms (three minutes) ends business ads in favour of school ads.
     */
    private int i = 0;	// 商业待机广告已播放的毫秒数
    public void showStandByBusinessAD() {
    	// HHmm read as a number, e.g. 07:45 becomes 745. Both peak windows include their end
    	// minutes.
    	int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()).toString());
    	if(time >= 730 && time <= 830) {
    		System.out.println("早高峰");
    		standADs = adService.getStandADs(1);
    		adShowType = "1";	//上午
    	} else if(time >= 1600 && time <= 1730) {
    		System.out.println("晚高峰");
    		standADs = adService.getStandADs(2);
    		adShowType = "2";	//下午
    	} else {
    		System.out.println("其他");
    		standADs = adService.getStandADs(3);
    		adShowType = "3";	//上午下午
    	}
    	System.out.println("商业待机广告数量：" + standADs.size());
    	// Business ads run only while under 180000 ms (three minutes) have played, no school ad is
    	// active and timeFlag is still 0. Otherwise the school ads take over.
    	if(standADs.size() > 0 && this.i < 180000 && !isSchoolAD && timeFlag == 0) {
    		System.out.println("商业待机广告进来了吗==哎呀");
    		System.out.println("商业待机广告进来了吗" + standADs.get(0).getUrl());
    		timeFlag = 0;
    		System.out.println("商业待机广告我的i==========" + this.i);
    		// The timer and display threads are created once and only woken on later calls, so
    		// repeated calls do not add threads.
    		if(businessTask == null) {
    			businessTask = new ThreeMinutesTask();
    			businessTask.start();
    		} else {
    			businessTask.notifythis();
    		}
			if(businessADThread != null) {
				businessADThread.notifythis();
			} else {
				businessADThread = new ShowBusinessThread();
				executorThread.execute(businessADThread);
			}
			if(waitMediaPlay != null && waitMediaPlay.isPlaying()) {
				waitMediaPlay.stop();
			}
    	} else {
    		System.out.println("幼儿园待机广告进来了吗==哎呀");
    		schoolADImgsData();
    		// Setting this keeps later calls in the school branch, because the business branch
    		// needs timeFlag 0.
    		timeFlag = 1;
			if(adslist.size() > 0) {
				System.out.println("播放幼儿园待机");
				isSchoolCancle = true;
				System.out.println("幼儿园待机广告=====j:" + j);
				if(schoolTask == null) {
					schoolTask = new ThreeMinutesSecondTask();
					schoolTask.start();
				} else {
					schoolTask.notifythis();
				}
				if(schoolADThread != null) {
					schoolADThread.notifythis();
					System.out.println("第几次=============唤醒学校待机广告");
				} else {
					System.out.println("第几次=============实例化学校待机广告");
					schoolADThread = new ShowSchoolADThread();
					executorThread.execute(schoolADThread);
				}
				if (info != null) {
					waitingMusicSet();
				}
			} else {
				if(waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
				}
				isSchoolCancle = false;
				isSchoolAD = false;
				isBusinessAD = true;
				// With no school ads, the picture index resets and message 102 hands control back
				// to business ads, if there are any.
				j = 0;
				if(standADs.size() > 0) myHandler.sendEmptyMessage(102);
			}
			// 如果有网络就发送上传广告记录的广播
			if(NetWorkUtil.isNetworkAvailable(context)) {
				sendBroadcast(new Intent("action_uploadADRecord"));
			} else {
				Log.i(TAG, "网络无连接==不发送上传广告记录的广播");
			}
    	}
    }
    
    private ShowBusinessThread businessADThread;
	private ThreeMinutesTask businessTask = null;		// 商业待机广告三分钟的线程
    
    private ThreeMinutesSecondTask schoolTask = null;		// 幼儿园待机广告的线程
    
    public class ChangeADsThread extends Thread {
		@Override
		public void run() {
			try {
				// Waits two seconds before asking the handler to switch ads with message 102.
				Thread.sleep(1000 * 2);
				myHandler.sendEmptyMessage(102);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The thread was built without a Runnable, so this call does nothing.
			super.run();
		}
    }
    
    private boolean isBusinessAD = true; //是否显示商业待机广告
    private boolean isSchoolCancle = true;	// 幼儿园是否继续待机广告，初始为true；不需要时就为false
    private int j = 0;	// 第j张图片
    public void schoolADImgsData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        ImageLoaderWithCache.releaseImage();
        // The image cache is released and message 15 is posted before the new list loads.
        handler.sendEmptyMessage(15);
        /*待机广告*/
        AdsService adsService = new AdsService(getApplicationContext());
        List<Ads> list = adsService.findTypeSuper("1", df.format(new Date()));
        // 超级管理员的待机广告为空时依次向下一级查找
        adslist.clear();
        // The first non-empty level wins, in this order: super, agency, institution, school, then
        // untopped.
        if(list.size() == 0) { 
        	list = adsService.findTypeAgency("1", df.format(new Date()));
        	if(list.size() == 0) { 
        		list = adsService.findTypeInstitution("1", df.format(new Date()));
        		if(list.size() == 0) {
        			list = adsService.findTypeSchool("1", df.format(new Date()));
        			if(list.size() == 0) {
        				list = adsService.findTypeNoTop("1", df.format(new Date()));
        			}
        		}
        	}
        }
        System.out.println("list size====" + list.size());
        if(null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
            	HashMap<String, String> map = new HashMap<String, String>();
            	map.put("filepath", list.get(i).getFile());
            	map.put("needtimes", list.get(i).getNeedtimes());
            	map.put("name", list.get(i).getName());
            	adslist.add(map);
            }
        }
    }
    
    private ShowSchoolADThread schoolADThread;
	private ExecutorService terminalExecutorService;
	
	@Override
	protected void onPause() {
		super.onPause();
		DataConstants.activityState = 0;
		Log.i(TAG, "onPause");
		// The preview view is static and is detached on each pause.
		preview.removeView(mCameraSurPreview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		ReadCardInfoFourActivity.cameraViewFlag = 0;
		pageService.closeDB();
		adRecordService.closeDB();
		unRegBroadcastReceiver();
		if(waitMediaPlay != null) {
			waitMediaPlay.stop();
			waitMediaPlay.release();
			waitMediaPlay = null;
		}
		if(ReadCardInfoFourActivity.uplayMediaPlay != null) {
			ReadCardInfoFourActivity.uplayMediaPlay.stop();
			ReadCardInfoFourActivity.uplayMediaPlay.release();
			ReadCardInfoFourActivity.uplayMediaPlay = null;
		}
		if(mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		iscancle = false;
		if(thread != null) {
			thread.interrupt();
		}
		if(uplayThread != null) uplayThread.interrupt();
		handler.removeCallbacks(businessADThread);
		handler.removeCallbacks(personInfoThread);
		handler.removeCallbacks(schoolADThread);
		handler.removeCallbacks(timeThread);
		handler.removeCallbacks(uplayThread);
		handler.removeCallbacks(businessTask);
		handler.removeCallbacks(schoolTask);
		// Everything above must run first, because killProcess below ends the whole app process,
		// services included.
		System.gc();
		stopService();
		if(mCameraSurPreview != null) mCameraSurPreview.destoryCamera();
		ImageLoaderWithCache.releaseImage();
		if(executorService != null) {
			executorService.shutdown();
		}
		if(executorThread != null) {
			executorThread.shutdown();
		}
		if(terminalExecutorService != null) {
			terminalExecutorService.shutdown();
		}
		// Nothing after this line runs. Static fields such as cameraViewFlag and uplayMediaPlay
		// start fresh in the next process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	//读取广告文件的线程池
    private ExecutorService executorThread;
    
	private boolean isSpeekTime = false;
	private class AcceptThread  extends Thread
	{
		String Code;
		String ClsAliases;
		String Rmk;
		public AcceptThread(String Code, String ClsAliases, String Rmk){
			this.Code = Code;
			this.ClsAliases = ClsAliases;
			this.Rmk = Rmk;
		}
		public void run()
		{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			// The parts are not zero-padded, e.g. 8:05:03 becomes "8:5:3".
			String nowTime = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":"
					+ String.valueOf(cal.get(Calendar.MINUTE)) + ":"
					+ String.valueOf(cal.get(Calendar.SECOND));
			// Calendar.MONTH counts from zero, hence the +1. The result is unpadded "M/d", e.g.
			// "3/7", and birthday must use the same form to match.
			dateStamp = String.valueOf(cal.get(Calendar.MONTH) + 1) + "/"
					+ String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			ArrayList<ReadList> readLists1= info.getReadList();
			isSpeekTime = false;
			temp2 = null;
			if(dateStamp.equals(birthday)) {
				for(ReadList readItem : readLists1) {
					// On a birthday, personType "1" uses read type 3 and everyone else uses read
					// type 4. Only the first item that sets isSpeekTime is spoken.
					if(personType.equals("1")) {
						if(readItem.getReadType().equals("3")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(temp2,Code,cc);
								return;
							}
						}
					}else {
						if(readItem.getReadType().equals("4")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(temp2,Code,cc);
								return;
							}
						}
					}
				}
			}else {
				// On other days message 17 is posted first. Read type 1 serves personType "1" and
				// read type 2 everyone else, and the first match is spoken.
				handler.sendEmptyMessage(17);
				isSpeekTime = false;
				temp2 = null;
				for(ReadList readItem : readLists1) {
					if("1".equals(personType)) {
						if(readItem.getReadType().equals("1")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(temp2,Code,cc);
								break;
							}
						}
					}else {
						if(readItem.getReadType().equals("2")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(temp2,Code,cc);
								break;
							}
						}
					}
				}
			}
		}
	}
//	=================创建浮动窗口========
	private void createFloatView() {
		wmParams = new LayoutParams();
		mWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// TYPE_PHONE places the clock overlay above other apps, so the app needs overlay
		// permission.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format =  PixelFormat.RGBA_8888;
		// Touches outside the overlay pass through, and key focus stays with the activity.
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mFloatLayout = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.float_layout, null);
		floatLayout = (LinearLayout)mFloatLayout.findViewById(R.id.floatLayout);
		dateTV = (TextView)mFloatLayout.findViewById(R.id.dateTV);
		timeTV = (TextView)mFloatLayout.findViewById(R.id.timeTV);
		timeLayout = (LinearLayout)mFloatLayout.findViewById(R.id.timeLayout);
		noUploadRecordLayout = (LinearLayout)mFloatLayout.findViewById(R.id.noUploadRecordLayout);
		noUploadRecord = (TextView)mFloatLayout.findViewById(R.id.noUploadRecord);
		// onDestroy removes this view again. It is only added here, so calling this twice would
		// add a second overlay.
		mWindowManager.addView(mFloatLayout, wmParams);
	}
}
