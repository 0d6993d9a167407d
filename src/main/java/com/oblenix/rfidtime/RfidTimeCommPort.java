/*
 * Owns one shared serial connection. doActionOpen opens the port once and starts a reader thread
 * that hands each chunk it reads to every listener; doActionClose interrupts that thread and
 * closes the port so it can be opened again; doActionSend writes on the caller's thread.
 */
package com.oblenix.rfidtime;

import android.util.Log;

import com.fl.io.SerialPort;
import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The serial port of the MCU clock board (/dev/ttyS0, 9600 baud): what it receives goes to the
 * listeners, doActionSend writes a frame.
 */
public class RfidTimeCommPort {
	private static final String TAG = "RfidTimeCommPort";
	private static RfidTimeCommPort sInstance;

	private final List<ICommListener> mListeners = new ArrayList<ICommListener>();
	private SerialPort mSerialPort;
	private OutputStream mOutputStream;
	private Thread mReadThread;

	public static synchronized RfidTimeCommPort getInstance() {
		if (sInstance == null) {
			sInstance = new RfidTimeCommPort();
		}
		return sInstance;
	}

	public synchronized void addListener(ICommListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void doActionOpen(SharePreferenceUtil sp) {
		if (mSerialPort != null) {
			return;
		}
		try {
			mSerialPort = new SerialPort(new File("/dev/ttyS0"), 9600, 0, sp);
			mOutputStream = mSerialPort.getOutputStream();
			final InputStream in = mSerialPort.getInputStream();
			mReadThread = new Thread() {
				@Override
				public void run() {
					// The same 64-byte array is refilled on every read, so a listener must copy
					// any bytes it keeps before returning.
					byte[] buf = new byte[64];
					try {
						int len;
						while (!isInterrupted() && (len = in.read(buf)) != -1) {
							for (ICommListener l : listeners()) {
								l.onCommDataIn(buf, 0, len);
							}
						}
					} catch (IOException e) {
						// An IOException that comes after doActionClose has interrupted the thread
						// belongs to the close and is not reported.
						if (!isInterrupted()) {
							exception(e);
						}
					}
				}
			};
			mReadThread.start();
		} catch (IOException e) {
			// Cleared so that a later doActionOpen tries again instead of returning early.
			mSerialPort = null;
			exception(e);
		}
	}

	public synchronized void doActionClose() {
		if (mSerialPort == null) {
			return;
		}
		mReadThread.interrupt();
		try {
			mSerialPort.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSerialPort = null;
		mOutputStream = null;
	}

	public void doActionSend(byte[] data) throws IOException {
		// Read once into a local, so a close on another thread cannot null the stream between the
		// check and the write.
		OutputStream out = mOutputStream;
		if (out == null) {
			throw new IOException("serial port not open");
		}
		out.write(data);
		out.flush();
	}

	private synchronized List<ICommListener> listeners() {
		// Callbacks run on this copy outside the lock, so a listener may be added while data is
		// being delivered.
		return new ArrayList<ICommListener>(mListeners);
	}

	private void exception(Exception e) {
		Log.e(TAG, "serial port: " + e);
		for (ICommListener l : listeners()) {
			l.onExceptionHappen(e.toString());
		}
	}
}
