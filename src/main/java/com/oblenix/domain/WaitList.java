/*
 * Holds one entry's begin and end times, background music name, URL and volume, and display
 * effect, all as unparsed nullable strings with no checks on format or order. The same six fields
 * open UplayList.
 */
package com.oblenix.domain;

/**
 * 配置文件实体类
 * 
 *
 */
public class WaitList
{
	private String backMusic;
	private String backMusicUrl;
	private String backMusicVolum;
	private String beginTime;
	private String displayEffect;
	private String endTime;
	
	public WaitList() {
		super();
	}
	/**
	 * The argument order follows the field order, so beginTime sits between the volume and the
	 * effect, and endTime comes last.
	 */
	public WaitList(String backMusic, String backMusicUrl, String backMusicVolum, String beginTime,
			String displayEffect, String endTime) {
		super();
		this.backMusic = backMusic;
		this.backMusicUrl = backMusicUrl;
		this.backMusicVolum = backMusicVolum;
		this.beginTime = beginTime;
		this.displayEffect = displayEffect;
		this.endTime = endTime;
	}
	public String getBackMusic() {
		return backMusic;
	}
	public void setBackMusic(String backMusic) {
		this.backMusic = backMusic;
	}
	public String getBackMusicUrl() {
		return backMusicUrl;
	}
	public void setBackMusicUrl(String backMusicUrl) {
		this.backMusicUrl = backMusicUrl;
	}
	public String getBackMusicVolum() {
		return backMusicVolum;
	}
	public void setBackMusicVolum(String backMusicVolum) {
		this.backMusicVolum = backMusicVolum;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getDisplayEffect() {
		return displayEffect;
	}
	public void setDisplayEffect(String displayEffect) {
		this.displayEffect = displayEffect;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	
}
