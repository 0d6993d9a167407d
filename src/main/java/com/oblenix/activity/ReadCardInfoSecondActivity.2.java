package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.SinglePages;
import com.oblenix.domain.UplayList;
import com.oblenix.net.service.TaskService;
import com.oblenix.view.AutoScrollTextView;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.MyImageView;
import com.oblenix.view.MyImageViewSecond;
import com.oblenix.view.MyVideoView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoSecondActivity extends TouchActivity {
	public static MyImageView standbyImgview;
	public static MyVideoView myVideoView;
	public static MediaPlayer uplayMediaPlay;
	static long startTime;// 刷卡时的系统时间
	private static LinearLayout preview;// 定义预览容器
	private static AutoScrollTextView autoScrollTextView;// 定义文字滚动条
	// 定义相机预览对象
	private static CameraSurfacePreview mCameraSurPreview = null;
	public static String cardNo = "";// 定义读取到的卡号
	public static int cameraViewFlag = -1;
	public static boolean isRemove = true;// 判断U盘是否卸载
	public static boolean isShared = false;// 判断U盘是否加载
	public static boolean isPlayVideo = false;// 判断是否多媒体插播单之视频
	public static boolean isPlayPhoto = false;// 判断是否多媒体插播单之图片
	public static boolean isPlay = false;
	private static LinearLayout cameraTimeLayout;// 定义拍照的时间容器
	private static Context context;
	private static TextView cameraTime;
	private static MyImageViewSecond cameraView;
	private static FrameLayout cameraFrameLayout;
	private boolean isPlayImg = true;
	private byte[] d;
	private int currAdsIndex = 0;
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();

	private MediaPlayer waitMediaPlay;// 定义待机时播放广告音乐的播放器
	private Animation uplayAnim;// 插播动画
	private FrameLayout readCardLayout;
	private LinearLayout teacherLayout, noacceptImg, floatLayout,
			twoDimCodeLayout;
	private FrameLayout fFrameLayout, cFrameLayout;
	private LinearLayout cInfoLayout, fInfoLayout, tInfoLayout, cardInfoLayout,
			playViewLayout;
	private MyImageViewSecond Cheadimg, Cfheadimg, Theadimg;
	private TextView CcardNoTxt, CfnameTxt, CdepartTxt, CnameTxt, TnameTxt,
			TdepartTxt, textViewName;

	private ConfigInfo info;
	private SinglePageService pageService;// 定义数据管理对象
	private List<SinglePages> pages;// 定义公告集合

	private ArrayList<ArrayList<String>> paths;
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> audioPaths = new ArrayList<String>();
	private int photoIndex = 0;
	private int videoIndex = 0;
	private int uplayIndex = 0;
	private PersonInfoThread personInfoThread;
	private UplayThread uplayThread;
	private boolean isWait = false;// 判断有没有待机播放数据
	private boolean iscancle = true;
	private boolean isReadCard = false;
	private ExecutorService terminalExecutorService;
	private Integer intUplayWait = 1;
	private int readCount = 0;
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	private boolean isCancle = true;
	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;
	private int timeFlag = 0;
	private boolean isSchoolCancle = true;

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action handled here is compared by calling equals on it directly, so the
			// intent must carry an action. The checks are separate ifs, not else-ifs, so each one
			// is tested in turn.
			String action = intent.getAction();
			if (action.equals("action_refresh_notice")) {// 公告
				pages = pageService.find();
				if (pages != null && pages.size() > 0) {
					String content = "";
					for (SinglePages single : pages) {
						// Each notice is followed by six spaces to separate it in the scroller.
						// For example, "A" and "B" become "A      B      ".
						content = new StringBuilder(content)
								.append(single.getContent()).append("      ")
								.toString();
					}
					if (content == null || content.length() == 0
							|| content.equals("null")) {
						autoScrollTextView.setVisibility(View.GONE);
						autoScrollTextView.setText("");
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.stopScroll();
					} else {
						autoScrollTextView.setVisibility(View.VISIBLE);
						autoScrollTextView.setText(content);
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.startScroll();
					}
				} else {
					autoScrollTextView.setVisibility(View.GONE);
					autoScrollTextView.setText("");
					autoScrollTextView.init(getWindowManager());
					autoScrollTextView.stopScroll();
				}
			}
			if (action.equals("action_readCard")) {// 接收刷卡广播
				System.out.println("刷卡了===========");
				floatLayout.setVisibility(View.GONE);
				// 获取刷卡时的系统时间
				startTime = System.currentTimeMillis();
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				cardNo = TaskService.card;
				Log.d("ReadCard", cardNo);
				// 隐藏拍照时间的容器
				cameraTimeLayout.setVisibility(View.GONE);
				// 清空拍照时间
				cameraTime.setText("");
				// 摄像头不可用时重建预览
				if (mCameraSurPreview.checkCamera() == false) {
					// 清除背景图片
					cameraView.setImageBitmap(null);
					// 设置拍照图片不可显示
					cameraViewFlag = 0;
					// 移除预览容器，将原来的预览框架从预览容器中移除
					preview.removeView(mCameraSurPreview);
					// 释放摄像头，避免造成摄像头被占用
					mCameraSurPreview.destoryCamera();
					// 置为空
					mCameraSurPreview = null;
					// 再重新实例化SurfaceView组建，再添加到预览容器中
					mCameraSurPreview = new CameraSurfacePreview(
							getApplicationContext());
					preview.addView(mCameraSurPreview);
				}

				// Runs straight after the block above when the fresh preview already reports the
				// camera ready, so one failed check can rebuild the preview twice in a single
				// swipe. cameraViewFlag 0 marks a rebuild after failure; 1 marks recovery.
				if (mCameraSurPreview.checkCamera() == true
						&& cameraViewFlag == 0) {
					// 移除预览容器，将原来的预览框架从预览容器中移除
					preview.removeView(mCameraSurPreview);
					// 释放摄像头，避免造成摄像头被占用
					mCameraSurPreview.destoryCamera();
					// 置为空
					mCameraSurPreview = null;
					// 再重新实例化SurfaceView组建，再添加到预览容器中
					mCameraSurPreview = new CameraSurfacePreview(
							getApplicationContext());
					preview.addView(mCameraSurPreview);
					cameraViewFlag = 1;
				}

				// 启动线程，设置需要显示的数据
				terminalExecutorService.execute(personInfoThread);
				// These flags are only set back to true by action_standBy, action_standBy_byuplay
				// and action_config.
				isBusinessAD = false;
				isSchoolAD = false;
				isSchoolCancle = false;
				// 设置待机界面图片不可显示
				standbyImgview.setBackgroundResource(0);
				standbyImgview.setImageResource(0);
				// 显示读卡后界面
				if (readCardLayout.getVisibility() == View.GONE)
					readCardLayout.setVisibility(View.VISIBLE);
				if (standbyImgview.getVisibility() == View.VISIBLE) {
					standbyImgview.setVisibility(View.GONE);
				}
				if (playViewLayout.getVisibility() == View.VISIBLE) {
					playViewLayout.setVisibility(View.GONE);
				}
				isReadCard = true;
				// 如果音频仍在播放就停止播放
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					// Standby music is stopped, while the inserted video and audio are only paused
					// so they can continue from the same point.
					waitMediaPlay.stop();
				}
				if (myVideoView != null && myVideoView.isPlaying()) {
					myVideoView.pause();
				}
				if (uplayMediaPlay != null && uplayMediaPlay.isPlaying()) {
					uplayMediaPlay.pause();
				}
				// Only a hint to the runtime; collection is not guaranteed.
				System.gc();
				// 不显示二维码
				twoDimCodeLayout.setVisibility(View.GONE);
			}
			// Resets the same widgets as action_standBy but keeps the read-card screen and shows
			// the brushcard background. Keep the two lists of widgets in step.
			if (action.equals("clear_card_info")) {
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
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				teacherLayout.setVisibility(View.GONE);
				Cfheadimg.setImageResource(0);
				Cheadimg.setImageResource(0);
				TnameTxt.setText(null);
				TdepartTxt.setText(null);
				Theadimg.setImageBitmap(null);
				Theadimg.setImageResource(0);
				cameraView.setImageBitmap(null);
				cameraView.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);
				cardInfoLayout.setBackgroundResource(R.drawable.brushcard);
			}
			if (action.equals("action_standBy")) {// 接收进入待机的广播读卡界面消失，进入待机界面
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				System.out.println("接收到进入待机的广播读卡界面消失，进入待机界面");
				// The swipe counters start again from zero on every return to standby.
				readCount = 0;
				acceptCount = 0;
				noAcceptCount = 0;
				// 显示待机界面
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				standbyImgview.setBackgroundResource(R.drawable.water);
				playViewLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);
				// 隐藏教师、学生、摄像头信息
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
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				teacherLayout.setVisibility(View.GONE);
				Cfheadimg.setImageResource(0);
				Cheadimg.setImageResource(0);
				TnameTxt.setText(null);
				TdepartTxt.setText(null);
				Theadimg.setImageBitmap(null);
				Theadimg.setImageResource(0);
				cameraView.setImageBitmap(null);
				cameraView.setVisibility(View.GONE);
				isReadCard = false;
				currAdsIndex = 0;
				isBusinessAD = true;
				isSchoolCancle = true;
				doShow();

			}

			if (action.equals("clear_wait_path")) {
				adslist.clear(); // 清空待机广告路径集合
			}
			if (action.equals("action_standBy_restart")) {// 重新启动待机界面的广告播放

				System.out.println("第几次===========商业广告");
				isReadCard = false;
				currAdsIndex = 0;
				// Only the final values stay. The business branch ends with isBusinessAD and
				// isCancle true. The school branch ends with isSchoolAD false and isSchoolCancle
				// and isPlayImg true.
				if (timeFlag == 0) {
					isBusinessAD = false;
					isCancle = false;
					isBusinessAD = true;
					isCancle = true;
				} else {
					System.out.println("第几次===========学校待机");
					isSchoolCancle = false;
					isSchoolAD = false;
					isPlayImg = false;
					isSchoolCancle = true;
					isPlayImg = true;
				}
				doShow();
			}
			if (action.equals("action_standBy_byuplay")) {
				isReadCard = false;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				playViewLayout.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);
				// Starts at most one uplay thread; later broadcasts reuse the running one.
				if (uplayThread == null) {// 插播线程未启动时启动它
					iscancle = true;
					uplayThread = new UplayThread();
					uplayThread.start();
				}
				currAdsIndex = 0;
				isBusinessAD = true;
				isSchoolCancle = true;
				doShow();
			}
			if (action.equals("action_get_info")) {
				// 显示刷卡后的用户信息数据
				initInfoData();
			}
			if (intent.getAction().equals("action_visible_playview")) {
				isReadCard = false;
				// 设置音量
				if (isPlayVideo) {
					// Scales the configured 0–100 volume to a 0–15 step with integer division. For
					// example, 80 gives 1200 / 100 = 12, and 50 gives 750 / 100 = 7. A non-numeric
					// value makes parseInt throw, and uplayIndex must be a valid index into the
					// uplay list.
					setVoice(Integer.parseInt(((UplayList) info.getUplayLists()
							.get(uplayIndex)).getMovieVolum()) * 15 / 100);
				} else if (isPlayPhoto) {
					setVoice(Integer.parseInt(((UplayList) info.getUplayLists()
							.get(uplayIndex)).getBackMusicVolum()) * 15 / 100);
				}
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				// The waiting thread must synchronize on this same Integer object. Reassigning
				// intUplayWait would leave the waiter and this notify on different monitors.
				synchronized (intUplayWait) {
					intUplayWait.notify();
				}
			}
			if (intent.getAction().equals("android.intent.action.paths")) {
				// The standby player is released and set to null before the USB media starts, so
				// the null checks elsewhere skip it.
				if (waitMediaPlay != null) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				// isShared and isRemove are always set to opposite values.
				isShared = true;
				isRemove = false;
				videoIndex = 0;
				photoIndex = 0;
				videoPaths.clear();
				photoPaths.clear();
				// The extra must hold three lists in the order video, photo, audio. A non-empty
				// list with fewer than three entries throws on get(1) or get(2).
				paths = (ArrayList<ArrayList<String>>) intent
						.getSerializableExtra("paths");
				if (paths != null && paths.size() > 0) {
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
					// 判断是否需要开始播放U盘中的多媒体资源
					if ((videoPaths != null && videoPaths.size() > 0)
							|| (photoPaths != null && photoPaths.size() > 0)
							|| (audioPaths != null && audioPaths.size() > 0)) {
						uplaySet();
						uplay();
					} else {
						System.out.println("读取不到U盘中的文件");
						Toast.makeText(
								context,
								"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					System.out.println("读取不到U盘中的文件");
					Toast.makeText(
							context,
							"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (intent.getAction().equals("android.intent.action.usbremove")) {
				// 销毁拍照资源
				// 移除预览容器，将原来的预览框架从预览容器中移除
				preview.removeView(mCameraSurPreview);
				// 释放摄像头，避免造成摄像头被占用
				mCameraSurPreview.destoryCamera();
				// 置为空
				mCameraSurPreview = null;
				// 再重新实例化SurfaceView组建，再添加到预览容器中
				mCameraSurPreview = new CameraSurfacePreview(
						getApplicationContext());
				preview.addView(mCameraSurPreview);
				// 如果U盘卸载接下来的处理如下所示
				if (myVideoView != null && myVideoView.isPlaying()) {
					// Video is fully stopped here rather than paused, because its source is gone.
					myVideoView.stopPlayback();
				}
				if (uplayAnim != null && uplayAnim.hasStarted()) {
					uplayAnim.cancel();
				}
				if (uplayMediaPlay != null) {
					uplayMediaPlay.stop();
				}
				playViewLayout.setVisibility(View.GONE);
				isPlay = false;
				isRemove = true;
				isShared = false;
				videoIndex = 0;
				photoIndex = 0;
				videoPaths.clear();
				photoPaths.clear();
				// 发送进入待机的广播
				sendBroadcast(new Intent("action_standBy"));
				textViewName.setText("");
			}
			if (intent.getAction().equals("action_config")) {
				// Config loading runs on a new background thread, and doShow or uplayStart is then
				// called from that thread. Each action_config broadcast starts another thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						initConfigData();
						if (isWait) {
							waitingAnimSet();
							isBusinessAD = true;
							isSchoolCancle = true;
							// 启动待机广告插播单
							doShow();
						} else {
							// 启动插播多媒体资源
							uplayStart();
						}
					}
				}).start();
			}
			if (intent.getAction().equals("action_refresh_readCardAD")) {
				// 显示刷卡广告
				readCardAdData();
			}
		}
	};
}
