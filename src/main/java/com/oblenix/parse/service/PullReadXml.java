/*
 * Parses a stream of Person elements into a list of Information objects with a pull parser. A
 * Person start tag creates a new Information, and any of the twelve known child tags inside it set
 * one field from its text. The Person end tag adds the object to the list. Progress lives in
 * instance fields, so one instance must not run two parses at once. On any exception the trace is
 * printed and the list is returned as far as it got.
 */
package com.oblenix.parse.service;

import android.content.Context;

import com.oblenix.utils.domain.Information;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 用xmlpullParse解析
 */
public class PullReadXml {

	private Context context;
	/**
	 * Tag names are compared case-sensitively, so "guid" must be lowercase while the other tags
	 * are capitalised.
	 */
	private String InformationElement = "Person";

	private String CardNoElement = "CardNo";

	private String NumElement = "No";

	private String NameElement = "Name";

	private String DepatElement = "Depat";

	private String HeadImgElement = "HeadImg";

	private String fNameElement = "FName";

	private String fHeadImgElement = "FHeadImg";

	private String TypeElement = "Type";

	private String BirthdayElement = "Birthday";

	private String guid = "guid";

	private String PersonType = "PersonType";

	private String Aliases = "Aliases";

	private Information info;

	private ArrayList<Information> infolist=null;

	private boolean startElement = false;

	public PullReadXml(Context context) {
		super();
		this.context = context;
	}

	/**通过输入流解析xml
	 *
	 * @param xml   输入流或xml文档
	 */
	public  ArrayList<Information> parse(InputStream xml) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();// 获取一个解析器
			parser.setInput(xml, "UTF-8");// 设置要解析的XML 
			int eventType=parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)  //不断解析，直到结束
			{				
				switch (eventType) {
				
					case XmlPullParser.START_DOCUMENT:					
							infolist = new ArrayList<Information>();// 创建集合
						break;	
						
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						// A second Person start tag before an end tag replaces the unfinished
						// object, which is then lost.
						if (tagName.equals(InformationElement)) 
						{
							info = new Information();							
							startElement=true;
						} 
						else if(startElement == true)
						{
							//设置所对应的XML中的值							
							if(tagName.equals(CardNoElement))
							{	
								
								// nextText requires text-only content; a child that holds nested
								// elements throws, which stops the whole parse in the catch below.
								String CardNo = parser.nextText();
								info.setCardNo(CardNo);
							}
							else if (tagName.equals(NumElement)) 
							{
								String Num = parser.nextText();   
								info.setNum(Num);
							}		
							else if (tagName.equals(NameElement)) 
							{
								String Name = parser.nextText();   
								info.setName(Name);								
							}		
							else if (tagName.equals(DepatElement)) 
							{
								String Depat = parser.nextText();   
								info.setDepat(Depat);								
							}	
							else if (tagName.equals(HeadImgElement)) 
							{
								String HeadImg = parser.nextText();   
								info.setHeadImg(HeadImg);

							}	
							else if (tagName.equals(fNameElement))	
							{
								String FName = parser.nextText();   
								info.setFName(FName);
							}	

							else if (tagName.equals(fHeadImgElement)) 
							{
								String FHeadImg = parser.nextText();  
								info.setFHeadImg(FHeadImg);

							}
							else if (tagName.equals(TypeElement)) 
							{ 
								String Type= parser.nextText();  
								info.setType(Type);	
							}
							else if (tagName.equals(BirthdayElement)) 
							{
								String BirthDay = parser.nextText();  
								info.setBirthday(BirthDay);	
							}
							else if (tagName.equals(guid)) 
							{
								String guid1 = parser.nextText();  
								info.setGuid(guid1);		
							}
							else if (tagName.equals(PersonType)) 
							{
								String PersonType1 = parser.nextText();  
								info.setPersonType(PersonType1);
							}
							else if (tagName.equals(Aliases)) 
							{
								String Aliases1 = parser.nextText();  
								info.setAliases(Aliases1);							
							}
						}
						break;
	
					case XmlPullParser.END_TAG:
						// For example, <Person><Name>A</Name></Person> adds one entry whose name
						// is "A"; children that are absent never call their setter.
						if (parser.getName().equals(InformationElement)&&startElement==true)
						{ 
							infolist.add(info);// 将每一个Person信息添加到集合中
							info=null;
							startElement=false;
						}
						break;
				}
				//一次循环的结尾
				eventType = parser.next();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// This is null only when parsing failed before START_DOCUMENT on a fresh instance;
		// START_DOCUMENT is the first event, so any parse that starts creates the list.
		return infolist;
	}
	

}
