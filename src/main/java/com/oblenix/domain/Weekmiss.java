/*
 * A serializable bean for one weekly slot: a day string, an occurrence number, and start and end
 * time strings, filled only through setters since only the default constructor exists. The int
 * fields stay 0 until set, and the fixed serialVersionUID lets stored instances still deserialize
 * after compatible field changes.
 */
package com.oblenix.domain;

import java.io.Serializable;

public class Weekmiss implements Serializable{
	/**id**/
	private int weekmoissid;
	/**哪一天**/
	private String week;
	/**第几次**/
	private int timing;
	/**开始时间**/
	private String ontime;
	/**结束时间**/
	private String offtime;
	
	public int getTiming() {
		return timing;
	}
	public void setTiming(int timing) {
		this.timing = timing;
	}
	public int getWeekmoissid() {
		return weekmoissid;
	}
	public void setWeekmoissid(int weekmoissid) {
		this.weekmoissid = weekmoissid;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getOfftime() {
		return offtime;
	}
	public void setOfftime(String offtime) {
		this.offtime = offtime;
	}
	public String getOntime() {
		return ontime;
	}
	public void setOntime(String ontime) {
		this.ontime = ontime;
	}
	/**序列化id**/
	private static final long serialVersionUID = 1L;
}
