package com.oblenix.activity;

import android.annotation.SuppressLint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoSecondActivity extends TouchActivity{
	
	public static boolean isShared = false;
	
	private boolean isPlayImg = true;
	
	/*****************
	 * 幼儿园广告开始
	 */
	private int currAdsIndex = 0;
	private List<HashMap<String,String>> adslist = new ArrayList<HashMap<String,String>>();
	/*******************
	 * 幼儿园广告结束
	 */
	
	/*****************
	 * 广告播放的开始
	 */
	
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private Thread thread;
	private UplayThread uplayThread;
	private int photoIndex = 0;
	private int videoIndex = 0;
	private int uplayModel = 0;				//播放模式 1：既播放图片，又播放视频  2：播放图片    3：播放视频   4：只播放图片,每1分钟刷新一次
	private boolean isOnlyPlayVideo = false;
	public static boolean isPlay = false;
	private boolean iscancle = true;
	private boolean isReadCard = false;
	
	public class UplayThread extends Thread{
		@Override
		public void run() {
			// Shared content is checked once a minute; an interrupt during the sleep is only
			// logged.
			while(iscancle){
				if(isShared){
					// Each pass restarts playback from the first photo and video.
					photoIndex = 0;
					videoIndex = 0;
					if((videoPaths.size() > 0 || photoPaths.size() > 0)){
						if(thread != null){
							thread.interrupt();
						}
						uplaySet();
						if(uplayModel == 1){
							isPlay = true;
							isOnlyPlayVideo = false;
							uplayThreadSet();
							uplayModel();
						}else if(uplayModel == 2){//播放图片
							if(photoPaths != null && photoPaths.size() > 0){
								isPlay = true;
								// Clearing iscancle ends this loop after the current 60-second
								// sleep, so photo-only playback in mode 2 runs once.
								iscancle = false;
								isReadCard = false;
								uplayThread = null;
								handler.sendEmptyMessage(21);
								playPhoto();
								isOnlyPlayVideo = false;
							}else if(videoPaths != null && videoPaths.size() > 0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								playVideo();
								isOnlyPlayVideo = false;
							}
						}else if(uplayModel == 3){//播放视频
							if(videoPaths != null && videoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								isOnlyPlayVideo = true;
								handler.sendEmptyMessage(21);
								onlyPlayVideo();
							}

						}else if(uplayModel == 4){//只播放图片
							if(photoPaths != null && photoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								onlyPlayPhoto();
								
							}
						}
					}
				}
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	
	/**
	 * 循环显示幼儿园广告图片
	 */
	
	public class ShowSchoolADThread extends Thread{
		
		@Override
		public void run() {
			while(isPlayImg){
				count ++;
				System.out.println("第几次进来========="+count);
				try {
					isSchoolAD = true;
					if(adslist != null && adslist.size()>0){
						System.out.println("进来播放幼儿园待机广告============="+"共"+adslist.size()+"张");
						for (int i=0;i< adslist.size();i++) {
 							if(isSchoolCancle){
 								if(adslist.size() > i){
 									currAdsIndex = i;//当前幼儿园广告索引，从0开始
 									System.out.println("幼儿园广告，当前广告索引====="+currAdsIndex);
 									handler.sendEmptyMessage(9);//显示幼儿园广告图片
 									// A needtimes that is not a number throws outside the inner
 									// try; the outer catch swallows it and the while loop starts
 									// again from the first ad.
 									System.out.println("幼儿园广告，等待时间========"+Integer.parseInt(adslist.get(i).get("needtimes").toString()));
 									try {
 										// needtimes is in seconds; "5" waits 5000 ms before the
 										// next ad.
 										Thread.sleep(Integer.parseInt(adslist.get(i).get("needtimes").toString())*1000);//等待时间，完成后再显示以后的图片
									} catch (Exception e) {
										e.printStackTrace();
									}

 								}else{
 									// Ends the thread if the list shrank during the pass.
 									return;
 								}
 							}else{
 								// wait and notify both lock this thread object, so notifythis must
 								// be called on the same instance to resume.
 								synchronized (this) {
 									try {
 	 									System.out.println("幼儿园广告线程休眠==============暂停播放");
										wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
	 							}

 							}
 						}
					}else{
						synchronized (this) {
							try {
								System.out.println("幼儿园广告线程休眠==============暂停播放");
								wait();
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
		
		public synchronized void notifythis() {
			notify();
		}
		
		
	}
	
	int count = 0;
	private int i = 0;
	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;
	public class ThreeMinutesTask extends Thread {
		
		@Override
		public void run() {
			while(true){
				
				
				if(isBusinessAD){
					i = i + 5000;
					
					System.out.println("广告====i:"+i);
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//商业广告满三分钟后切换到幼儿园广告
					if(i==3*60*1000){
						isBusinessAD = false;
						i = 0;
						isSchoolCancle = true;
						myHandler.sendEmptyMessage(102);
					}
				}else{
					
					synchronized (this) {
						try {
							System.out.println("商业广告暂停计时");
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}					
				}

			}	
		}
		
		public synchronized void notifythis() {
			notify();
		}		
	}
	
	private int j = 0;
	private boolean isSchoolCancle = true;
	public class ThreeMinutesSecondTask extends Thread {
		
		@Override
		public void run() {
			while(true){
					if(isSchoolCancle){
						j = j + 5000;
						
						System.out.println("广告====j:"+j);
						try {
							sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						//幼儿园广告满三分钟后切换到商业广告
						if(j==3*60*1000){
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
								wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}						
					}
			}	
		}
		
		public synchronized void notifythis() {
			notify();
		}		
	}
	
	/**
	 * 时间线程
	 * 
	 */
	private class TimeThread extends Thread {
		/**
		 * Sends one message and exits; it does not loop.
		 */
		public void run() {
			handler.sendEmptyMessage(7);
		}
	}
	
	
}
