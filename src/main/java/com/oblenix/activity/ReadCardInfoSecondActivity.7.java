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
public class ReadCardInfoSecondActivity extends TouchActivity {
	private static String CARDNO = "";
	private SharePreferenceUtil sp;
	private PathUtil pathUtill;
	private ConfigInfo info;
	public String name;
	public String depart;
	public static int width;
	public static int height;

	private static CameraSurfacePreview mCameraSurPreview = null;

	private String aliases;// 部门简称
	private String ClsAliases;// 班级简称
	private String ClsGuid;// 班级
	private String Code;// 点名分区

	private String birthday;// 生日
	private String Fname;// 家长姓名
	public static String Fheadurl = null;// 家长头像
	private String personType;
	public static String headimgurl;// 人员头像或学生头像
	public static String cardNo = "";

	private Animation standAnim;// 待机动画

	String adPath;
	private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();
	private byte[] mj = new byte[] { 0x01 };
	private byte[] b;// 分区指令
	private ExecutorService executorThread;
	private int currAdsIndex = 0;
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	private List<Information> infolist = null;
	private String fileNameHead = null;// 头像名称
	private String fileNameFHead = null;// 家长照片名称

	long thisTime;

	// 待机广告
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();// 所有的待机广告
	private int curADIndex = 0;// 当前播放的广告

	private int i = 0;
	private boolean isCancle = true;//商业广告轮询线程中断条件

	private boolean isBusinessAD = true;//当前播放的广告是不是商业广告
	
	/** 待机转换图片 **/
	private class ChangeImg extends Thread {
		@Override
		public void run() {
			try {
				// Picks the ad at currAdsIndex and caches it under StandbyImg by its file name.
				String filepath = adslist.get(currAdsIndex).get("filepath");
				String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
				File file = new File(getResources().getString(R.string.dir_path) + "StandbyImg/" + filename);
				// When the image is not cached yet, it is downloaded and saved, and only message
				// 14 is sent.
				if (!file.exists()) {
					File fileBitmap = DownLoadFile.loadImage(filepath, width, height, "StandbyImg", getResources().getString(R.string.dir_path));
					DownLoadFile.saveFile(fileBitmap, filename, getResources().getString(R.string.dir_path) + "StandbyImg/");
					adPath = "file://" + getResources().getString(R.string.dir_path) + "StandbyImg/" + filename;
					handler.sendEmptyMessage(14);
				} else {
					System.out.println("file name===" + file.getPath());
					adPath = "file://" + file.getPath();
					if (info != null) {
						// Outside the time window, music is set and standAnim is cleared, so
						// message 23 is not sent.
						if (!compareCurrentTime()) {
							waitingMusicSet();
							handler.sendEmptyMessage(22);
							standAnim = null;
						} else {
							waitingAnimSet();
							handler.sendEmptyMessage(22);
						}
						if(standAnim != null){
							handler.sendEmptyMessage(23);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 刷卡人员信息处理 **/
	public class PersonInfoThread extends Thread {
		@Override
		public void run() {
			if (info != null) {
				// Scales the configured volume with integer division, so 80 gives 12 and 100 gives
				// 15. A non-numeric value throws before the swipe is handled.
				setVoice(Integer.parseInt(info.getReadVolum()) * 15 / 100);
			}

			SimpleDateFormat dfa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The swipe time is captured here, before the photo thread starts, so the saved record
			// carries the swipe time rather than the save time.
			final String timeStamp = dfa.format(new Date());

			thisTime = System.currentTimeMillis();
			if (infolist != null) {
				for (final Information information : infolist) {
					// 判断是否是本次的卡片
					if (cardNo.equals(information.getCardNo())) {
						//判断人员状态
						String cardState = information.getCardState();
						// Only the state "1" counts as valid. Every other state, including an
						// empty one, goes to the lost-card branch.
						if(cardState.equals("1")){
							//有效
							if (DataConstants.CPU == 2) {
								// 读卡完毕后返回确认
								try {
									// The confirmation is written only when DataConstants.CPU is
									// 2. It is the mj bytes followed by a 0x0a line end.
									TaskService.mOutputStream2.write(mj);
									TaskService.mOutputStream2.write(0x0a);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							System.out.println("循环时间===" + (System.currentTimeMillis() - thisTime));
							name = information.getName();
							depart = information.getDepat();
							Fname = information.getFName();
							Fheadurl = information.getFHeadImg();
							birthday = information.getBirthday();
							personType = information.getPersonType();
							aliases = information.getAliases();
							ClsAliases = information.getClsAliases();
							ClsGuid = information.getClsGuid();
							Code = information.getCode();
							
							//拍照并保存记录
		                    new Thread(new Runnable() {
		                        @Override
		                        public void run() {
		                            if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
		                                System.out.println("进来拍照======mCameraSurPreview != null" +
		                                        "mCameraSurPreview.mCamera != null");
		                                // Makes sure the base photo folder exists before the
		                                // per-day, per-department folder is created.
		                                File file = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
		                                if (!file.exists()) {
		                                    file.mkdirs();
		                                }

		                                File ImageFile = new File(pathUtill.getDirPath()
		                                        + "/TakePictures/"
		                                        + new SimpleDateFormat(
		                                        "yyyy-MM-dd").format(new Date())
		                                        + "/"
		                                        + information.getDepat());
		                                if (!ImageFile.exists()) {
		                                    ImageFile.mkdirs();
		                                }
		                                // With no name, the photo is named by the current
		                                // milliseconds instead of name plus time.
		                                if (information.getName() != null && !information.getName().equals("")) {
		                                    mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
		                                            + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
		                                            + information.getDepat() + "/" + information.getName() + "_"
		                                            + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		                                } else {
		                                    mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
		                                            + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
		                                            + information.getDepat() + "/" + System.currentTimeMillis() + ".jpg";
		                                }
		                                mCameraSurPreview.TakePic();

		                                //保存记录
		                                if (!(personType.equals("2") || personType.equals("3"))) {
		                                    //人员类型为2或3时不保存记录
		                                    saveCardRecord(timeStamp, cardNo, information.getName(), mCameraSurPreview.filename, depart);
		                                }
		                            } else {
		                                if (!(personType.equals("2") || personType.equals("3"))) {
		                                    //人员类型为2或3时不保存记录
		                                    saveCardRecord(timeStamp, cardNo, name, null, depart);
		                                }
		                            }
		                        }
		                    }).start();

							if (birthday != null && !birthday.equals("null")) {
								int end = birthday.lastIndexOf(" ");
								// Keeps the birthday from index 5 up to the last space, so
								// "2010-05-12 00:00:00" becomes "05-12". A value shorter than five
								// characters, or one without a space, throws here.
								birthday = birthday.substring(5, end);
							}
							headimgurl = information.getHeadImg();
							thisTime = System.currentTimeMillis();
							handler.sendEmptyMessage(1);
							Log.i(TAG, "type" + personType);
							
                            /* 头像及家长头像文件 */
                            if (headimgurl != null && !headimgurl.equals("null")) {
                                // Keeps only the part after the last "/", so ".../img/a.jpg" gives
                                // "a.jpg". With no URL, the name "null" is used, which points at
                                // HeadImg/null.
                                fileNameHead = headimgurl.substring(headimgurl.lastIndexOf("/") + 1);
                            } else {
                                fileNameHead = "null";
                            }
                            if (Fheadurl != null && !Fheadurl.equals("null")) {
                                fileNameFHead = Fheadurl.substring(Fheadurl.lastIndexOf("/") + 1);
                            } else {
                                fileNameFHead = "null";
                            }
                            final File fileHead = new File(getResources().getString(R.string.dir_path) + "HeadImg/" + fileNameHead);
                            final File fileFHead = new File(getResources().getString(R.string.dir_path) + "HeadImg/" + fileNameFHead);
                            /** 加载人员头像 */
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fileHead != null && fileHead.exists()) {
                                        if (!TextUtils.isEmpty(fileHead.getPath())) {
                                            Message msg = new Message();
                                            msg.what = 3;
                                            msg.obj = ImageLoaderWithCache.loadHeadImage(fileHead.getPath(), 144, 220);
                                            handler.sendMessage(msg);
                                        }
                                    } else if (!fileHead.exists()) {
                                        // The download starts only when this URL differs from
                                        // TaskService.Headimgurl. Message 3 with a null image
                                        // clears the old head first, and the downloaded file is
                                        // not shown for this swipe.
                                        if (headimgurl != null && !"null".equals(headimgurl) && !headimgurl.equals(TaskService.Headimgurl)) {
                                            Message msg = new Message();
                                            msg.what = 3;
                                            msg.obj = null;
                                            handler.sendMessage(msg);
                                            try {
                                                DownLoadFile.loadImage(headimgurl, width, height, "HeadImg",  getResources().getString(R.string.dir_path));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }).start();

                            /** 加载家长头像 */
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    thisTime = System.currentTimeMillis();
                                    // With no parent photo, message 4 carries a null image.
                                    if (Fheadurl == null || "null".equals(Fheadurl)) {
                                        thisTime = System.currentTimeMillis();
                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.obj = null;
                                        handler.sendMessage(msg);
                                    } else {
                                        if (fileFHead != null && fileFHead.exists()) {
                                            if (!TextUtils.isEmpty(fileFHead.getPath())) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.obj = ImageLoaderWithCache.loadHeadImage(fileFHead.getPath(), 144, 220);
                                                handler.sendMessage(msg);
                                                System.out.println("加载头像时间：" + (System.currentTimeMillis() - thisTime));
                                            }
                                        } else if (!fileFHead.exists()) {
                                            if (Fheadurl != null && !Fheadurl.equals(TaskService.Fheadimgurl)) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.obj = null;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                            }).start();

                            long nowTime = System.currentTimeMillis();
                            System.out.println("消耗时间==============" + (nowTime - thisTime));
                            // Only the first entry matching the card is used. Any later duplicate
                            // is ignored, and the invalid-card steps below are skipped.
                            return;
							
						}else{
							//挂失
							CARDNO = cardNo;
							TaskService.speak("挂失卡", null, null);
							handler.sendEmptyMessage(25);
							return;
						}
					} else {
						// This fixed card number sends message 26. It is checked as soon as one
						// entry fails to match.
						if (cardNo.equals("0006028931")) {
							handler.sendEmptyMessage(26);
							return;
						}
					}
				}
			} else {
				// With no list loaded, this swipe falls through to the invalid-card handling
				// below.
				initInfoData();
			}

			// Here contains() is used, so any card number holding this digit string sends message
			// 26.
			if (cardNo.contains("0006028931")) {
				handler.sendEmptyMessage(26);
			} else {
				// Any card not found in the list is reported with message 2. The spoken prompt
				// runs only when TaskService.speek is set.
				CARDNO = cardNo;
				handler.sendEmptyMessage(2);

				if (TaskService.speek) {
					executorThread.execute(new NoAcceptThread());// 无效卡语音提示
				}
			}
		}

		/** 测试设备 **/
		public void testCard() {
			showView("测试卡");
			TaskService.speak("测试卡", null, null);
			if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
				File file = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
				if (!file.exists()) {
					file.mkdirs();
				}

				File ImageFile = new File(pathUtill.getDirPath()
						+ "/TakePictures/"
						+ new SimpleDateFormat(
						"yyyy-MM-dd").format(new Date())
						+ "/"
						+ "出厂测试");
				if (!ImageFile.exists()) {
					ImageFile.mkdirs();
				}
				mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
						+ "出厂测试" + "/" + System.currentTimeMillis() + ".jpg";
				mCameraSurPreview.TakePic();
			}
		}

		/** 判断点名分区 **/
		public void checkCode() {
			try {
				// A code of "0" means no partition. A null or non-numeric code throws, and the
				// exception is swallowed by the empty catch.
				if (!Code.equals("0")) {
					if (sp.getPartitionRead() == 1) {
						// b must hold at least four bytes. The cast wraps values above 127, so 200
						// is sent as -56.
						b[3] = (byte) Integer.parseInt(Code);
						TaskService.mOutputStream.write(b);
						TaskService.mOutputStream.write(0x0a);
					}
					if (sp.getPartitionRead() == 2) {			
						// In partition mode 2, only codes below 13 are sent, through
						// oldPartitionCode.
						if(Integer.parseInt(Code) < 13)
							oldPartitionCode();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/** 商业广告轮询线程 **/
	public class ShowBusinessThread extends Thread {
		@Override
		public void run() {
			while (isCancle) {
				// The size is re-read on each pass, so ads added or removed between passes take
				// effect.
				for (int i = 0; i < standADs.size(); i++) {
					if(isBusinessAD){
						curADIndex = i;
						System.out.println("第" + curADIndex + "张广告" + standADs.get(curADIndex).getDuration() + "秒");
						myHandler.sendEmptyMessage(101);
						try {
							// Duration is in seconds. A non-numeric duration is caught, and the
							// next ad follows with no pause.
							Thread.sleep(Integer.parseInt(standADs.get(curADIndex).getDuration()) * 1000);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						// Waits on this thread object while a non-business ad plays. After
						// notifythis wakes it, the loop continues with the next index.
						synchronized (this) {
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
		
		/**
		 * Synchronized because notify() must hold the same monitor that run() waits on.
		 */
		public synchronized void notifythis(){
			notify();
		}
	}

	/** 无效卡 */
	public class NoAcceptThread extends Thread {
		@Override
		public void run() {
			TaskService.speak("无效卡", null, null);
		}
	}
}
