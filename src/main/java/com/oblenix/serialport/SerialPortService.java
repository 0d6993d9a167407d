/*
 * Runs an Android service that turns raw serial bytes into a card number and tracks idle time for
 * a standby screen. ReadThread reads from mInputStream, hex-encodes each chunk into tempCard, and
 * when a 28-character frame is complete it decodes part of it into the static card field and
 * signals handler, which broadcasts "action_readCard". Separately, MyTask adds 5000 to the shared
 * counter i every five seconds and posts to standByHandler, which compares i with the stored
 * standby time. Both threads reset or read i, and isCancle controls MyTask's loop.
 */
package com.oblenix.serialport;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.oblenix.activity.ReadCardInfoActivity;
import com.oblenix.util.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortService extends Service {
	
	private String TAG = SerialPortService.class.getSimpleName();
	protected MyApplication mApplication;
	protected SerialPort mSerialPort;
	protected OutputStream mOutputStream;
	private InputStream mInputStream;
	private ReadThread mReadThread;
	private SharePreferenceUtil sp;
	/**
	 * Static, so other classes can read the latest decoded card after the broadcast arrives.
	 */
	public static String card="";
	MyTask task;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The "saveConfig" preferences supply the standby time that standByHandler compares with
		// i.
		sp = new SharePreferenceUtil(this, "saveConfig");
		task = new MyTask();
		task.start();
	}
	
	@Override
	public void onDestroy() {
		if (mReadThread!=null) {
			mReadThread.interrupt();
		}
		if (mApplication != null) {
			mApplication.closeSerialPort();
		}
		mSerialPort = null;
		mOutputStream = null;
		mInputStream = null;
		standByHandler.removeCallbacks(task);
		handler.removeCallbacks(mReadThread);
		// Setting isCancle to false lets MyTask's loop end after its current sleep.
		i = 0;
		isCancle = false;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command restarts the standby countdown from zero and re-enables the ticker
		// loop.
		i = 0;
		isCancle = true;
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected String byteToHexString(byte[] bArray, int size) {

		StringBuffer sb = new StringBuffer(size / 2 + size);
		for (int i = 0; i < size; i++) {
			// Masking with 0xFF maps negative bytes into 0..255, and short results are
			// zero-padded; for example, -1 becomes "FF" and 10 becomes "0A".
			String sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2) {
				sb.append(0);
			}
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Maps each uppercase hex pair to one byte and builds a String with the platform default
	 * charset, so "4142" yields bytes 0x41 and 0x42; an odd-length input throws at charAt(i + 1).
	 */
	public static String decode(String bytes)
    {
        String hexString = "0123456789ABCDEF";
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
                    .indexOf(bytes.charAt(i + 1))));
        return new String(baos.toByteArray());
    }


	protected String onDataReceived(final byte[] buffer, final int size) {
		String strReceive = byteToHexString(buffer, size);
		return strReceive;
	}

	private class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				// Any loop pass, including one that finds data, resets the idle counter and delays
				// standby.
				i = 0;
				int size;
				try {
					byte[] buffer = new byte[64];
					if (mInputStream == null)
						return;
					// Blocks until bytes arrive; a result of -1 at end of stream is ignored by the
					// size check.
					size = mInputStream.read(buffer);
					if (size > 0) {
						String  str = onDataReceived(buffer, size);
						// Hex text accumulates across reads because one frame may arrive in
						// several chunks.
						tempCard = tempCard + str;
						
						// A frame is 28 hex characters. At 56 characters k is 28, so only the
						// newest 28 are kept.
						if (tempCard.length() > 0 && (tempCard.length() % 28 == 0)) {
							int k = tempCard.length() - 28;
							if (k > 0) {
								tempCard = tempCard
										.substring(tempCard.length() - 28);
							}
							// Characters 2 to 21 (five bytes after the first) become the card
							// text, and the message moves the broadcast onto the handler's thread.
							card = SerialPortService.decode(tempCard.substring(2, 22));
							handler.sendEmptyMessage(0);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	private String tempCard = "";
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			Log.i(TAG, "卡号：" + card);
			
			Intent intent = new Intent("action_readCard");
			sendBroadcast(intent);
		};
	};

//================待机开始============================================
	int i=0;
	private boolean isCancle = true;
	private Handler standByHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Acts only on exact equality. Because i grows in steps of 5000, a standby time of
			// 30000 matches on the sixth tick, and a value that is not a multiple of 5000 never
			// matches.
			if (message.what == 0&&i==sp.getStandbyTime()) {
				if (!ReadCardInfoActivity.isRemove) {
					reStartUsb();
				}else {
					if (ReadCardInfoActivity.isPlay) {
						System.out.println("ulay is playing------------");
						reStartUsb();
					}else {
						System.out.println("action_standBy--------");
						Intent intent = new Intent("action_standBy");
						sendBroadcast(intent);
					}
				}
					
			}
		}
	
	};
	
	/**
	 * 重新恢复暂停状态
	 */
	private void reStartUsb() {
		// Resumes the video view or the photo media player, depending on the activity's flags,
		// then asks the UI to show the play view again.
		if (ReadCardInfoActivity.isPlayVideo) {
			ReadCardInfoActivity.myVideoView.start();
		}else if(ReadCardInfoActivity.isPlayPhoto){
			if (ReadCardInfoActivity.uplayMediaPlay!=null) {
				ReadCardInfoActivity.uplayMediaPlay.start();
			}
		}
		sendBroadcast(new Intent("action_visible_playview"));
	}
	
	/**
	 * 待机的定时任务
	 */
	
	public class MyTask extends Thread {

		@Override
		public void run() {
			while (isCancle) {
				// The counter is increased before the message is sent, so the first check sees
				// 5000.
				i += 5000;
				System.out.println("待机====i:"+ i);
				Message message = standByHandler.obtainMessage(0);
				standByHandler.sendMessage(message);
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
//===========================待机结束======================================================	
}
