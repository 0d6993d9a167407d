/*
 * Android service that programs the MCU's timed power-off and power-on through the posix binding
 * on the /dev/McuCom node. On creation, and on each "on_off_change" broadcast, it reloads
 * config.json, picks the boot start and end times nearest to now, and turns them into two delays:
 * time until power-off, and the span from power-off to power-on. It stores these in preferences
 * and in the byte fields, then sends them with mode 3. It then records the current time under
 * "Date" and works out the interval since the previous record. bootStartTime and bootEndTime carry
 * over between calls, and dirPath must be set before the config file is read.
 */
package com.oblenix.other.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.Toast;

import com.oblenix.activity.R;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.utils.domain.BootList;
import com.oblenix.utils.domain.CompareTime;
import com.oblenix.utils.domain.ConfigInfo;
import com.veltetia.stdcall.posix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @apiNote 开关机设置Service
 */
public class PowerOnService extends Service {
    /**
     * Preference file used by savePowerOnOffDelays and saveRunTime. It keeps the last
     * on/off delays, the countTime flag and the previous run time under "Date".
     */
    public static final String PREFS_NAME = "SaveMyTime";

    public String TAG = "MCU Demo";
    /**
     * Entries parsed from config.json by getConfigInfo; compareOpenTime and compareCloseTime scan
     * them to pick the nearest times.
     */
    private ArrayList<BootList> bootLists;
    /**
     * Nearest configured start and end times as "H:mm" strings; each keeps its old value when
     * bootLists is null or empty.
     */
    private String bootStartTime;
    private String bootEndTime;
    private ConfigInfo info;
    boolean mbOpenOnOff = false;
    /**
     * Delay hours and minutes handed to setPowerOnOff; every call site here sends them only after
     * savePowerOnOffDelays has returned true, which overwrites all four.
     */
    byte bonh = 0;
    byte bonm = 3;
    byte boffh = 0;
    byte boffm = 3;
    private String time;
    /**
     * Base directory read from resources in onCreate; getConfigInfo appends
     * "ConfigFile/config.json" directly, so it needs a trailing separator.
     */
    private String dirPath;
    /**
     * Text built by compareDate describing the gap between the current and previously saved run
     * times.
     */
    private String interval;

    public BroadcastReceiver broadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the onCreate sequence so a changed config.json takes effect without
            // restarting the service.
            if (intent.getAction().equals("on_off_change")) {
                getConfigInfo();

                if(mbOpenOnOff) {
                    // The device is only written when all four delays parsed and were committed;
                    // on failure nothing is sent.
                    if (savePowerOnOffDelays()) {
                        setPowerOnOff(boffh, boffm, bonh, bonm, (byte) 3);
                    }
                } else {
                    if (savePowerOnOffDelays()) {
                        setPowerOnOff(boffh, boffm, bonh, bonm, (byte) 3);
                    }
                }
                // Runs whether or not the schedule was sent, so every broadcast still refreshes
                // the stored "Date".
                saveRunTime();
            }
        }

    };

    @Override
    public void onCreate() {

        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("on_off_change");
        registerReceiver(broadCast, intentFilter);
        // Must come before getConfigInfo, which builds the config file path from dirPath.
        dirPath = this.getResources().getString(R.string.dir_path);

        getConfigInfo();

        if(mbOpenOnOff) {
            if (savePowerOnOffDelays()) {
                setPowerOnOff(boffh, boffm, bonh, bonm, (byte) 3);
            }
        } else {
            if (savePowerOnOffDelays()) {
                setPowerOnOff(boffh, boffm, bonh, bonm, (byte) 3);
            }
        }
        saveRunTime();

        super.onCreate();
    }

    /**
     * Returns true after the four delays are parsed, stored in the byte fields and committed to
     * preferences. Example at 20:00 with no config: close 21:10 gives boffh 1, boffm 10; open 7:20
     * gives bonh 10, bonm 10.
     */
    public boolean savePowerOnOffDelays() {
        String openLD;
        String closeLD;
        String openLDH = null;
        String closeLDH = null;
        // Both calls must run first because they replace bootStartTime and bootEndTime with the
        // nearest entries from bootLists. When bootLists is null or empty they leave the previous
        // values, which start as null.
        compareOpenTime();
        compareCloseTime();

        // No end time: use the configured start time if there is one, otherwise the default 7:20
        // to 21:10 window.
        if (bootEndTime == null || bootEndTime.equals("")) {
            if ((bootStartTime != null) && (!bootStartTime.equals(""))) {
                if (!bootEndTime.equals("")) {
                    openLDH = getActualTime(getOpenTime(bootStartTime),getCloseTime(bootEndTime)).get("actualHour");
                    openLD = getActualTime(getOpenTime(bootStartTime),getCloseTime(bootEndTime)).get("actualMit");
                    closeLDH = getCloseTime(bootEndTime).get("closeHour");
                    closeLD = getCloseTime(bootEndTime).get("closeMit");
                } else {
                    openLDH = getActualTime(getOpenTime(bootStartTime),getCloseTime("21:10")).get("actualHour");
                    openLD = getActualTime(getOpenTime(bootStartTime),getCloseTime("21:10")).get("actualMit");
                    closeLD = null;
                }
            } else {
                // 未配置时使用默认时段 7:20 至 21:10
                openLDH = getActualTime(getOpenTime("7:20"),getCloseTime("21:10")).get("actualHour");
                openLD = getActualTime(getOpenTime("7:20"),getCloseTime("21:10")).get("actualMit");
                closeLDH = getCloseTime("21:10").get("closeHour");
                closeLD = getCloseTime("21:10").get("closeMit");
            }
        } else {
            // End time present; a blank start time falls back to 7:20 for the power-on span while
            // the configured end time still sets power-off.
            if (!bootStartTime.equals("")) {
                openLDH = getActualTime(getOpenTime(bootStartTime),getCloseTime(bootEndTime)).get("actualHour");
                openLD = getActualTime(getOpenTime(bootStartTime),getCloseTime(bootEndTime)).get("actualMit");
                closeLDH = getCloseTime(bootEndTime).get("closeHour");
                closeLD = getCloseTime(bootEndTime).get("closeMit");
            } else {
                openLDH =  getActualTime(getOpenTime("7:20"),getCloseTime("21:10")).get("actualHour");
                openLD = getActualTime(getOpenTime("7:20"),getCloseTime("21:10")).get("actualMit");
                closeLDH = getCloseTime(bootEndTime).get("closeHour");
                closeLD = getCloseTime(bootEndTime).get("closeMit");
            }
        }
        // A null or non-numeric value in any of the four strings throws here and lands in the
        // catch, which returns false.
        try {
            int onHour = Integer.parseInt(openLDH);
            int onMinute = Integer.parseInt(openLD);
            int offHour = Integer.parseInt(closeLDH);
            int offMinute = Integer.parseInt(closeLD);
            // Values from the delay helpers lie between 0 and 59, so the byte casts keep them
            // intact.
            bonh = (byte) onHour;
            bonm = (byte) onMinute;
            boffh = (byte) offHour;
            boffm = (byte) offMinute;

            // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the values are saved
            // before true is returned.
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("onHour", onHour);
            editor.putInt("onMinute", onMinute);
            editor.putInt("offHour", offHour);
            editor.putInt("offMinute", offMinute);
            editor.putBoolean("countTime", true);
            editor.commit();
            return true;
        } catch (Exception e) {
            // Shows the exception text centered and raised 200 pixels, then returns false so
            // callers skip setPowerOnOff.
            Toast toast = Toast.makeText(this, e.toString(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, -200);
            toast.show();
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only works as a started service.
        return null;
    }

    @Override
    public void onDestroy() {

        unregisterReceiver(broadCast);
    }

    /**
     *  取离当前时间最近的开机时间
     */
    public void compareOpenTime() {
        List<CompareTime> openTimeList = new ArrayList<>();
        if (bootLists != null && !bootLists.isEmpty()) {
            // Each entry's key is the minutes from now until its start time, wrapped over one day.
            // Example at 20:00: start 7:20 gives 20 minutes, and 7 minus 20 is -13, plus 24 is 11
            // hours, so 680. A start equal to now gives 0 and wins.
            for (BootList bootList : bootLists) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String sysTime = sdf.format(new Date());

                int tHourSys = Integer.parseInt(sysTime.substring(0, sysTime.indexOf(":")));
                int tHourBlock =
                        Integer.parseInt(bootList.getBootStartTime().substring(0,
                                bootList.getBootStartTime().indexOf(":")));

                int tMinuteSys = Integer.parseInt(sysTime.substring(sysTime.indexOf(":") + 1));
                int tMinuteBlock =
                        Integer.parseInt(bootList.getBootStartTime().substring(
                                bootList.getBootStartTime().indexOf(":") + 1))
                                - tMinuteSys;
                // Borrows an hour when the target minute is earlier than the current minute.
                if (tMinuteBlock < 0) {
                    tMinuteBlock += 60;
                    tHourBlock -= 1;
                }
                tHourBlock -= tHourSys;
                // A negative hour means the time has passed today, so it counts toward tomorrow.
                if (tHourBlock < 0) {
                    tHourBlock += 24;
                }
                openTimeList.add(new CompareTime((tHourBlock * 60 + tMinuteBlock), bootList.getBootStartTime()));
            }

            // Sorting uses CompareTime's natural order and the first element, the nearest, is taken.
            Collections.sort(openTimeList);
            bootStartTime = openTimeList.get(0).getTime();
        }
    }

    /**
     *  取离当前时间最近的关机时间
     */
    public void compareCloseTime() {
        List<CompareTime> closeTimeList = new ArrayList<>();
        if (bootLists != null && !bootLists.isEmpty()) {
            // Same nearest-time search as compareOpenTime, keyed on end times. Example at 20:00:
            // 21:10 scores 70 and 18:00 scores 1320, so 21:10 is chosen.
            for (BootList bootList : bootLists) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String sysTime = sdf.format(new Date());

                int tHourSys = Integer.parseInt(sysTime.substring(0, sysTime.indexOf(":")));
                int tHourBlock =
                        Integer.parseInt(bootList.getBootEndTime().substring(0,
                                bootList.getBootEndTime().indexOf(":")));

                int tMinuteSys = Integer.parseInt(sysTime.substring(sysTime.indexOf(":") + 1));
                int tMinuteBlock =
                        Integer.parseInt(bootList.getBootEndTime().substring(
                                bootList.getBootEndTime().indexOf(":") + 1))
                                - tMinuteSys;
                if (tMinuteBlock < 0) {
                    tMinuteBlock += 60;
                    tHourBlock -= 1;
                }
                tHourBlock -= tHourSys;
                if (tHourBlock < 0) {
                    tHourBlock += 24;
                }
                closeTimeList.add(new CompareTime((tHourBlock * 60 + tMinuteBlock), bootList.getBootEndTime()));
            }

            Collections.sort(closeTimeList);
            bootEndTime = closeTimeList.get(0).getTime();
        }
    }

    /**
     *  getConfigInfo()
     *  获取配置信息
     */
    private void getConfigInfo() {
        // Lines are joined without separators, which JSON tolerates. Any failure, such as a
        // missing file or bad JSON, is swallowed and leaves info and bootLists as they were. While
        // bootLists stays null or empty, the 7:20 to 21:10 defaults are used.
        String str;
        StringBuffer sb = new StringBuffer();
        File file = new File(dirPath + "ConfigFile/config.json");
        try {
            FileInputStream iStream = new FileInputStream(file);
            if (iStream != null) {
                InputStreamReader iReader = new InputStreamReader(iStream);
                BufferedReader bReader = new BufferedReader(iReader);
                while ((str = bReader.readLine()) != null) {
                    sb.append(str);
                }
                iStream.close();
                // ReadJson turns the joined text into ConfigInfo, whose boot list replaces
                // bootLists.
                info = ReadJson.readConfigJson(sb.toString(), this);
                bootLists = info.getBootList();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     *  getCurTime()
     *  获取当前系统时间
     */
    public String getCurTime() {
        // Calendar.MONTH is zero-based and no field is zero-padded, so 09:05:03 in January yields
        // a month of 0 and "9:5:3".
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return String.valueOf(year)+"-"
                +String.valueOf(month)+"-"
                +String.valueOf(day)+" "
                +String.valueOf(hour)+":"
                +String.valueOf(minute)+":"
                +String.valueOf(second);
    }

    /**
     *  getOpenTime()
     *  获取离开机剩余时间
     */
    public HashMap<String, String> getOpenTime(String countOpenTime) {
        // Counts hours and minutes from now until countOpenTime, wrapping past midnight. At 20:00,
        // "7:20" gives openHour 11 and openMit 20, and a time equal to now gives 0 and 0. An input
        // without ':' makes substring throw.
        HashMap<String,String> lastTimeMap = new HashMap<>();
        int ldHour;
        int ldMit;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String sysTime = sdf.format(new Date());

        int tHourSys = Integer.parseInt(sysTime.substring(0, sysTime.indexOf(":")));
        int tHourBlock =
                Integer.parseInt(countOpenTime.substring(0,countOpenTime.indexOf(":")));

        int tMinuteSys = Integer.parseInt(sysTime.substring(sysTime.indexOf(":") + 1));
        int tMinuteBlock =
                Integer.parseInt(countOpenTime.substring(countOpenTime.indexOf(":") + 1))
                        - tMinuteSys;
        if (tMinuteBlock < 0) {
            tMinuteBlock += 60;
            tHourBlock -= 1;
        }
        tHourBlock -= tHourSys;
        if (tHourBlock < 0) {
            tHourBlock += 24;
        }
        ldMit = tMinuteBlock;
        ldHour = tHourBlock;
        lastTimeMap.put("openMit",String.valueOf(ldMit));
        lastTimeMap.put("openHour",String.valueOf(ldHour));
        System.out.println("离开机时间还有："+ldHour+"小时"+ldMit+"分钟");

        return lastTimeMap;
    }

    /**
     * Subtracts the close delay from the open delay, borrowing an hour when the minutes go
     * negative; the result is the span from power-off to power-on. Example: at 20:00, an open time
     * of 7:20 (11h20) minus a close time of 21:10 (1h10) gives 10h10. Hours wrap past midnight, so at
     * 22:00 the same times (9h20 minus 23h10) also give 10h10.
     */
    public HashMap<String,String> getActualTime (HashMap<String,String> openTimeMap, HashMap<String,String> closeTimeMap) {
        HashMap<String,String> actuMap = new HashMap<>();

        int openHourTemp = Integer.parseInt(openTimeMap.get("openHour"));
        int openMitTemp = Integer.parseInt(openTimeMap.get("openMit"));
        int closeHourTemp = Integer.parseInt(closeTimeMap.get("closeHour"));
        int actualMitTemp = openMitTemp - Integer.parseInt(closeTimeMap.get("closeMit"));

        if (actualMitTemp < 0){
            actualMitTemp += 60;
            openHourTemp -= 1;
        }
        openHourTemp -= closeHourTemp;
        if (openHourTemp < 0) {
            openHourTemp += 24;
        }

        actuMap.put("actualHour",String.valueOf(openHourTemp));
        actuMap.put("actualMit", String.valueOf(actualMitTemp));
        return actuMap;
    }
    /**
     *  getCloseTime()
     *  获取离关机剩余时间
     */
    public HashMap<String, String> getCloseTime(String countCloseTime) {
        // Same countdown as getOpenTime under the closeHour and closeMit keys. At 20:00, "21:10"
        // gives 1 hour 10 minutes.
        HashMap<String,String> lastTimeMap = new HashMap<>();
        int ldHour;
        int ldMit;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String sysTime = sdf.format(new Date());


        int tHourSys = Integer.parseInt(sysTime.substring(0, sysTime.indexOf(":")));
        int tHourBlock =
                Integer.parseInt(countCloseTime.substring(0,countCloseTime.indexOf(":")));

        int tMinuteSys = Integer.parseInt(sysTime.substring(sysTime.indexOf(":") + 1));
        int tMinuteBlock =
                Integer.parseInt(countCloseTime.substring(countCloseTime.indexOf(":") + 1))
                        - tMinuteSys;
        if (tMinuteBlock < 0) {
            tMinuteBlock += 60;
            tHourBlock -= 1;
        }
        tHourBlock -= tHourSys;
        if (tHourBlock < 0) {
            tHourBlock += 24;
        }
        ldMit = tMinuteBlock;
        ldHour = tHourBlock;
        lastTimeMap.put("closeMit",String.valueOf(ldMit));
        lastTimeMap.put("closeHour",String.valueOf(ldHour));
        System.out.println("离关机时间还有："+ldHour+"小时"+ldMit+"分钟");
        return lastTimeMap;
    }

    /**
     * Builds a timestamp in the getCurTime format, compares it with the saved one, then saves the
     * new one.
     */
    public void saveRunTime () {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
       time = String.valueOf(year)+"-"
                +String.valueOf(month)+"-"
                +String.valueOf(day)+" "
                +String.valueOf(hour)+":"
                +String.valueOf(minute)+":"
                +String.valueOf(second);

        SharedPreferences localIn = getSharedPreferences(PREFS_NAME,0);
        // The current time is the default, so the first run finds no saved "Date" and compares the
        // time with itself, giving a zero interval.
        String tempTime = localIn.getString("Date",time);

        // Must run before the new time is written, or the comparison would only ever see the
        // current time.
        compareDate(time,tempTime);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Date",time);
        editor.commit();
    }

    /**
     * Splits s1 minus s2 into whole days, hours, minutes and seconds. For example, 90,061,000 ms
     * gives 1 day 1 hour 1 minute 1 second. If s1 is earlier, each part is negative, and a parse
     * failure leaves interval unchanged.
     */
    public void compareDate(String s1,String s2){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            Date d1 = df.parse(s1);
            Date d2 = df.parse(s2);
            long diff = d1.getTime() - d2.getTime();
            // The 86,400,000 ms day fits in an int, so the int products do not overflow before
            // promotion to long.
            long days = diff/(1000 * 60 * 60 * 24);
            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
            long seconds = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)
                    -minutes*(1000* 60))/1000;
            interval = " ++++ "+days+" days "+hours+" hours "+minutes+" minutes "+seconds+"seconds"+"\n";
            System.out.println(interval);
        } catch(Exception e) {

        }
    }

    /**
     * 	定时开关机设置
     *
     * @param	offHour		离关机时间，小时
     * @param	offMit		离关机时间，分钟
     * @param	onHour		离开机时间，小时
     * @param	onMit		离开机时间，分钟
     * @param	mode		3 开启，0 取消
     */
    int setPowerOnOff(byte offHour, byte offMit, byte onHour, byte onMit, byte mode)
    {
        // Each device helper opens its own descriptor and closes it before returning, so no
        // descriptor is held between calls.
        int fd = posix.open("/dev/McuCom", 3, 0666);
        if(fd < 0)
        {
            if(3==mode)
            {
                System.out.println("开启定时开关机-打开节点失败");
            }else
            if(0==mode)
            {
                System.out.println("取消定时开关机-打开节点失败");
            }

        }else
        {
            // poweronoff takes the power-on delay before the power-off delay, so the parameters
            // are reordered here.
            if(posix.poweronoff(onHour, onMit, offHour, offMit, mode, fd)!=0)
            {
                if(3==mode)
                {
                    System.out.println("开启定时开关机-设置命令失败！");
                }else
                if(0==mode)
                {
                    System.out.println("关闭定时开关机-设置命令失败！");
                }
            }else
            {
                if(3==mode)
                {
                    System.out.println("开启定时开关机-设置命令失败！");
                }else
                if(0==mode)
                {
                    System.out.println("定时开关机：关。");
                }
            }
        }
        posix.close(fd);
        // Returns 0 in every case; success or failure is only printed.
        return 0;
    }

    /**	@apiNote  使能看门狗
     *
     */
    int enable_watchdog()
    {
        int fd = posix.open("/dev/McuCom", 3, 0666);
        if(fd < 0)
        {
            System.out.println("打开看门狗-打开节点失败！");
        }else
        if(posix.watchdogenable((byte) 1,fd)!=0)
        {
            System.out.println("打开看门狗-设置失败！");
        }else
        {
            System.out.println(getCurTime()+"打开看门狗-设置成功；1分钟内不续时，系统自动重启。");
        }
        posix.close(fd);
        return 0;
    }

    /**	@apiNote  关闭看门狗
     *
     */
    int disable_watchdog()
    {
        int fd = posix.open("/dev/McuCom", 3, 0666);
        if(fd < 0)
        {
            System.out.println("关闭看门狗-打开节点操作失败！");
        }else
        if(posix.watchdogenable((byte) 0,fd)!=0)
        {
            System.out.println("关闭看门狗-设置失败！");
        }else
        {
            System.out.println("关闭看门狗-设置成功；系统不会关机");
        }
        posix.close(fd);
        return 0;
    }

    /**	@apiNote  看门狗续时
     *
     */
    int feed_watchdog()
    {
        int fd = posix.open("/dev/McuCom", 3, 0666);
        if(fd < 0)
        {
            System.out.println("看门狗续时-打开节点失败！");
        }else
        if(posix.watchdogfeed(fd)!=0)
        {
            System.out.println("看门狗续时-设置失败！");
        }else
        {
            System.out.println(getCurTime()+"看门狗续时-设置成功；1分钟内不续时，系统自动重启。");
        }
        posix.close(fd);
        return 0;
    }

    /**	@apiNote  获取版本号
     *
     */
    char getFwVersion()
    {
        char fv;
        int fd = posix.open("/dev/McuCom", 3, 0666);
        if(fd < 0)
        {
            System.out.println("显示版本-MCU节点操作失败！");
        }

        // Two particular codes print as A1 and A2; any other value prints as its character, and fv
        // is returned as read.
        fv = posix.getfwver(fd);

        if(fv<0)
        {
            System.out.println("显示版本-MCU获取失败！");
        }else
        if(fv=='\u00a1')
        {
            System.out.println("A1");
        }else
        if(fv=='\u00a2')
        {
            System.out.println("A2");
        }else
        {
            System.out.println(String.valueOf(fv));
        }
        posix.close(fd);
        return fv;
    }
}
