/*
 * Schedules an automatic shutdown and power-on. Each start request either arms the schedule or
 * disarms it. To arm it, the service takes a reference time, which is either the device clock or a
 * caller-supplied "now" that is also written to the system clock through a root shell. It then
 * turns the "stop" and "start" wall-clock times into two relative hour/minute intervals and hands
 * them to setPowerOnOff. The outcome is broadcast as RESPONSE_ACTION. The static NOW, START and
 * STOP fields carry the reference and target times from onStart into setupTimer.
 */
package com.veltetia.stdcall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Smdt_service extends Service {
    private static final String TAG = Smdt_service.class.getName();
    public static final String KEY_RESPONSE = "response";
    public static final String RESPONSE_ACTION = "com.smdt.spot.autobootresponse";
    /**
     * These fields are static, so the last request's values are shared by every instance until the
     * next request overwrites them.
     */
    public static String NOW = "";
    public static String START = "";
    public static String STOP = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "SMDT_service Switch machine onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null)
            return;

        // Only "smdt" equal to "1" arms the timer; any other value, including null, disarms it.
        String smdt = intent.getStringExtra("smdt");
        String smdt_settime = intent.getStringExtra("smdt_settime");
        if ("1".equals(smdt)) {
            if (smdt_settime == null) {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c = Calendar.getInstance();
                NOW = simpleDate.format(c.getTime());
            } else if (smdt_settime.equals("1")) {
                NOW = intent.getStringExtra("now");
                setSystemDate(NOW.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "."));
            } else {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c = Calendar.getInstance();
                NOW = simpleDate.format(c.getTime());
            }

            START = intent.getStringExtra("start");
            STOP = intent.getStringExtra("stop");
            Log.i(TAG, "SMDT_service Switch machine onStart");
            Log.i(TAG, "NOW:" + NOW + ",START" + START + ",STOP" + STOP);
            // Nothing is broadcast on this path, so a listener for RESPONSE_ACTION gets no reply.
            if (START == null || STOP == null) {
                Log.i(TAG, "SMDT_service Time given to null\t,Please pass value again");
            } else {
                setupTimer(NOW, START, STOP);
            }
        } else {
            Log.i(TAG, "SMDT_service Close the timer switch machine");
            // This is the same fixed argument set that the failure branches of setupTimer write.
            setPowerOnOff((byte) 00, (byte) 04, (byte) 00, (byte) 04, (byte) 00);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "SMDT_service Switch machine onDestroy");
    }

    private void delay(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the wall-clock times into two intervals: now to shutdown, and shutdown to power-on.
     * Example: now "... 08:10:00", stop "09:05", start "10:20" gives h1=8, f1=10, h2=9, f2=5,
     * h3=10, f3=20. The start interval is 1 h 15 min. The stop interval borrows an hour and
     * becomes 0 h 55 min. So setPowerOnOff(1, 15, 0, 55, 3) is written. The seconds of now are
     * ignored, and both targets must fall later the same day.
     */
    private void setupTimer(String now, String start, String stop) {
        Log.i(TAG, "setup timer");
        try {
            String[] timestop = time(stop);
            String[] timestart = time(start);
            String now1 = nowstime(now);
            int h1 = Integer.parseInt(nowstimehour(now1));
            // now1 is "HH:mm:ss". The inner call picks "mm", and the outer split leaves it
            // unchanged, so f1 is the current minute.
            int f1 = Integer.parseInt(nowstimehour(nowstimemin(now1)));
            int h2 = Integer.parseInt(timestop[0]);
            int f2 = Integer.parseInt(timestop[1]);
            int h3 = Integer.parseInt(timestart[0]);
            int f3 = Integer.parseInt(timestart[1]);
            int timeh = h3, timef = f3;
            // A power-on before the shutdown, even in the same hour, fails like an earlier hour
            if (h3 > h2 || h3 == h2 && f3 >= f2) {
                // Time from shutdown until power-on
                if (h3 == h2 & f3 >= f2) {
                    timef = f3 - f2;
                    timeh = 0;
                } else if (h3 > h2) {
                    if (f3 >= f2) {
                        timeh = h3 - h2;
                        timef = f3 - f2;
                    } else {
                        timeh = h3 - h2 - 1;
                        // Borrows an hour when the start minute is below the stop minute. For
                        // example, stop 09:50 and start 11:10 give 1 h 20 min.
                        timef = f3 - f2 + 60;
                    }
                }

                // Shutdown may not be earlier than now. Within the same hour, a later or equal
                // minute gives an off delay of 0 hours.
                if (h2 == h1 & f2 >= f1) {
                    setPowerOnOff((byte) timeh, (byte) timef, (byte) 00, (byte) (f2 - f1), (byte) (3));
                    sendResponse(1);
                    Log.i(TAG, "Switch machine set successfully1");
                    Log.i(TAG, timeh + "--" + timef + "--" + 00 + "--" + (f2 - f1));
                } else if (h2 > h1) {
                    if (f2 >= f1) {
                        setPowerOnOff((byte) timeh, (byte) timef, (byte) (h2 - h1), (byte) (f2 - f1), (byte) (3));
                        sendResponse(1);
                        Log.i(TAG, "Switch machine set successfully2");
                        Log.i(TAG, timeh + "--" + timef + "--" + (h2 - h1) + "--" + (f2 - f1));
                    } else {
                        setPowerOnOff((byte) timeh, (byte) timef, (byte) (h2 - h1 - 1), (byte) (f2 - f1 + 60), (byte) (3));
                        sendResponse(1);
                        Log.i(TAG, "Switch machine set successfully3");
                        Log.i(TAG, timeh + "--" + timef + "--" + (h2 - h1 - 1) + "--" + (f2 - f1 + 60));
                    }
                } else {
                    // Shutdown has already passed today, so failure is reported and the fixed
                    // disarm arguments are written.
                    sendResponse(0);
                    Log.i(TAG, "Switch machine, Setup failed" + "-");
                    setPowerOnOff((byte) 00, (byte) 04, (byte) 00, (byte) 04, (byte) 00);
                }
            } else {
                sendResponse(0);
                Log.i(TAG, "Switch machine, Setup failed");
                setPowerOnOff((byte) 00, (byte) 04, (byte) 00, (byte) 04, (byte) 00);
            }
        } catch (NumberFormatException e) {
            // Only a non-numeric field reaches here, and no response is broadcast in that case.
            Log.i(TAG, "Time switch machine data errors");
            e.printStackTrace();
        }
    }

    /**
     * Opens the device node, passes it the five values and closes it again on every call. The
     * result is always 0, whatever the native calls do.
     */
    int setPowerOnOff(byte on_h, byte on_m, byte off_h, byte off_m, byte week) {
        int fd;

        fd = posix.open("/dev/McuCom", 3, 0666);
        posix.poweronoff(on_h, on_m, off_h, off_m, week, fd);
        posix.close(fd);
        return 0;
    }

    /**
     * Splits "HH:mm" into hour and minute strings; setupTimer reads indexes 0 and 1.
     */
    public String[] time(String newStr) {
        return newStr.split(":");
    }

    public String nowstime(String newStr) {
        // Takes the time part after the space in "yyyy-MM-dd HH:mm:ss".
        return newStr.split(" ")[1];
    }

    public String nowstimehour(String newStr) {
        return newStr.split(":")[0];
    }

    public String nowstimemin(String newStr) {
        return newStr.split(":")[1];
    }

    /**
     * Broadcasts RESPONSE_ACTION with KEY_RESPONSE set to "OK" for 1 and "fail" for any other
     * value. The broadcast is not restricted to a package.
     */
    public void sendResponse(int i) {
        if (i == 1) {
            Log.i(TAG, "OK");
        } else {
            Log.i(TAG, "fail");
        }

        Intent result = new Intent();
        result.setAction(RESPONSE_ACTION);
        if (i == 1) {
            result.putExtra(KEY_RESPONSE, "OK");
        } else {
            result.putExtra(KEY_RESPONSE, "fail");
        }
        sendBroadcast(result);
    }

    public void setSystemDate(String s) {
        // Only a plain date argument may reach the root shell
        if (s == null || !s.matches("[0-9.]+")) {
            Log.i(TAG, "Invalid date value");
            return;
        }

        Process process = null;
        DataOutputStream os = null;
        DataInputStream is = null;

        // One root shell runs these in order: timezone property, date, then clock -w. The final
        // exit ends the shell so that waitFor can return.
        String command0 = "setprop persist.sys.timezone GMT\n";
        String command1 = "/system/bin/date -s " + s + "\n";
        String command2 = "clock -w\n";
        String command3 = "exit\n";
        try {
            int ret;
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());

            os.writeBytes(command0);
            os.writeBytes(command1);
            os.writeBytes(command2);
            os.writeBytes(command3);
            os.flush();
            // Blocks until the shell exits. Output is read only afterwards, and only as much as
            // available() reports at that moment.
            ret = process.waitFor();
            is = new DataInputStream(process.getInputStream());
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // Logs the shell output with the exit code appended.
            String strbuf = new String(buffer) + ret;
            Log.i("tag", strbuf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams and ends the process, ignoring any exception raised while doing
            // so.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
    }
}
