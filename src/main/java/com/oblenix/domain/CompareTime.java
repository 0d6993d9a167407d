/*
 * Pairs an integer boot time with a time string and orders instances by the integer alone, in
 * ascending order, so sorting a list puts the smallest boot time first.
 */
package com.oblenix.domain;

/**
 * 按开机时间排序的时间项
 * 
 *
 */
public class CompareTime  implements Comparable<CompareTime>
{
	private int bootTime;
	private String time;
	
	public CompareTime() {
		super();
	}
	public CompareTime(int bootTime, String time) {
		super();
		this.bootTime = bootTime;
		this.time = time;
	}
	public int getBootTime() {
		return bootTime;
	}
	public void setBootTime(int bootTime) {
		this.bootTime = bootTime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * The sign comes from the subtraction: 300 against 500 gives -200, so this one sorts first,
	 * and equal boot times give 0 whatever the time strings hold.
	 */
	@Override
	public int compareTo(CompareTime another) {
		return this.bootTime-another.getBootTime();
	}

	
}
