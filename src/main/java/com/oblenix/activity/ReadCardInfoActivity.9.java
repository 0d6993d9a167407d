package com.oblenix.activity;

import android.annotation.SuppressLint;
import com.oblenix.domain.TerminalAD;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity {

	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();

	public static boolean isShared = false;
	public static boolean isPlay = false;

	private UplayThread uplayThread;
	private Thread thread;

	private boolean isPlayImg = true;
	private int currAdsIndex = 0;// 当前播放广告索引

	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();

	private int photoIndex = 0;
	private int videoIndex = 0;
	private int uplayModel = 0;

	private boolean isOnlyPlayVideo = false;

	private boolean iscancle = true;
	private boolean isReadCard = false;

	//无刷卡时商业广告
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	private int curADIndex = 0;
	private int i = 0 ;
	private boolean isCancle = true;
	private boolean isBusinessAD = true;   //商业广告是否展示


	private boolean isSchoolAD =false;     //学校广告是否展示

	private int j = 0;

	private boolean isSchoolCancle = true;

		/**
		 * 商业广告线程
		 * */

	public class ShowBusinessThread extends Thread{

		@Override
		public void run() {
			while (isCancle) {
				for (int i = 0; i < standADs.size(); i++) {
					if(isBusinessAD){
						curADIndex = i;
						System.out.println("第"+curADIndex+"张广告"+standADs.get(curADIndex).getDuration()+"秒");
						myHandler.sendEmptyMessage(101);
						try {
							// Durations are seconds in text, e.g. "15" gives a 15000 ms pause. A
							// value that doesn't parse moves straight to the next ad.
							Thread.sleep(Integer.parseInt(standADs.get(curADIndex).getDuration()) * 1000);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}else{
						synchronized (this) {
							try {
								System.out.println("商业广告线程休眠==============暂停播放");
								// The wait is on this thread object, so only notifythis() on this
								// instance resumes playback.
								wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			super.run();
		}


		/**
		 * notify() needs this thread's monitor, so this method is synchronized. It wakes the
		 * wait() in run() that holds the same lock.
		 */
		public synchronized void notifythis(){
			notify();
		}
	}

	/**
	 * 商业广告倒计时线程
	 * */
	public class ThreeMinutesTask extends Thread{

		@Override
		public void run() {
			while(true){
				if(isBusinessAD){
					i+= 5*1000;  //先累加5000毫秒，再休眠5000毫秒
					System.out.println("广告====i:"+i);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// i grows only in 5000 ms steps, so after 36 ticks it equals 180000 exactly.
					// It is then reset and the school countdown takes over.
					if(i==3*60*1000){
						isBusinessAD = false;
						i=0;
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
		public synchronized void notifythis(){
			notify();
		}
	}
	/**
	 * 学校广告倒计时线程
	 * */
	public class ThreeMinutesSecondTask extends Thread{
		
		@Override
		public void run() {
			while(true){
				if(isSchoolCancle){
					j+= 5*1000;  //先累加5000毫秒，再休眠5000毫秒
					System.out.println("广告====j:"+j);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Same 5000 ms steps as the business countdown: 36 ticks reach 180000 ms, then
					// business ads become active again and this countdown waits.
					if(j==3*60*1000){
						isSchoolCancle = false;
						isSchoolAD = false;
						isBusinessAD = true;
						j=0;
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
		public synchronized void notifythis(){
			notify();
		}
	}

	/**
	 * 播放学校广告的线程
	 * */
	int count = 0;
	public class ShowSchoolADThread extends Thread{

		@Override
		public void run() {
			while (isPlayImg) {

				count ++;
				System.out.println("第几次进来========="+count);
				try {
					isSchoolAD = true;
					// 幼儿园待机广告
				if (adslist != null && adslist.size() > 0) {
					System.out.println("进来播放幼儿园待机广告============="+"共"+adslist.size()+"张");
					for (int i = 0; i < adslist.size(); i++) {

						if(isSchoolCancle){
							// Ends the thread if the list has shrunk below the current index.
							if (adslist.size() <= i) {
								return;
							}
							currAdsIndex = i;
							System.out.println("幼儿园广告，当前广告索引====="+currAdsIndex);
							handler.sendEmptyMessage(9);
							// A needtimes value that doesn't parse throws here. The outer catch
							// swallows it, and the while loop starts again from the first ad.
							System.out.println("幼儿园广告，等待时间========"+Integer.parseInt(adslist.get(i)
									.get("needtimes").toString()));
							try {
								Thread.sleep(Integer.parseInt(adslist.get(i)
										.get("needtimes").toString()) * 1000);
							} catch (Exception e) {
								e.printStackTrace();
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
					}
				} else {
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
		
		public synchronized void notifythis(){
			notify();
		}
	}
	
	/**
	 * 向主线程发送消息7
	 * */
	private class TimeThread extends Thread{
		/**
		 * Posts message 7 once, then the thread ends.
		 */
		@Override
		public void run() {
			handler.sendEmptyMessage(7);
		}
	}


	public class UplayThread extends Thread {
		@Override
		public void run() {
			while (iscancle) {
				if (isShared) {
					// Each shared pass starts from the first video and photo.
					videoIndex = 0;
					photoIndex = 0;

					if (videoPaths.size() > 0 || photoPaths.size() > 0) {
						if (thread != null) {
							// The earlier playback thread is interrupted before the new play mode
							// is set up.
							thread.interrupt();
						}
						uplaySet();

						if (uplayModel == 1) {
							isPlay = true;
							isOnlyPlayVideo = false;
							uplayThreadSet();
							uplayModel();
						} else if (uplayModel == 2) {
							if (photoPaths != null && photoPaths.size() > 0) {
								isPlay = true;
								// Clearing iscancle makes this pass the last one for this loop.
								iscancle = false;
								isReadCard = false;
								uplayThread = null;
								handler.sendEmptyMessage(21);
								playPhoto();
								isOnlyPlayVideo = false;
							} else if (videoPaths != null
									&& videoPaths.size() > 0) {
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								playVideo();
								isOnlyPlayVideo = false;
							}
						} else if (uplayModel == 3) {// 只播放视频
							if (videoPaths != null && videoPaths.size() > 0) {
								isPlay = true;
								uplayThreadSet();
								isOnlyPlayVideo = true;
								handler.sendEmptyMessage(21);
								onlyPlayVideo();
							}
						} else if (uplayModel == 4) {// 只播放照片不轮播
							if (photoPaths != null && photoPaths.size() > 0) {
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								onlyPlayPhoto();
							}
						}
					}
				}
				try {
					// The share flag is checked once per minute.
					Thread.sleep(60000);// 60秒执一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
