/*
 * Reads the weekly power schedule from WeekmissDao and broadcasts one pair of times, the next
 * shutdown and the boot that follows it. sendNextPowerTimes looks for a shutdown later today and
 * then a boot after it, first today and then on the following days. When today has no shutdown
 * left, it hands over to xia_yi_tianzhaozhaozhao, which takes both times from later days. minTime
 * compares times as joined digits, and a time on a later day gets 24 hours added for each day
 * ahead before broadCastIntent sends it.
 */
package com.oblenix.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblenix.db.service.WeekmissDao;
import com.oblenix.utils.domain.Weekmiss;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Works out the next shutdown and boot times from the weekly schedule in WeekmissDao and
 * broadcasts them. Schedule days are keyed "1" (Monday) to "7" (Sunday), and times are "H:MM"
 * strings.
 */
public class TimingPowerSchedule {
    private String TAG = "TimingPowerSchedule";
    private Context context;
    /**
     * Static and replaced by a new WeekmissDao at the start of each search, so all instances share
     * the last one made.
     */
    private static WeekmissDao dao;
    /**
     * Working list, reassigned to each day's entries as the search moves through the week.
     */
    private List<Weekmiss> weekmissList;
    /**
     * boot_time and shutdown_time keep the last values found, in the form that is broadcast.
     */
    private String boot_time;
    private String shutdown_time;
    /**
     * Shared by listoff and liston; each call replaces it, so a list returned earlier is not
     * changed by a later call.
     */
    private List<String> list_time;
    /**
     * The context is used both to open the DAO and to send the broadcast, so it must stay valid
     * for each search.
     */
    public TimingPowerSchedule(Context context) {
        this.context = context;
    }

    /**
     * Shutdown is today's next off-time after now, and boot is the first on-time after that
     * shutdown. Later days are searched when today has nothing left.
     */
    public void sendNextPowerTimes() {
        dao = new WeekmissDao(context);
        Date current_time = new Date();
        Calendar calendar1 = Calendar.getInstance();//创建一个Calendar对象	
        // Hour and minute are joined as digits, so 14:30 gives 1430. minTime compares this against
        // schedule times joined the same way.
        int S = calendar1.get(Calendar.HOUR_OF_DAY);
        int F = calendar1.get(Calendar.MINUTE);

        calendar1.setTime(current_time);//将date值赋给Calendar对象
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so w is 0 on Sunday and 1 to 6 from Monday
        // to Saturday. Sunday is looked up as "7".
        int w = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
        weekmissList = new ArrayList<>();
        weekmissList.clear();
        //查询星期数据
        if (w < 0) {
            w = 0;
        } else if (w == 0) {
            weekmissList = dao.findlogAll("7");
        } else if (w > 0) {
            weekmissList = dao.findlogAll("" + w);
        }

        /**
         * 1.***********************当天数据*************
         */
        if (weekmissList.size() > 0) {
            // minTime returns the smallest off-time strictly later than now, or "error" when none
            // is left today.
            shutdown_time = minTime(S * 100 + F, listoff(weekmissList));

            // Example: at 14:30 with off-times 12:00, 18:00 and 22:15, the joined values 1200,
            // 1800 and 2215 give 1800, so the shutdown is 18:00. The boot search then joins 18:00
            // back into 1800 and, with on-times 7:30 and 19:00, picks 19:00. With no off-time
            // later today, the whole search moves to later days.
            if (shutdown_time == "error" || shutdown_time.equals("error")) {
                Log.i(TAG, "gxg === > Sorry I didn't find the shutdown data today");
                xia_yi_tianzhaozhaozhao();
            } else {
                // The boot search starts from the shutdown time, so only on-times after the
                // shutdown on the same day qualify.
                boot_time = minTime(Integer.parseInt(time(shutdown_time)[0] + time(shutdown_time)[1]), liston(weekmissList));
                /**
                 * *********************开机数据
                 */
                if (boot_time == "error" || boot_time.equals("error")) {
                    //***************************找第二天
                    int cont = 0;
                    // With no on-time left today, up to seven following days are scanned. cont
                    // counts days ahead and adds 24 hours for each one, so a first on-time of
                    // "7:30" two days on is sent as "55:30".
                    for (int a = 0; a < 7; a++) {
                        cont++;
                        // w moves to the next weekday number; from Saturday (6) the first pass
                        // reaches Sunday at 7.
                        w = w + 1;
                        Log.i(TAG, "cont----------->" + cont);
                        if (w <= 7) {
                            // Days with no entries are skipped, and the loop goes on to the next
                            // one.
                            weekmissList = dao.findlogAll("" + w);
                            if (weekmissList.size() > 0) {
                                Log.i(TAG, "boot_time11 :" + (Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1]);
                                Log.i(TAG, "power off time :" + shutdown_time);
                                // Only the first entry the DAO returned for that day is used, and
                                // the shutdown keeps today's time with no offset. Example: a
                                // shutdown at 22:00 today and an on-time of 6:30 tomorrow send
                                // start 30:30 and stop 22:00.
                                broadCastIntent((Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1], shutdown_time);
                                // One broadcast ends the day search; if seven days pass with no
                                // entries, nothing is sent.
                                break;
                            }
                        } else {
                            // Stepping past Sunday (8) wraps to Monday (1).
                            if (w == 8) {
                                w = 1;
                                // After the wrap w is 1, so the following passes go on to 2, 3 and
                                // so on.
                                weekmissList = dao.findlogAll("" + w);
                                if (weekmissList.size() > 0) {
                                    Log.i(TAG, "boot_time22 :" + (Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1]);
                                    Log.i(TAG, "power off time :" + shutdown_time);
                                    for (int cc = 0; cc < weekmissList.size(); cc++)
                                        Log.i(TAG, "boot_time22 =====cls:" + liston(weekmissList).get(cc).toString());
                                    Log.i(TAG, "boot_time22 =====" + liston(weekmissList).get(0).toString());
                                    Log.i(TAG, "boot_time22 =====time[0]:" + time(liston(weekmissList).get(0).toString())[0]);
                                    Log.i(TAG, "boot_time22 =====cont:" + cont);
                                    Log.i(TAG, "boot_time22 =====time[1]:" + time(liston(weekmissList).get(0).toString())[1]);
                                    broadCastIntent((Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1], shutdown_time);
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    Log.i(TAG, "boot_time :" + boot_time);
                    Log.i(TAG, "power off time :" + shutdown_time);
                    // Both times fall today here, so neither carries a day offset.
                    broadCastIntent(boot_time, shutdown_time);

                }
            }
        } else {
            Log.i(TAG, "gxg === > I'm sorry to today");
            // Today has no entries at all, so both times come from later days.
            xia_yi_tianzhaozhaozhao();
        }
    }

    /**
     * Used when today has no off-time left or no entries. The first later day with entries
     * supplies the shutdown: its first off-time, shifted by cont*24 hours.
     */
    public void xia_yi_tianzhaozhaozhao() {
        // A fresh DAO and list are set up here too, since this public method can also be called on
        // its own.
        dao = new WeekmissDao(context);
        weekmissList = new ArrayList<>();

        Date current_time = new Date();
        Calendar calendar1 = Calendar.getInstance();//创建一个Calendar对象	
        int S = calendar1.get(Calendar.HOUR_OF_DAY);
        int F = calendar1.get(Calendar.MINUTE);

        calendar1.setTime(current_time);//将date值赋给Calendar对象
        // The same weekday number as in sendNextPowerTimes: 0 for Sunday and 1 to 6 for Monday to
        // Saturday.
        int w = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
        weekmissList.clear();
        //查询星期数据
        if (w < 0) {
            w = 0;
        } else if (w == 0) {
            weekmissList = dao.findlogAll("7");
        } else if (w > 0) {
            weekmissList = dao.findlogAll("" + w);
        }
        // cont counts days ahead of today and gains one with each step of w, in this loop and in
        // the inner boot loops alike.
        int cont = 0;
        // Walks up to seven following days for the first one with entries, and that day supplies
        // the shutdown.
        for (int a = 0; a < 7; a++) {
            cont++;
            w = w + 1;
            Log.i(TAG, "cont----------->" + cont);
            if (w <= 7) {
                weekmissList = dao.findlogAll("" + w);
                if (weekmissList.size() > 0) {
                    // Example: today is Friday and Saturday's first entry has off-time 22:00; cont
                    // is 1, so shutdown_time is 46:00.
                    shutdown_time = (Integer.parseInt(time(listoff(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(listoff(weekmissList).get(0).toString())[1];

                    // If that day has more than one entry, the second entry's on-time is the boot.
                    // With a single entry, the boot is looked up on the days after it.
                    if (weekmissList.size() > 1) {
                        // Example: a second on-time of 23:30 on that day with cont 1 gives
                        // boot_time 47:30.
                        boot_time = (Integer.parseInt(time(liston(weekmissList).get(1).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(1).toString())[1];
                        broadCastIntent(boot_time, shutdown_time);
                        break;
                    } else {
                        // Keeps counting on the same day counter, so boot offsets stay measured
                        // from today.
                        for (int d = 0; d < 7; d++) {
                            // The boot search carries on from the shutdown day, so its first pass
                            // looks at the day after it.
                            w = w + 1;
                            cont++;
                            if (w <= 7) {
                                weekmissList = dao.findlogAll("" + w);

                                if (weekmissList.size() > 0) {
                                    // Example: with the shutdown on Saturday at 46:00, Sunday's
                                    // first on-time of 9:00 with cont 2 gives boot_time 57:00.
                                    boot_time = (Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1];
                                    broadCastIntent(boot_time, shutdown_time);
                                    break;
                                }
                            } else {
                                // Stepping past Sunday wraps to Monday, and cont keeps running.
                                if (w == 8) {
                                    w = 1;
                                    weekmissList = dao.findlogAll("" + w);

                                    if (weekmissList.size() > 0) {
                                        boot_time = (Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1];
                                        broadCastIntent(boot_time, shutdown_time);
                                        break;
                                    }
                                }
                            }
                        }
                        // Ends the outer search whether or not a boot day was found, so no later
                        // shutdown day is tried.
                        break;
                    }


                }
            } else {
                // The outer search wraps from Sunday to Monday in the same way, and cont still
                // counts real days ahead.
                if (w == 8) {
                    w = 1;
                    weekmissList = dao.findlogAll("" + w);
                    if (weekmissList.size() > 0) {
                        // The same shutdown rule as above, for a Monday reached across the week
                        // boundary.
                        shutdown_time = (Integer.parseInt(time(listoff(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(listoff(weekmissList).get(0).toString())[1];

                        // A second entry on Monday supplies the boot from its on-time, as in the
                        // branch above.
                        if (weekmissList.size() > 1) {
                            boot_time = (Integer.parseInt(time(liston(weekmissList).get(1).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(1).toString())[1];
                            broadCastIntent(boot_time, shutdown_time);
                            break;
                        } else {
                            // y stands on Monday here and steps to Tuesday on its first pass,
                            // because Monday was already used for the shutdown.
                            int y = 1;
                            for (int u = 0; u < 7; u++) {
                                y = y + 1;
                                cont++;
                                // y moves on from Tuesday separately from w, while cont still adds
                                // one day on each pass.
                                if (y <= 7) {
                                    weekmissList = dao.findlogAll("" + y);
                                    if (weekmissList.size() > 0) {
                                        boot_time = (Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1];
                                        broadCastIntent(boot_time, shutdown_time);
                                        break;
                                    }
                                } else if (y == 8) {
                                    y = 1;
                                    weekmissList = dao.findlogAll("" + y);
                                    if (weekmissList.size() > 0) {
                                        boot_time = (Integer.parseInt(time(liston(weekmissList).get(0).toString())[0]) + cont * 24) + ":" + time(liston(weekmissList).get(0).toString())[1];
                                        broadCastIntent(boot_time, shutdown_time);

                                        break;
                                    }
                                }
                            }
                            break;
                        }


                    }
                }
            }

        }
    }

    /**
     * Splits "H:MM" into hour and minute. A string without ":" yields one element, and reading
     * index 1 then throws.
     */
    public String[] time(String string) {
        return string.split(":");

    }

    /**
     * time2 holds "H:MM" strings, and each is turned into joined digits: "8:30" becomes 830.
     */
    public String minTime(int time1, List time2) {

        List ss = new ArrayList();
        int min2 = 0;
        //获取数据
        for (int i = 0; i < time2.size(); i++) {
            // Hour and minute strings are joined before parsing, so 18:00 gives 1800 and 8:05
            // gives 805.
            int sss = Integer.parseInt(time(time2.get(i).toString())[0] + time(time2.get(i).toString())[1]);
            ss.add(sss);
        }
        //排序
        Collections.sort(ss);

        //找出比time1大的最小值
        for (int j = 0; j < ss.size(); j++) {
            // With two-digit minutes, numeric order follows clock order, so 8:30 (830) sorts
            // before 12:00 (1200), and the first value above time1 in the sorted list is the
            // smallest one.
            int time11 = (Integer) ss.get(j);
            // The comparison is strict, so a schedule time equal to time1 is skipped.
            if (time1 < time11) {
                min2 = Integer.parseInt("" + ss.get(j));
                break;

            }
        }
        String a = "";
        // A match is always above time1, which is at least 0, so 0 can only mean nothing later was
        // found.
        if (min2 == 0) {
            a = "error";
        } else {
            String b = min2 + "";
            String f = b.substring(b.length() - 2, b.length());
            String s = b.substring(0, b.length() - 2);
            // The last two digits are the minutes, and an empty hour part becomes "0": 830 gives
            // "8:30", and 30 gives "0:30".
            a = (s.equals("") ? "0" : s) + ":" + f;
        }
        return a;
    }

    /**
     * Returns off-times in the order the DAO returned them, unsorted. Each call replaces
     * list_time.
     */
    public List listoff(List<Weekmiss> list) {
        list_time = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            list_time.add(list.get(j).getOfftime());
        }
        return list_time;
    }

    /**
     * The same as listoff but with on-times, in DAO order, and it also replaces list_time.
     */
    public List liston(List<Weekmiss> list) {
        list_time = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            list_time.add(list.get(j).getOntime());
        }
        return list_time;
    }

    /**
     * "start" carries the boot time and "stop" the shutdown time, both as "H:MM". Hours above 23
     * mean a later day.
     */
    public void broadCastIntent(String boot_time, String shutdown_time) {
        Log.i(TAG, "boot_time :" + boot_time);
        Log.i(TAG, "power off time :" + shutdown_time);

        Intent intent2 = new Intent();//创建Intent对象
        // Sent as an implicit broadcast under this action with three string extras, so a receiver
        // gets both times in one intent.
        intent2.setAction("com.smdt.spot.autoboot");
        intent2.putExtra("smdt", "1");
        intent2.putExtra("start", boot_time);
        intent2.putExtra("stop", shutdown_time);
        // Nothing is returned or awaited; each call sends one broadcast.
        context.sendBroadcast(intent2);

    }

}
