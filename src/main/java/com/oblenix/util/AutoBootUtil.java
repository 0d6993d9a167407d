/*
 * Accepts one weekly power schedule entry at a time, checks its times against each other and
 * against the last stored entry for the same week, stores it through WeekmissDao, and then pushes
 * the schedule to the hardware. The push goes through TimingPowerSchedule when the stored timing
 * flag is 1, and otherwise goes straight to the MCU device through posix.poweronoff. Two more
 * methods set a single off-today, on-tomorrow cycle by system broadcast, one doing its own date
 * arithmetic and one formatting Date objects. getInstence must run before setData, because it sets
 * the static context, DAO and scheduler that all the other methods use.
 */
package com.oblenix.util;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import com.oblenix.db.service.WeekmissDao;
import com.oblenix.utils.domain.BootList;
import com.oblenix.utils.domain.Weekmiss;
import com.veltetia.stdcall.posix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AutoBootUtil {
	/**
	 * Holds the last timing flag read by saveAndApply; it stays -1 until then.
	 */
	public static int TIME_ACTION_STATUS_POWER = -1;
	/**
	 * Shared formatter whose dash-separated output turnDate splits into numbers.
	 */
	static SimpleDateFormat newsimpleFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	public static AutoBootUtil instence;
	private List<Weekmiss> weekmissList;
	String offTime;
	String onTime;
	String weekStr;
	public static Context ctx = null;
	private static WeekmissDao dao;
	private static TimingPowerSchedule powerSchedule;

	/**
	 * The instance is reused, but context, DAO and scheduler are replaced on every call, so the
	 * latest caller's context serves all later work.
	 */
	public static AutoBootUtil getInstence(Context context) {
		if (instence == null) {
			instence = new AutoBootUtil();
		}
		ctx = context;
		dao = new WeekmissDao(context);
		powerSchedule = new TimingPowerSchedule(context);
		return instence;
	}

	public void setData(String weekStr, String onTime, String offTime) {
		this.weekStr = weekStr;
		this.onTime = onTime;
		this.offTime = offTime;
		addIfValid();
	}

	/**
	 * Times are "HH:mm" text; a value without a colon throws ArrayIndexOutOfBoundsException, and
	 * non-digits throw NumberFormatException. Rejected entries are only logged and never stored.
	 */
	public void addIfValid() {
		Weekmiss miss = new Weekmiss();
		miss.setWeek(weekStr);
		miss.setOntime(onTime);
		miss.setOfftime(offTime);

		System.out.println("开机时间：" + onTime);
		System.out.println("关机时间：" + offTime);

		List<Weekmiss> list = dao.findlogAll(weekStr);
		
		
		String[] s_str = time(onTime);// 新设定的开机时间切分
		int onHour = Integer.parseInt(s_str[0]);
		int onMinute = Integer.parseInt(s_str[1]);
		
		String[] _str = time(offTime);// 新设定的关机时间切分
		int offHour = Integer.parseInt(_str[0]);
		int offMinute = Integer.parseInt(_str[1]);
		
		// When the week already has entries, only the last one returned by findlogAll is compared:
		// with a last off time of 12:00, an on time of 12:00 is rejected, while 12:30 to 18:00 is
		// added.
		if (list.size() > 0) {
			System.out.println("进来这里了============1");
			String[] t_str = time(list.get(list.size() - 1).getOfftime());// 上一次设定的关机时间转换成整型
			int lastOffHour = Integer.parseInt(t_str[0]);
			int lastOffMinute = Integer.parseInt(t_str[1]);
			
			if(onHour>=lastOffHour){//新设定的开机时间大于上一次关机时间
				if(onHour==lastOffHour&&onMinute<=lastOffMinute){
					LogUtil.write2File("新增开机时间需大于上次关机时间", ctx);
				}else{
					// Off must be strictly later than on within the same day, so an entry running
					// past midnight, such as 22:00 to 06:00, is rejected.
					if(offHour>=onHour){//新设定的关机时间大于开机时间
						if(offHour==onHour&&offMinute<=onMinute){//关机时间不晚于开机时间
							System.out.println("==================1");
							LogUtil.write2File("设置时间错误", ctx);
						}else {
							add(miss);
						}
					}else{//新设定的关机时间小于开机时间
						System.out.println("==================2");
						LogUtil.write2File("设置时间错误", ctx);
					}
				}
			}else{
				LogUtil.write2File("新增开机时间需大于上次关机时间", ctx);
			}
		}else{
			System.out.println("houron============"+offHour);
			System.out.println("houron============"+onHour);
			if(offHour>=onHour){//新设定的关机时间大于开机时间
				if(offHour==onHour&&offMinute<=onMinute){//关机时间不晚于开机时间
					System.out.println("==================3");
					LogUtil.write2File("设置时间错误", ctx);
				}else {
					System.out.println("进来这里了============2");
					add(miss);
				}
			}else{//新设定的关机时间小于开机时间
				System.out.println("==================4");
				LogUtil.write2File("设置时间错误", ctx);
			}
			
		}

	}

	public String[] time(String times) {
		return times.split(":");

	}

	public void add(Weekmiss miss) {

		// The entry is saved whether or not the week has entries; the lookup only refreshes
		// weekmissList.
		weekmissList = dao.findlogAll(miss.getWeek());

		if (weekmissList.size() > 0) {
			saveAndApply(miss);
		} else {
			saveAndApply(miss);
		}

	}

	public void saveAndApply(Weekmiss miss) {
		try {
			// Insert errors are printed and swallowed, so the schedule is still applied from
			// whatever the DAO holds.
			dao.Inserweek(miss);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Flag 1 hands the next times to the scheduler; any other value sends a fixed poweronoff
		// argument set to the MCU.
		TIME_ACTION_STATUS_POWER = dao.find().getTiming();
		if (TIME_ACTION_STATUS_POWER == 1) {
			System.out.println("我来===============1");
			powerSchedule.sendNextPowerTimes();
		} else {
			System.out.println("我来===============2");
			setPowerOnOff( (byte)0x00, (byte)4, (byte)0x00, (byte)4, (byte)0x00);
		}

	}

	/**
	 * Returns 0 whether or not open and poweronoff succeed; the descriptor is closed after each
	 * call.
	 */
	int setPowerOnOff(byte mode,byte time1, byte time2, byte time3, byte time4) {
		int fd;
		// 以读写方式打开 MCU 设备
		fd = posix.open("/dev/McuCom", 3, 0666);
		posix.poweronoff(mode,time1, time2, time3, time4, fd);
		posix.close(fd);
		return 0;
	}
	/**
	 * Uses only the first list entry: its end time is the power-off time today and its start time
	 * the power-on time tomorrow, both sent as year, month, day, hour, minute arrays.
	 */
	public void wotuSetBoot(Context context,ArrayList<BootList> data){
		
		Calendar c = Calendar.getInstance();
		
		c.setTime(new Date());
    	String startTime = data.get(0).getBootStartTime();
    	String split[] = startTime.split(":");
    	
    	int startHour = Integer.parseInt(split[0]);
    	int startMins= Integer.parseInt(split[1]);
    	
    	int currentyear = c.get(Calendar.YEAR);
		int currentmonth = c.get(Calendar.MONTH) + 1;
		int currentday = c.get(Calendar.DAY_OF_MONTH);
		
    	String endTime = data.get(0).getBootEndTime();
    	String _split[] = endTime.split(":");
    	
    	// Calendar is lenient by default, so day 32 of a 31-day month rolls over to day 1 of the
    	// next month, changing month and year as needed.
    	c.set(Calendar.DATE, currentday+1);//第二天
    	int nextyear = c.get(Calendar.YEAR);
		int nextmonth = c.get(Calendar.MONTH) + 1;
		int nextday = c.get(Calendar.DAY_OF_MONTH);
    	int endHour = Integer.parseInt(_split[0]);
    	int endMins= Integer.parseInt(_split[1]);
    	
    	Intent intent = new Intent("android.intent.action.setpoweronoff");
    	int[] timeoff={currentyear,currentmonth,currentday,endHour,endMins};//关机
    	int[] timeon={nextyear,nextmonth,nextday,startHour,startMins};//开机
    	intent.putExtra("timeon", timeon);
    	intent.putExtra("timeoff", timeoff);
        intent.putExtra("enable", true);//添加表示当前在做开关机定时设置
    	context.sendBroadcast(intent);
    	Log.i("张伟", "沃土主板关机了"+timeon+"\n 关机"+timeoff.toString());
	}
	/**
	 * The off time is today at endTime and the on time is tomorrow at startime, both keeping the
	 * current seconds; both times are "HH:mm" text.
	 */
	public void setboot(Context context,String startime,String endTime){
		
        /**
		 * 系统自带关机
		 */
		String[] str2 = endTime.split(":");
		int qun2 = Integer.parseInt(str2[0]);
		int zhengshu2 = Integer.parseInt(str2[1]);
		Date date = new Date();
		date.setHours(qun2);
		date.setMinutes(zhengshu2);
		
        /*开机时间*/
		String[] str = startime.split(":");
		int qun = Integer.parseInt(str[0]);
		int zhengshu = Integer.parseInt(str[1]);
		Date date2=new Date();
		Calendar c = Calendar.getInstance();     
        c.setTime(date2);   
        c.add(Calendar.DAY_OF_YEAR, 1);  //第二天 
        Date d1 = c.getTime();  
		d1.setHours(qun);
		d1.setMinutes(zhengshu);
		TimeSettingByBroadcast(context, d1, date);
	}
	
	/**
	 * The on time goes under "timeon" and the off time under "timeoff", each as the five ints from
	 * turnDate.
	 */
	public static void TimeSettingByBroadcast(Context context,Date date2,Date date){
		Intent intent = new Intent("android.56iq.intent.action.setpoweronoff");
		String date3 = newsimpleFormat.format(date2);
		Log.i("张伟", "关机时间:"+newsimpleFormat.format(date)+"\n 开机时间:"+date3);
		intent.putExtra("timeon", turnDate(date2));
		intent.putExtra("timeoff", turnDate(date));
		context.sendBroadcast(intent);
		
	}

	
	
	/**
	 * Formats to yyyy-MM-dd-HH-mm and splits on the dashes, so 07:30 on the fifth of March gives
	 * the year followed by 3, 5, 7, 30.
	 */
	public static int[] turnDate(Date date){
		int[] time = new int[5];
		String data = newsimpleFormat.format(date);
		time[0] = Integer.parseInt(data.split("-")[0]);
		time[1] = Integer.parseInt(data.split("-")[1]);
		time[2] = Integer.parseInt(data.split("-")[2]);
		time[3] = Integer.parseInt(data.split("-")[3]);
		time[4] = Integer.parseInt(data.split("-")[4]);
		return time;
	}
}
