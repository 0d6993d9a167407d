/*
 * Holds a boot end time and start time as two unparsed, nullable strings; nothing here checks
 * their format or their order.
 */
package com.oblenix.domain;

/**
 * 配置文件实体类
 * 
 *
 */
public class BootList
{
	private String bootEndTime;
	private String bootStartTime;

	
	public BootList() {
		super();
	}
	/**
	 * Takes the end time before the start time, and since both are Strings, swapped arguments
	 * still compile.
	 */
	public BootList(String bootEndTime, String bootStartTime) {
		super();
		this.bootEndTime = bootEndTime;
		this.bootStartTime = bootStartTime;
	}

	

	
	public String getBootEndTime() {
		return bootEndTime;
	}
	public void setBootEndTime(String bootEndTime) {
		this.bootEndTime = bootEndTime;
	}
	public String getBootStartTime() {
		return bootStartTime;
	}
	public void setBootStartTime(String bootStartTime) {
		this.bootStartTime = bootStartTime;
	}

	
	
}
