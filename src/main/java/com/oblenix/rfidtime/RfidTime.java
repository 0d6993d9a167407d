/*
 * Drives a device over RfidTimeCommPort using one fixed 33-byte frame. open() fills the frame and
 * starts the port on a background thread, each setter writes its fields into the frame, and send()
 * appends an XOR checksum before handing it over. Every public setter holds mSyncObject, sends,
 * then polls the hex text gathered by the listener until a success or failure reply shows up or
 * three seconds pass. Reboot-time fields stay in the frame and go out again with every later send,
 * while the clock fields return to 0xff after each send.
 */
package com.oblenix.rfidtime;

import android.text.TextUtils;
import android.util.Log;

import com.oblenix.util.SharePreferenceUtil;

import java.util.Calendar;
import java.util.Date;

public class RfidTime {
	private String TAG = "RfidTime";
	/**
	 * Lock held by every public exchange, so frames and replies from two callers never interleave.
	 */
	private Object mSyncObject = new Object();
	private long time = 0;

	private static RfidTime sInstance = null;

	/**
	 * Hex text of all bytes received since the last matched reply; the listener appends to it on
	 * the port's side and checkEvent reads and clears it.
	 */
	private StringBuffer recvSB = new StringBuffer();
	private ICommListener mListener = new ICommListener() {
		@Override
		public void onExceptionHappen(String errorMsg) {
			Log.d(TAG, "onExceptionHappen");
		}

		@Override
		public void onCommDataIn(byte[] data, int offset, int len) {
			if (len > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < len; i++) {
					// Each byte becomes unpadded hex, so 0x0a appends just "a"; reply patterns are
					// matched against this joined text, not against byte boundaries.
					sb.append(Integer.toHexString(data[offset + i] & 0xFF));
				}
				Log.d(TAG, "接收数据:" + sb.toString() + "      " + (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
				recvSB.append(sb.toString());
			}
		}
	};
	// 返回应答超时时间
	private int timeOut = 3000;

	/**
	 * Frame layout: byte 0 is the header, 1–7 the clock, 8–13 and 14–19 the two reboot times, and
	 * 32 the checksum; every other byte holds 0xff once open() has run.
	 */
	private byte[] bData = new byte[33];

	public static RfidTime getInstance() {
		if (sInstance == null) {
			sInstance = new RfidTime();
		}

		return sInstance;
	}

	/**
	 * 检测应答事件
	 * 
	 * @param startTime
	 *            开始等待的时间
	 */
	private boolean checkEvent(long startTime) {
		// Busy-waits without sleeping. The success pattern is checked before the failure one, and
		// on timeout the buffer is left as it is.
		while (true) {
			if (recvSB.toString().contains("aa1ab")) {
				recvSB = new StringBuffer();
				return true;
			}
			if (recvSB.toString().contains("aa0aa")) {
				recvSB = new StringBuffer();
				return false;
			}
			if ((System.currentTimeMillis() - startTime) < timeOut) {
				continue;
			}
			return false;
		}
	}

	/**
	 * 打开串口
	 * 
	 */
	public void open(SharePreferenceUtil sp) {
		// The frame is filled on this new thread, so a setter called right after open() can send
		// before the header and 0xff fill are written.
		new Thread() {

			@Override
			public void run() {
				bData[0] = (byte) 0xaa;
				for (int i = 1; i < 32; i++) {
					bData[i] = (byte) 0xff;
				}

				RfidTimeCommPort.getInstance().addListener(mListener);

				RfidTimeCommPort.getInstance().doActionOpen(sp);
			}
		}.start();

	}

	/**
	 * 关闭服务
	 * 
	 */
	public void close() {
		RfidTimeCommPort.getInstance().doActionClose();
	}

	private void send() {
		try {
			// The checksum is the XOR of bytes 0–31; the freshly opened frame, 0xaa followed by 31
			// bytes of 0xff, gives 0xaa ^ 0xff = 0x55.
			bData[32] = 0;
			for (int i = 0; i < 32; i++) {
				bData[32] = (byte) (bData[32] ^ bData[i]);
			}
			RfidTimeCommPort.getInstance().doActionSend(bData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校准时间
	 * 
	 * @param date
	 */
	public boolean setMcuTime(Date date) {
		synchronized (mSyncObject) {
			Calendar c = Calendar.getInstance();
			if (date != null) {
				c.setTime(date);
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);
			// Calendar counts Sunday as 1, so Monday becomes 1, and Sunday, which gives 0, is
			// moved to 7.
			int dayofweek = c.get(Calendar.DAY_OF_WEEK) - 1;
			if (dayofweek == 0) {
				dayofweek = 7;
			}
			// Values are stored as plain binary, not BCD; a year ending in 24 sends the byte 24.
			bData[1] = Byte.parseByte((year % 100) + "");
			bData[2] = Byte.parseByte(month + "");
			bData[3] = Byte.parseByte(day + "");
			bData[4] = Byte.parseByte(dayofweek + "");
			bData[5] = Byte.parseByte(hour + "");
			bData[6] = Byte.parseByte(minute + "");
			bData[7] = Byte.parseByte(second + "");

			send();
			// Clock bytes go back to 0xff so that later heartbeats or reboot-time frames do not
			// resend this time.
			for (int i = 1; i < 8; i++) {
				bData[i] = (byte) 0xff;
			}
			return checkEvent(System.currentTimeMillis());
		}
	}

	/**
	 * 设置重启时间1
	 * 
	 * @param time
	 *            时间字符
	 */
	public boolean setRebootTime1(String time) {
		if (!TextUtils.isEmpty(time) && time.length() == 12) {
			synchronized (mSyncObject) {
				// The 12 characters are read as six two-digit decimals; a non-digit pair throws
				// NumberFormatException out of the lock.
				bData[8] = Byte.parseByte(time.substring(0, 2));
				bData[9] = Byte.parseByte(time.substring(2, 4));
				bData[10] = Byte.parseByte(time.substring(4, 6));
				bData[11] = Byte.parseByte(time.substring(6, 8));
				bData[12] = Byte.parseByte(time.substring(8, 10));
				bData[13] = Byte.parseByte(time.substring(10, 12));

				send();
				return checkEvent(System.currentTimeMillis());
			}
		}
		return false;
	}

	/**
	 * 设置重启时间2
	 * 
	 * @param time
	 *            时间字符
	 */
	public boolean setRebootTime2(String time) {
		if (!TextUtils.isEmpty(time) && time.length() == 12) {
			synchronized (mSyncObject) {
				bData[14] = Byte.parseByte(time.substring(0, 2));
				bData[15] = Byte.parseByte(time.substring(2, 4));
				bData[16] = Byte.parseByte(time.substring(4, 6));
				bData[17] = Byte.parseByte(time.substring(6, 8));
				bData[18] = Byte.parseByte(time.substring(8, 10));
				bData[19] = Byte.parseByte(time.substring(10, 12));

				send();
				return checkEvent(System.currentTimeMillis());
			}
		}
		return false;
	}

	/**
	 * 发送心跳
	 * 
	 */
	public boolean sendHeartbeat() {
		synchronized (mSyncObject) {

			// Sends the frame as it stands, including any reboot times set earlier.
			send();
			return checkEvent(System.currentTimeMillis());
		}
	}

}
