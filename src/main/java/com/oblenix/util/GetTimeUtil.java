/*
 * Gets the current time from the pool.ntp.org NTP pool through SntpClient and adds
 * SystemClock.elapsedRealtime minus the client's reference value. When the request fails it
 * returns the last stored value, which is 0 at first.
 */
package com.oblenix.util;

import android.os.SystemClock;

import java.util.Date;

/**
 * 获取网络时间
 */

public class GetTimeUtil {

	private long now = 0;


	public long getNetTime() {	

		SntpClient client = new SntpClient();
		if(client.requestTime("pool.ntp.org", 1000)) {
			now = client.getNtpTime()+SystemClock.elapsedRealtime()-client.getNtpTimeReference();
			Date d=new Date(now);
			System.out.println("current time-------------"+d.toString());
			System.out.println("current long----------------"+now);
		}
		return 	now;	
	}

}
