/*
 * Formats the device clock and parses date text through five shared SimpleDateFormat patterns. It
 * then builds relative-time labels, minute, millisecond and day differences, day offsets and
 * weekday names on top of those patterns. The parse helpers print the stack trace and return null
 * on text that does not match, so the difference methods need well-formed input. The relative
 * labels compare the gap from a parsed full timestamp to now against the milliseconds already
 * elapsed today.
 */
package com.oblenix.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
	/**
	 * The full pattern puts the date at characters 0-9 and the hours and minutes at 11-15, which
	 * the substring calls in parseDate and parseDateForGrowRecord rely on.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat sdf3 = new SimpleDateFormat("MM-dd");
	public static SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public static String dateFormat(){	
		
		return sdf.format(new Date()) ;	
		
	}
	
	public static String dateFormat2(){		
		return sdf2.format(new Date()) ;		
	}
	
	public static String dateFormat3(){		
		return sdf3.format(new Date()) ;		
	}
	
	public static String dateFormat4(){		
		return sdf4.format(new Date()) ;		
	}
	
	/**
	 * Returns null, after printing the stack trace, when dateStr does not match the pattern; the
	 * other parse overloads behave the same way.
	 */
	public static Date dateFormat(String dateStr){	
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * sdf1 carries no date, so the result is a time of day on the formatter's default day, and
	 * only differences between two such results are meaningful.
	 */
	public static Date dateFormat1(String dateStr){	
		Date date = null;
		try {
			date = sdf1.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Parses with the full pattern sdf, exactly as dateFormat(String) does.
	 */
	public static Date dateFormat2(String dateStr){	
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	 public static Date dateFormat3(String dateStr){	
		Date date = null;
		try {
			date = sdf2.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	public static String dateFormat4(Date date){		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");	
		return sdf.format(date) ;		
	}
	
	/**
	 * Empty or null input gives an empty string, while unparseable text, or text too short for a
	 * substring, returns null. today is the number of milliseconds since local midnight, so a gap
	 * of at most today means the time fell today.
	 */
	public static String parseDate(String strDate){
		String strAgo = "";
		if(TextUtils.isEmpty(strDate))
			return "";
		Calendar c = Calendar.getInstance();
		
		try {
			long time = sdf.parse(strDate).getTime();
			long now = 0;
			final long day = 24*3600*1000;
			//今天已过去的毫秒数
			long today = (c.get(Calendar.HOUR_OF_DAY)*3600 + c.get(Calendar.MINUTE)*60 + c.get(Calendar.SECOND))*1000;
			now = c.getTimeInMillis();
			// Only text that contains the current year anywhere gets a relative label; times from
			// other years show their "yyyy-MM-dd" prefix.
			if(strDate.contains(Integer.toString(c.get(Calendar.YEAR)))){
				now -= time;
				// A future time is shown as "刚刚", the same as a gap under a minute.
				if(now < 0){
					strAgo = "刚刚";
				}else if(now > 0 && now <= today){
					// Example at 18:00: a gap of 9,000,000 ms is 9000 s, so 9000/60/60 = 2 and the
					// label is "2小时前". A 5-hour gap exceeds 3 and shows "今天" plus
					// substring(10,16), which is a space and "HH:mm".
					now = now/1000;				
					if(now < 60){
						strAgo = "刚刚";
					}else if(now >=60 && now < 3600){
						now = now/60;
						strAgo = now +"分钟前";
					}else if(now >=3600){
						now = now/60/60;
						if(now <= 3){
							strAgo = now+"小时前";
						}else{
							strAgo = "今天" + strDate.substring(10,16);
						}
					}					
				}else{			
					// Gaps up to today plus one day mean the time fell yesterday and give "昨天",
					// gaps up to today plus two days give "前天", and older times this year show
					// "MM-dd".
					if(now <= today + day && now > 0){
						strAgo = "昨天";
					}else if(now <= today + day*2 && now > 0){
						strAgo = "前天";
					}else{
						strAgo = strDate.substring(5,10);
					}				
				}
			}else{
				strAgo = strDate.substring(0,10);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return strAgo;
	}
	
	public static String getFormatTime(String DatetimeStr,String formatStr){
		String fomartStr = null;
		Date date = null;
		try {
			date = sdf.parse(DatetimeStr);
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			fomartStr = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return fomartStr;
	}
	
	/**
	 * This instance method gives coarser labels. Any gap under today is "今天", its boundaries are
	 * exclusive, and other years show "yyyy-MM". Empty text fails parsing and returns null.
	 */
	public String parseDateForGrowRecord(String strDate){
		String strAgo = "";
		
		Calendar c = Calendar.getInstance();
		
		try {
			long time = sdf.parse(strDate).getTime();
			long now = 0;
			final long day = 24*3600*1000;
			//今天已过去的毫秒数
			long today = (c.get(Calendar.HOUR_OF_DAY)*3600 + c.get(Calendar.MINUTE)*60 + c.get(Calendar.SECOND))*1000;
			now = c.getTimeInMillis();
			if(strDate.contains(Integer.toString(c.get(Calendar.YEAR)))){
				now -= time;
				if(now < 0){
					strAgo = "刚刚";
				}else if(now > 0 &&now < today){
					strAgo = "今天";
				}else{		
					if(now < today + day && now > 0){
						strAgo = "昨天";
					}else if(now < today + day*2 && now > 0){
						strAgo = "前天";
					}else{
						strAgo = strDate.substring(5,10);
					}				
				}
			}else{
				strAgo = strDate.substring(0,7);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return strAgo;
	}
	
	
	public static Date nextNMi(Date date,int MiNum){
		long aging=60000*MiNum;// 时差 　 60*1000   60000
		long time=date.getTime();
		long result=time+aging;
		Date d2=new Date(result);
		
		return d2;
	}
	public static String hourMinuteFormat(Date date)
	 {
		if(date ==null)return "";
	        return sdf1.format(date);
	 }
	
	
	/**
	 * Both arguments use the full pattern. Start minus stop is truncated toward zero, so a
	 * 90-second gap gives 1 and -90 seconds gives -1. An unparseable argument leaves a null Date,
	 * and the subtraction then throws NullPointerException.
	 */
	public static int timeDifference(String start, String stop){//时间相减获得分钟数	
		long diff;	
		Date d1 = dateFormat(start);
		Date d2 = dateFormat(stop);	
		diff = d1.getTime() - d2.getTime();
		return (int) (diff / 1000 / 60);
	}
	
	/**
	 * The times are "HH:mm", so "10:30" and "09:00" give 90. The cast comes before the divisions;
	 * two times of day differ by under 86,400,000 ms, which fits in an int.
	 */
	public static int timeDifference1(String start, String stop){//时间相减获得分钟数	
		long diff;	
		Date d1 = dateFormat1(start);
		Date d2 = dateFormat1(stop);	
		diff = d1.getTime() - d2.getTime();
		return (int)diff / 1000 / 60;
	}

	public static int dateTimeDifference(String dateStartTime, String dateCurrentTime) { //日期时间相减获得分钟数
		long diff;
		Date d1 = dateFormat2(dateStartTime);
		Date d2 = dateFormat2(dateCurrentTime);
		diff = d1.getTime() - d2.getTime();
		return (int) (diff / 1000 / 60);		
	}
	
	public static long dateTimeDifference1(String start, String stop) {//日期时间相减获得毫秒数		
		long diff;	
		Date d1 = dateFormat2(start);
		Date d2 = dateFormat2(stop);	
		diff = d1.getTime() - d2.getTime();
		return diff;
	}
	
	/**
	 * Day-only text parses to local midnight, so the result is normally a whole number of days
	 * expressed in milliseconds.
	 */
	public static long dateTimeDifference2(String start, String stop) {//日期相减获得毫秒数		
		long diff;	
		Date d1 = dateFormat3(start);
		Date d2 = dateFormat3(stop);	
		diff = d1.getTime() - d2.getTime();
		return diff;
	}
	
	public static String getDateAfterDay(int iDays){//日期加减			
		
		Calendar  c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, iDays);
		
		return sdf2.format(c.getTime());//返回字符串格式
		
		
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. It is remapped so Monday is 1
	 * and Sunday is 7, then turned into a Chinese numeral, with "日" for Sunday. Unparseable text
	 * leaves 0, and the method returns null.
	 */
	public static String dayForWeek(String pTime) {//判断是周几
        Calendar c = Calendar.getInstance();
        int dayForWeek = 0;
        try {
            c.setTime(sdf2.parse(pTime));
            if(c.get(Calendar.DAY_OF_WEEK) == 1){
                dayForWeek = 7;
            }else{
                dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String day = null;
        if(dayForWeek == 1){
            day = "一";
        }else if(dayForWeek == 2){
            day = "二";
        }else if(dayForWeek == 3){
            day = "三";
        }else if(dayForWeek == 4){
            day = "四";
        }else if(dayForWeek == 5){
            day = "五";
        }else if(dayForWeek == 6){
            day = "六";
        }else if(dayForWeek == 7){
            day = "日";
        }
        return day;
    }
	
	public static String threeDaysAgo() {//得到3天前时间
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar.add(Calendar.DATE,-3);  
		Date date = calendar.getTime();
		return dateFormat.format(date);
		
	}
	
	/**
	 * Returns the signed whole days from now to the given date's midnight, truncated toward zero.
	 * At 15:00, tomorrow is 9 hours away and gives 0, the day after gives 1, and yesterday gives
	 * -1. Parse errors reach the caller.
	 */
	public static int daysBetween(String smdate) throws ParseException {//当前日期与给定日期之间差值天数

		Date curDate = new Date();
		Date bmdate = sdf2.parse(smdate);
	
		Calendar bz = Calendar.getInstance();
		bz.setTime(curDate);
		long time1 = bz.getTimeInMillis();
	
		bz.setTime(bmdate);
		long time2 = bz.getTimeInMillis();
		long betweendays = (time2 - time1) / (1000 * 3600 * 24);	
		return (int)betweendays;
	
	}

	
}
