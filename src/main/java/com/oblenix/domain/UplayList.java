/*
 * Describes one list entry: begin and end times, background music with its URL and volume, a
 * display effect, model and count, and a movie volume. Every value is an unparsed String that
 * defaults to null, and nothing checks that begin comes before end. Its first six fields repeat
 * those of WaitList, but the two classes share no supertype.
 */
package com.oblenix.domain;

/**
 * 配置文件实体类
 * 
 *
 */
public class UplayList
{
	private String backMusic;
	private String backMusicUrl;
	private String backMusicVolum;
	private String beginTime;
	private String displayEffect;
	private String endTime;
	private String displayModel;
	private String displayTimes;
	private String movieVolum;
	
	public UplayList() {
		super();
	}

	/**
	 * Takes nine String arguments in field order, with endTime between displayEffect and
	 * displayModel, and since all are Strings, a misplaced argument compiles without error.
	 */
	public UplayList(String backMusic, String backMusicUrl, String backMusicVolum, String beginTime,
			String displayEffect, String endTime, String displayModel, String displayTimes, String movieVolum) {
		super();
		this.backMusic = backMusic;
		this.backMusicUrl = backMusicUrl;
		this.backMusicVolum = backMusicVolum;
		this.beginTime = beginTime;
		this.displayEffect = displayEffect;
		this.endTime = endTime;
		this.displayModel = displayModel;
		this.displayTimes = displayTimes;
		this.movieVolum = movieVolum;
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

	public String getDisplayModel() {
		return displayModel;
	}

	public void setDisplayModel(String displayModel) {
		this.displayModel = displayModel;
	}

	public String getDisplayTimes() {
		return displayTimes;
	}

	public void setDisplayTimes(String displayTimes) {
		this.displayTimes = displayTimes;
	}

	public String getMovieVolum() {
		return movieVolum;
	}

	public void setMovieVolum(String movieVolum) {
		this.movieVolum = movieVolum;
	}
	
	
	
}
