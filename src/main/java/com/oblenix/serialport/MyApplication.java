/*
 * Keeps one lazily opened serial port at the constructor's path, opened at 9600 baud and shared
 * until closeSerialPort releases it.
 */
package com.oblenix.serialport;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class MyApplication extends Application {
	private SerialPort mSerialPort = null;
	private String path;
	
	public MyApplication(String path){
		super();
		this.path = path;
	}
	public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
		// An empty path throws before any open is tried; after a close, the next call opens a new
		// port.
		if (mSerialPort == null) {
			/* Check parameters */
			if ( path.length() == 0) {
				throw new InvalidParameterException();
			}

			/* Open the serial port */
			mSerialPort = new SerialPort(new File(path), 9600);
		}
		return mSerialPort;
	}

	public void closeSerialPort() {
		Log.i("chw", "Application ---> closeSerialPort");
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}
}
