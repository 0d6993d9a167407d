/*
 * Holds one person's record as sixteen nullable strings: card number and state, names, images,
 * type, birthday, guid, code and alias values. Values come in through the constructor, the
 * setters, or direct field writes from this package, and go out through the getters. Nothing is
 * converted or checked on the way.
 */
package com.oblenix.domain;

/**
 * 信息实体类
 * 
 *
 */
public class Information
{
	/** 卡号 */
	String CardNo = null;
	/** 编号 */
	String Num = null;
	/** 用户姓名 */
	String Name = null;
	/** 用户等级或部门 */
	String Depat = null;
	/** 用户头像 */
	String HeadImg = null;
	/** 家长姓名 */
	String fName = null;
	/** 家长头像 */
	String fHeadImg = null;
	/** 刷卡方式 */
	String Type = null;
	/** 生日 */
	String Birthday = null;

	String guid = null;

	String  personType= null;
	
	String aliases = null;
	
	/**
	 * The fields above are package-private and can be set directly from com.oblenix.domain. These
	 * last four are private and reachable only through accessors.
	 */
	private String ClsAliases;

	private String ClsGuid;

	private String Code;

	private String CardState;

	public Information()
	{
		super();
	}

	/**
	 * Takes sixteen positional String arguments in field order, so a swap between any two still
	 * compiles, and callers must keep the exact sequence, which ends with clsAliases, clsGuid,
	 * code and cardState.
	 */
	public Information(String cardNo, String num, String name, String depat, String headImg, String fName,
			String fHeadImg, String type, String birthday, String guid, String personType, String aliases, String clsAliases, String clsGuid, String code, String cardState)
	{
		super();
		CardNo = cardNo;
		Num = num;
		Name = name;
		Depat = depat;
		HeadImg = headImg;
		this.fName = fName;
		this.fHeadImg = fHeadImg;
		Type = type;
		Birthday = birthday;
		this.guid = guid;
		this.personType = personType;
		this.aliases = aliases;
		ClsAliases = clsAliases;
		ClsGuid = clsGuid;
		Code = code;
		CardState = cardState;
	}

	/**
	 * The field CardNo starts with a capital letter, so getter and field differ only in case, and
	 * JavaBeans introspection still reports the property as cardNo.
	 */
	public String getCardNo()
	{
		return CardNo;
	}

	public void setCardNo(String cardNo)
	{
		CardNo = cardNo;
	}

	public String getNum()
	{
		return Num;
	}

	public void setNum(String num)
	{
		Num = num;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getDepat()
	{
		return Depat;
	}

	public void setDepat(String depat)
	{
		Depat = depat;
	}

	public String getHeadImg()
	{
		return HeadImg;
	}

	public void setHeadImg(String headImg)
	{
		HeadImg = headImg;
	}

	/**
	 * Because of the capital F in getFName and setFName, JavaBeans introspection reports the
	 * property as FName, not fName, and getFHeadImg likewise yields FHeadImg.
	 */
	public String getFName()
	{
		return fName;
	}

	public void setFName(String fName)
	{
		this.fName = fName;
	}

	public String getFHeadImg()
	{
		return fHeadImg;
	}

	public void setFHeadImg(String fHeadImg)
	{
		this.fHeadImg = fHeadImg;
	}

	public String getType()
	{
		return Type;
	}

	public void setType(String type)
	{
		Type = type;
	}

	public String getBirthday()
	{
		return Birthday;
	}

	public void setBirthday(String birthday)
	{
		Birthday = birthday;
	}

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getPersonType()
	{
		return personType;
	}

	public void setPersonType(String personType)
	{
		this.personType = personType;
	}

	public String getAliases()
	{
		return aliases;
	}

	public void setAliases(String aliases)
	{
		this.aliases = aliases;
	}

	public String getClsAliases() {
		return ClsAliases;
	}

	public void setClsAliases(String clsAliases) {
		ClsAliases = clsAliases;
	}

	public String getClsGuid() {
		return ClsGuid;
	}

	public void setClsGuid(String clsGuid) {
		ClsGuid = clsGuid;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getCardState() {
		return CardState;
	}

	public void setCardState(String cardState) {
		CardState = cardState;
	}
	
}
