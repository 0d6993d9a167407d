/*
 * Relays power-schedule requests to Smdt_service. After boot it starts the service with "smdt" set
 * to "0", which the service handles by switching the timer off. On the "com.smdt.spot.autoboot"
 * action it forwards the caller's five string extras unchanged so the service can arm the timer.
 */
package com.veltetia.stdcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = MyReceiver.class.getName();
    public static final String KEY_RESPONSE = "response";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i(TAG, "Received BOOT_COMPLETED, ready to start service_smdt " +
                    ", Stop switch machine");
            Intent startIntent = new Intent("com.veltetia.stdcall.Smdt_service");
            // Any value other than "1" sends the service into its timer-off branch.
            startIntent.putExtra("smdt", "0");
            startIntent.setPackage(context.getPackageName());
            context.startService(startIntent);
        } else if (intent.getAction().equals("com.smdt.spot.autoboot")) {
            Log.i(TAG, "Received com.smdt.spot.autoboot, Start switch machine");
            Intent startIntent = new Intent(context, Smdt_service.class);

            try {
                // Missing extras are copied as null. The service then uses the current time for a
                // null "smdt_settime" and refuses to arm if "start" or "stop" is null.
                startIntent.putExtra("smdt_settime", intent.getStringExtra("smdt_settime"));
                startIntent.putExtra("start", intent.getStringExtra("start"));
                startIntent.putExtra("stop", intent.getStringExtra("stop"));
                startIntent.putExtra("smdt", intent.getStringExtra("smdt"));
                startIntent.putExtra("now", intent.getStringExtra("now"));
                Log.i(TAG, "Start switch machine,now :" + intent.getStringExtra("now") + ",start:" + intent.getStringExtra("start") + ",stop:" + intent.getStringExtra("stop"));
            } catch (Exception e) {
                Log.i(TAG, "The value problem");
                e.printStackTrace();
            }

            // Runs even when the copying above threw, so the service always gets a start request.
            context.startService(startIntent);
        }
    }
}
