package com.oblenix.activity;

import android.annotation.SuppressLint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity{

	public static boolean isShared = false;
	public static boolean isPlay = false;

	private boolean isPlayImg = true;
	private int currAdsIndex = 0;
	private List<HashMap<String,String>> adslist = new ArrayList<HashMap<String,String>>();


	private Thread thread;


	private UplayThread uplayThread;  //播放线程
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private int photoIndex = 0;
	private int videoIndex = 0;
	private int uplayModel = 0;
	private boolean isOnlyPlayVideo = false;
	public class UplayThread extends Thread
	{

		@Override
		public void run() {
			while(iscancle){
				if(isShared){
					// Both indices reset on every check, so playback starts again from the first
					// item.
					videoIndex = 0;
					photoIndex = 0;
					if(videoPaths.size()>0 || photoPaths.size()>0){
						if(thread!=null){
							thread.interrupt();
						}
						uplaySet();
						if(uplayModel==1){    //视频+图片的播放逻辑
							isPlay = true;
							isOnlyPlayVideo = false;
							uplayThreadSet();
							uplayModel();
						}else if(uplayModel==2){ //只播放图片
							if(photoPaths!=null && photoPaths.size()>0){
								isPlay = true;
								// Photo-only mode stops this check loop after the current sleep
								// and drops the thread reference.
								iscancle = false;
								isReadCard = false;
								uplayThread = null;
								handler.sendEmptyMessage(21);
								playPhoto();
								isOnlyPlayVideo = false;
							}else if(videoPaths!=null&&videoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								playVideo();
								isOnlyPlayVideo = false;
							}
						}else if(uplayModel==3){    //只播放视频
							if(videoPaths!=null&&videoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								isOnlyPlayVideo = true;
								handler.sendEmptyMessage(21);
								onlyPlayVideo();
							}
						}else if(uplayModel==4){
							if(photoPaths!=null&&photoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								onlyPlayPhoto();
							}
						}
					}
				}
				try {
					Thread.sleep(60000L);  //每一分钟检测一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}   
			}
		}

	}


	private boolean iscancle = true;
	private boolean isReadCard = false;

	private int i = 0;    //商业广告计时
	private boolean isBusinessAD = true;  //商业广告
	private boolean isSchoolAD = false;   //幼儿园广告
	int count = 0;  //幼儿园广告线程循环次数

	/**
	 * 幼儿园广告轮询播放
	 */
	public class ShowSchoolADThread extends Thread{

		@Override
		public void run() {
			while (isPlayImg) {
				count++;
				System.out.println("第几次进来========="+count);
				try {
					isSchoolAD = true;
					if(adslist!=null && adslist.size()>0){
						System.out.println("进来播放幼儿园待机广告============="+"共"+adslist.size()+"张");
						for (int i = 0; i < adslist.size(); i++) {
							// While paused, the thread waits on itself until notifythis is called.
							// It then resumes at the next index, not the one it paused on.
							if(!isSchoolCancle){
								synchronized (this) {
									try {
										System.out.println("幼儿园广告线程休眠==============暂停播放");
										this.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}else{
								// The list can shrink while the thread waits; an index past its
								// end ends the thread.
								if(adslist.size()<=i){ //防止越界
									return;
								}
								currAdsIndex = i;
								System.out.println("幼儿园广告，当前广告索引====="+currAdsIndex);
								handler.sendEmptyMessage(9);
								System.out.println("幼儿园广告，等待时间========"+Integer.parseInt((adslist.get(i).get("needtimes").toString())));
								try {
									// needtimes is in seconds, so "10" gives a 10000 ms pause. A
									// value that is not a number throws here or on the line above;
									// the outer catch then restarts the list from the first ad.
									Thread.sleep(Integer.parseInt((adslist.get(i).get("needtimes").toString())) * 1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}else{
						synchronized (this) {
							try {
								System.out.println("幼儿园广告线程休眠==============暂停播放");
								this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
				}
			}
			super.run();
		}
		public synchronized void notifythis(){
			this.notify();
		}
	}

	private boolean isSchoolCancle = true;
	private int j = 0;
	/**
	 * 判断是幼儿园广告播放多长时间,达到一定时间，重新开启商业广告计时，同时恢复对广告的暂停
	 */
	public class ThreeMinutesSecondTask extends Thread{
		@Override
		public void run() {
			while (true) {
				if(isSchoolCancle){
					j=j+5000;
					System.out.println("广告====j:"+j);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// j grows by 5000 per 5-second sleep, so 36 passes give 180000 ms, three
					// minutes. The exact match works because 180000 is a multiple of 5000. It then
					// hands back to business ads and resets the count.
					if(j==(3*60*1000)){
						isSchoolCancle = false;
						isSchoolAD = false;
						isBusinessAD = true;
						j = 0;
						myHandler.sendEmptyMessage(102);
					}
				}else{
					synchronized (this) {
						try {
							System.out.println("幼儿园广告暂停计时");
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
		public synchronized void notifythis(){
			this.notify();
		}
	}

	/**
	 * 判断商业广告播放多长时间,达到一定时间，重新开启幼儿园广告
	 */
	public class ThreeMinutesTask extends Thread{

		@Override
		public void run() {
			while(true){
				if(isBusinessAD){
					i = i+5000;
					System.out.println("广告====i:"+i);
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Same three-minute count as the school timer: 36 passes of 5000 ms reach
					// 180000, then school ads take over.
					if(i==(3*60*1000)){
						isBusinessAD = false;
						i = 0;
						isSchoolCancle = true;
						myHandler.sendEmptyMessage(102);
					}
				}else{
					synchronized (this) {
						try {
							System.out.println("商业广告暂停计时");
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		public synchronized void notifythis(){
			this.notify();
		}
	}

	/**
	 * 显示时间的线程
	 */
	private class TimeThread extends Thread
	{
		public void run()
		{
			// Posts message 7 once; the thread then ends.
			handler.sendEmptyMessage(7);
		}
	}




}
