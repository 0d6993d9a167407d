/*
 * Turns an XML stream into a list of City objects with a pull parser. A city start tag opens a new
 * City, and name or code tags inside it fill that City. The matching city end tag appends it to
 * the list. Parser progress is kept in instance fields, so one instance must not parse two streams
 * at once.
 */
package com.oblenix.parse.service;

import com.oblenix.utils.domain.City;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 用xmlpullParse解析
 */
public class PullReadCity {


	private String elementCity = "city";
	private  String name = "name";
	private String code = "code";
	private City city;
	private ArrayList<City> cityInfo=null;
	private boolean startElement = false;
	/**通过输入流解析xml
	 *
	 */
	public  ArrayList<City> parse(InputStream xml) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();// 获取一个解析器
			parser.setInput(xml, "UTF-8");// 设置要解析的XML 
			int eventType=parser.getEventType();
			
			// On any exception the trace is printed and cityInfo is returned as it stands, which
			// can be a partly filled list.
			while (eventType != XmlPullParser.END_DOCUMENT)  //不断解析，直到结束
			{				
				switch (eventType) {
				
					case XmlPullParser.START_DOCUMENT:					
							cityInfo = new ArrayList<City>();// 创建集合
						break;	
						
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						if (tagName.equals(elementCity)) 
						{
							city = new City();							
							startElement=true;
						} 
						else if(startElement == true)
						{
							//设置所对应的XML中的值							
							if(tagName.equals(name))
							{	
								
								// nextText reads the element's text and stops on its end tag; name
								// or code tags outside a city are ignored because startElement is
								// false.
								String cityName = parser.nextText();
								city.setCityName(cityName);
							}
							else if (tagName.equals(code)) 
							{
								String cityCode = parser.nextText();   
								city.setCityCode(cityCode);
							}		
						}
						break;
	
					case XmlPullParser.END_TAG:
						// For example, <city><name>A</name><code>1</code></city> yields one City
						// with name "A" and code "1".
						if (parser.getName().equals(elementCity)&&startElement==true)
						{ 
							cityInfo.add(city);// 将每一个City信息添加到集合中
							city=null;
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
		return cityInfo;
	}
	

}
