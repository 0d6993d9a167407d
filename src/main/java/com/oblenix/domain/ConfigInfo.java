/*
 * Gathers one configuration's settings into a mutable bean: single settings as plain strings, plus
 * four lists whose element types are ReadList, BootList, UplayList and WaitList. Either the
 * no-argument constructor with setters or the full constructor fills it, and any field left unset
 * stays null. No value is parsed, validated or defaulted here, so number-like settings such as
 * intervals and volumes reach callers as raw strings.
 */
package com.oblenix.domain;

import java.util.ArrayList;

import com.oblenix.utils.domain.ReadList;

/**
 * 配置文件实体类
 * 
 *
 */
public class ConfigInfo
{
	private String areaName;
	private String heartspeedtime;
	private String host;	
	private String isRead;
	private String isTouch;
	/**
	 * The element type comes from com.oblenix.utils.domain, while the element classes of the other
	 * three lists sit in this package.
	 */
	private ArrayList<ReadList> readList;
	private String readMode;
	private String readVolum;
	
	private String schLogo;
	private String schName;
	private String terminalName;
	private ArrayList<BootList> bootList;
	private ArrayList<UplayList> uplayLists;
	private ArrayList<WaitList> waitLists;
	private String waitingtime;
	
	public ConfigInfo() {
		super();
	}
	
	/**
	 * Parameters follow the field declaration order and most are Strings, so two adjacent
	 * arguments swapped by mistake still compile. The four lists are kept as the very objects
	 * passed in, not copies, so later changes by the caller show through here.
	 */
	public ConfigInfo(String areaName, String heartspeedtime, String host, String isRead, String isTouch,
			ArrayList<ReadList> readList, String readMode, String readVolum, String schLogo, String schName,
			String terminalName, ArrayList<BootList> bootList, ArrayList<UplayList> uplayLists,
			ArrayList<WaitList> waitLists, String waitingtime) {
		super();
		this.areaName = areaName;
		this.heartspeedtime = heartspeedtime;
		this.host = host;
		this.isRead = isRead;
		this.isTouch = isTouch;
		this.readList = readList;
		this.readMode = readMode;
		this.readVolum = readVolum;
		this.schLogo = schLogo;
		this.schName = schName;
		this.terminalName = terminalName;
		this.bootList = bootList;
		this.uplayLists = uplayLists;
		this.waitLists = waitLists;
		this.waitingtime = waitingtime;
	}


	public String getAreaName() {
		return areaName;
	}


	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}


	public String getHeartspeedtime() {
		return heartspeedtime;
	}


	public void setHeartspeedtime(String heartspeedtime) {
		this.heartspeedtime = heartspeedtime;
	}


	public String getHost() {
		return host;
	}


	public void setHost(String host) {
		this.host = host;
	}


	public String getIsRead() {
		return isRead;
	}


	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}


	public String getIsTouch() {
		return isTouch;
	}


	public void setIsTouch(String isTouch) {
		this.isTouch = isTouch;
	}

	public ArrayList<ReadList> getReadList() {
		return readList;
	}


	public void setReadList(ArrayList<ReadList> readList) {
		this.readList = readList;
	}


	public String getReadMode() {
		return readMode;
	}


	public void setReadMode(String readMode) {
		this.readMode = readMode;
	}


	public String getReadVolum() {
		return readVolum;
	}


	public void setReadVolum(String readVolum) {
		this.readVolum = readVolum;
	}


	public String getSchLogo() {
		return schLogo;
	}


	public void setSchLogo(String schLogo) {
		this.schLogo = schLogo;
	}


	public String getSchName() {
		return schName;
	}


	public void setSchName(String schName) {
		this.schName = schName;
	}


	public String getTerminalName() {
		return terminalName;
	}


	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}


	/**
	 * Returns the stored list itself, so adding or removing entries on the result changes this
	 * configuration; the other list getters behave the same way.
	 */
	public ArrayList<BootList> getBootList() {
		return bootList;
	}


	public void setBootList(ArrayList<BootList> bootList) {
		this.bootList = bootList;
	}


	public ArrayList<UplayList> getUplayLists() {
		return uplayLists;
	}


	public void setUplayLists(ArrayList<UplayList> uplayLists) {
		this.uplayLists = uplayLists;
	}


	public ArrayList<WaitList> getWaitLists() {
		return waitLists;
	}


	public void setWaitLists(ArrayList<WaitList> waitLists) {
		this.waitLists = waitLists;
	}


	public String getWaitingtime() {
		return waitingtime;
	}


	public void setWaitingtime(String waitingtime) {
		this.waitingtime = waitingtime;
	}
	
}
