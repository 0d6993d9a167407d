package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.Information;
import com.oblenix.domain.TerminalAD;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.DataConstants;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.PathUtil;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.view.CameraSurfacePreview;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {
	private static CameraSurfacePreview mCameraSurPreview = null;
	public static String Fheadurl = null;
	public static String headimgurl;
	public static String cardNo="";
	private static String CARDNO="";
	private String TAG=ReadCardInfoSecondActivity.class.getSimpleName();
	
	private ConfigInfo info;
	private ExecutorService executorThread;
	
	private byte[] mj={(byte) 0x01};
	private int currAdsIndex = 0; //当前广告
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	private Animation standAnim; //默认动画
	private byte[] b;
	private PathUtil pathUtill;
	private SharePreferenceUtil sp;
	private String fileNameHead = null;
	private String fileNameFHead = null;
	String adPath;
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	private int curADIndex = 0; //当前广告
	private int i = 0;
	private boolean isBusinessAD = true;
	private boolean isCancle = true;

	private List<Information> infolist = null;
	private class ChangeImg extends Thread {
		public void run() {
		try {
		String filepath = adslist.get(currAdsIndex).get("filepath");
		String filename=filepath.substring(filepath.lastIndexOf("/")+1);
		// The ad is cached under StandbyImg using the last segment of its URL as the file name.
		File file = new File(getResources().getString(R.string.dir_path)+"StandbyImg/"+filename);
		/*
		 * 如果不存在广告图片，从服务器上下载
		 */
		if (!file.exists()) {
			/*
			 * 获得广告图片的本地存储路径
			 */
			File fileBitmap = DownLoadFile.loadImage(filepath,
					width, height, "StandbyImg",
					getResources().getString(R.string.dir_path));
			DownLoadFile.saveFile(fileBitmap, filename, getResources().getString(
					R.string.dir_path)+"StandbyImg/");
			adPath = "file://"+getResources().getString(
					R.string.dir_path)+"StandbyImg/"+filename;
			handler.sendEmptyMessage(14);
		} else {
			System.out.println("file name==="+file.getPath());
			adPath = "file://"+file.getPath();
			if (info != null) {
				// Outside the compared time, music plays and standAnim is cleared, so message 23
				// is not sent below.
				if (!compareCurrentTime()) {
					waitingMusicSet();// 音乐播放
					handler.sendEmptyMessage(22);
					standAnim = null;
				} else {
					waitingAnimSet();
					handler.sendEmptyMessage(22);
				}
				/*
				 * 是否动态显示广告
				 */
				if(standAnim!=null){
				handler.sendEmptyMessage(23);
				}
				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	public class NoAcceptThread extends Thread {
		@Override
		public void run() {
			TaskService.speak("无效卡", null, null);
		}
	}

	public String name;
	public String depart;
	private String Fname;
	long thisTime;
	private String birthday;
	private String personType;
	private String aliases;
	private String ClsAliases;
	private String ClsGuid;
	private String Code;
	public class PersonInfoThread extends Thread {
		public void run() {
			if(info!=null){
				// Volume is a percentage scaled to 15 with integer division, so "80" gives 12. A
				// non-numeric value throws and ends this thread.
				setVoice(Integer.parseInt(info.getReadVolum())*15/100);
			}

			String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			thisTime = System.currentTimeMillis();
			
			// 根据卡号搜索用户,搜索成功进行加载头像
			if (infolist != null) {
				for (Information information : infolist) {
					// 服务器返回的信息与当前刷卡信息匹配
					if (cardNo.equals(information.getCardNo())) {
						// 判断是否挂失卡
						if (information.getCardState().equals("1")) {
							
							// On CPU type 2, the byte in mj is written, followed by byte 10. A
							// write failure is only logged, and the swipe goes on.
							if(DataConstants.CPU==2){
								try {
										TaskService.mOutputStream2.write(mj);
									TaskService.mOutputStream2.write(10);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								}
							System.out.println("循环时间==="
									+ (System.currentTimeMillis() - thisTime));
							name = information.getName();
							depart = information.getDepat();
							Fname = information.getFName();

							/* 父亲头像url初始化 */
							Fheadurl = information.getFHeadImg();

							birthday = information.getBirthday();

							personType = information.getPersonType();
							aliases = information.getAliases();
							ClsAliases = information.getClsAliases();
							ClsGuid = information.getClsGuid();
							Code = information.getCode();

							// Taking the photo and saving the record run apart from this thread,
							// so message 1 below is sent without waiting for the camera.
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									if (mCameraSurPreview != null
											&& mCameraSurPreview.mCamera != null) {
										System.out.println("进来拍照======mCameraSurPreview != nullmCameraSurPreview.mCamera != null");
										/**
										 * 如果拍照文件夹不存在，则先创建文件夹在拍照
										 */
										File file = new File(
												getResources()
														.getString(
																R.string.dir_path)
														+ "/TakePictures/");
										if (!file.exists()) {
											file.mkdirs();
										}
										File ImageFile = new File(
												pathUtill.getDirPath()
														+ "/TakePictures/"
														+ new SimpleDateFormat(
																"yyyy-MM-dd")
																.format(new Date())
														+ "/" + information.getDepat());
										if (!ImageFile.exists()) {
											ImageFile.mkdirs();
										}

										if (information.getName() != null
												&& !information.getName()
														.equals("")) {
											// The name is
											// <dir>/TakePictures/<yyyy-MM-dd>/<depart>/<name>_<yyyyMMddHHmmss>.jpg.
											// The folder made at 183 must match this prefix.
											mCameraSurPreview.filename = pathUtill.getDirPath()
													+ "/TakePictures/"
													+ new SimpleDateFormat(
															"yyyy-MM-dd")
															.format(new Date())+ "/"+information.getDepat()
													+ "/" + information.getName()
													+ "_"
													+ new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date())
													+ ".jpg";
										} else {
											mCameraSurPreview.filename = pathUtill.getDirPath()
													+ "/TakePictures/"
													+ new SimpleDateFormat(
															"yyyy-MM-dd")
															.format(new Date())
													+ "/"+information.getDepat()
													+ "/"
													+ System.currentTimeMillis()
													+ ".jpg";
										}
										mCameraSurPreview.TakePic();
										
										// 保存刷卡记录
										if (!(personType.equals("2") || personType
												.equals("3"))) {
											saveCardRecord(timeStamp, cardNo,
													information.getName(),
													mCameraSurPreview.filename,
													depart);
										}

									} else {
										if (!(personType.equals("2") || personType
												.equals("3"))) {
											saveCardRecord(timeStamp, cardNo,
													name, null, depart);
										}
									}
								}
							}).start();

							// 处理birthday信息,去掉年份以及时间部分
							if (birthday != null && !birthday.equals("null")) {
								// Keeps the part from index 5 up to the last space, so "2015-03-08
								// 00:00:00" becomes "03-08". A value with no space after index 5
								// throws here.
								birthday = birthday.substring(5,
										birthday.lastIndexOf(" "));
							}

							headimgurl = information.getHeadImg();

							thisTime = System.currentTimeMillis();
							
							handler.sendEmptyMessage(1);

							Log.i(TAG, "type" + personType);

							// The local head image name is the last URL segment, so
							// ".../img/a.jpg" gives "a.jpg". The literal "null" is the name used
							// when there is no URL.
							if (headimgurl != null && !headimgurl.equals("null")) {
								fileNameHead = headimgurl.substring(headimgurl
										.lastIndexOf("/") + 1);
							} else {
								fileNameHead = "null";
							}

							if (Fheadurl != null && !Fheadurl.equals("null")) {
								fileNameFHead = Fheadurl.substring(Fheadurl
										.lastIndexOf("/") + 1);
							} else {
								fileNameFHead = "null";
							}

							// 头像需要提前看看本地是否存在,不存在的下载
							final File fileHead = new File(getResources()
									.getString(R.string.dir_path)
									+ "HeadImg/" + fileNameHead);

							final File fileFHead = new File(getResources()
									.getString(R.string.dir_path)
									+ "HeadImg/" + fileNameFHead);

							new Thread(new Runnable() {
								@Override
								public void run() {
									if (fileHead == null) {
									} else {
										if (fileHead.exists()) {
											if (!TextUtils.isEmpty(fileHead.getPath())) {
												Message msg = new Message();
												msg.what = 3;
												msg.obj = ImageLoaderWithCache
														.loadHeadImage(
																fileHead.getPath(),
																144, 220);
												handler.sendMessage(msg);
											}
										} else {
											if(!fileHead.exists()){  //本地没有头像图片时重新下载
												if(headimgurl != null){
													if(!"null".equals(headimgurl)){
														// A default image is shown first, and a download
														// only starts when this URL differs from
														// TaskService.Headimgurl.
														if(!headimgurl.equals(TaskService.Headimgurl)){
															//先显示默认图片
															Message msg = new Message();
															msg.what = 3;
															msg.obj = null;
															handler.sendMessage(msg);
															//下载头像图片
															try {
																DownLoadFile.loadImage(headimgurl,
																		ReadCardInfoSecondActivity.width,
																		ReadCardInfoSecondActivity.height, "HeadImg",
																		getResources()
																				.getString(
																						R.string.dir_path));
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}
											}
										}
									}
								}
							}).start();

							new Thread(new Runnable() {
								@Override
								public void run() {
									thisTime = System.currentTimeMillis();
									// With no father image URL, message 4 carries null so the
									// default image is shown.
									if(Fheadurl!=null?!"null".equals(Fheadurl):false){
										if (fileFHead == null) {
										} else {
											if (fileFHead.exists()) {
												if (!TextUtils.isEmpty(fileFHead.getPath())) {
													Message msg = new Message();
													msg.what = 4;
													msg.obj = ImageLoaderWithCache
															.loadHeadImage(
																	fileFHead.getPath(),
																	144, 220);
													handler.sendMessage(msg);
													System.out.println("加载头像时间："+(System.currentTimeMillis()-thisTime));
												}
											}else{
												if(!fileFHead.exists()){  
													if(Fheadurl != null){
														if(!Fheadurl.equals(TaskService.Fheadimgurl)){
															//先显示默认图片
															Message msg = new Message();
															msg.what = 4;
															msg.obj = null;
															handler.sendMessage(msg);
														}
													}
												}
											}
										}
									}else{
										thisTime = System.currentTimeMillis();
										Message msg = new Message();
										msg.what = 4;
										msg.obj = null;
										handler.sendMessage(msg);
									}
								}
							}).start();
							long nowTime = System.currentTimeMillis();
							System.out.println("消耗时间=============="+(nowTime-thisTime));

							// Returning here keeps a matched card from falling through to the
							// invalid-card handling below.
							return;
						} else {
							// The rejected card number is kept in CARDNO before message 25 is
							// sent.
							CARDNO = cardNo;
							if(TaskService.speek){
								TaskService.speak("挂失卡", null, null);
							}
							handler.sendEmptyMessage(25);
							return;
						}

					}
					// The test card is checked against every list entry whose card number did not
					// match. Finding it returns at once, so later entries are never scanned.
					if(cardNo.equals("0006028931")){ //输入测试卡
						handler.sendEmptyMessage(26);
						return;
					}
				}
			}else{
				// Reloads the card list. This swipe is still handled below as a test card or an
				// invalid card.
				initInfoData();
			}

			// This check uses contains(), so any card number that includes the test number counts
			// as the test card.
			if (cardNo.contains("0006028931")) {
				handler.sendEmptyMessage(26);
			} else {
				CARDNO = cardNo;
				handler.sendEmptyMessage(2);
					if (TaskService.speek) {
						executorThread.execute(new NoAcceptThread());
					}
			}

		}

		public void testCard() {
			showView("测试卡");
			TaskService.speak("测试卡", null, null);
			if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
				/**
				 * 如果拍照文件夹不存在，则先创建文件夹在拍照
				 */
				File file = new File(getResources()
						.getString(R.string.dir_path)
						+ "/TakePictures/");
				if (!file.exists()) {
					file.mkdirs();
				}

				File ImageFile = new File(pathUtill.getDirPath()
						+ "/TakePictures/"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试");
				if (!ImageFile.exists()) {
					ImageFile.mkdirs();
				}

				mCameraSurPreview.filename = pathUtill.getDirPath()
						+ "/TakePictures/"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试"+"/"
						+ System.currentTimeMillis() + ".jpg";
				mCameraSurPreview.TakePic();
			}
		}

		public void checkCode() {
			try{
			if (!Code
					.equals("0")) {
				if (sp.getPartitionRead() == 1) {
					// Code is written into index 3 of b, so b must already hold at least four
					// bytes. The int is cut to one byte, so 200 becomes -56. Any parse or write
					// exception in this method is silently dropped.
					b[3] = (byte) Integer.parseInt(Code);
					TaskService.mOutputStream.write(b);
					TaskService.mOutputStream.write(10);
				}
				if (sp.getPartitionRead() == 2) {
					// In partition mode 2, only codes 0 to 12 reach oldPartitionCode(). Code "0"
					// never gets this far.
					if (Integer.parseInt(Code) < 13) {
						oldPartitionCode();
					}
				}
			}
			}catch (Exception e) {
			}
		}
	}

	public class ShowBusinessThread extends Thread{
		@Override
		public void run() {
			// isCancle is read only after a full pass over standADs.
			while(isCancle){
			for(int i=0;i<standADs.size();i++){
				if(isBusinessAD){
				curADIndex = i;
				System.out.println("第"+curADIndex+"张广告"+standADs.get(curADIndex).getDuration()+"秒");
				myHandler.sendEmptyMessage(101);
					try {
						// Each ad's duration is in seconds and is turned into milliseconds, so "5"
						// sleeps 5000 ms. A duration that is not a number is only logged, and the
						// loop goes straight on to the next ad.
						Thread.sleep(Integer.parseInt(standADs.get(curADIndex).getDuration())*1000);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					// Pauses on this thread's own monitor until notifythis() is called. After
					// waking, the for loop goes on with the next index, not the one that was
					// paused.
					synchronized(this){
						try {
							System.out.println("商业广告线程休眠==============暂停播放");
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
	/** 唤醒播放 **/
		public synchronized void notifythis(){
			this.notify();
		}
	}
	public static int width; // 本屏幕宽度
	public static int height; // 本屏幕高度
}
