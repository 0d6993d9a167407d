/*
 * Holds a public uncaught-exception handler that asks AlarmManager to fire restartIntent one
 * second after the current wall-clock time and then calls ActivityControl.finishProgram();
 * onCreate runs only the base Application setup.
 */
package com.oblenix.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

public class AKApplication extends Application{
	PendingIntent restartIntent;
	public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {  
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {  
			System.out.println("有没有执行这里");
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用  
            ActivityControl.finishProgram();
        }  
    };  
	@Override
    public void onCreate() {
        super.onCreate();
    }  

	
}
