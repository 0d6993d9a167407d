/*
 * Keeps one config.xml under dirPath + "ConfigFile" and reads and writes it with JDOM.
 * isConfigExits checks that the file is usable and may create the folder or delete the file. Both
 * writeXML overloads build a new Config tree and overwrite the file. readXML returns the parsed
 * root, and updateXML rewrites three children in place. Every path is built by plain string
 * concatenation, so dirPath is expected to end with a separator. Errors are printed and swallowed,
 * so callers only ever see false, null or an unchanged file.
 */
package com.oblenix.parse.service;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 利用jdom解析xml
 */
public class JdomXML {

	private static final String TAG = "JdomXML";
	/**判断配置文件是否存在*/
	public static boolean isConfigExits(String dirPath){

		/**获取文件夹路径*/
		String dirPath1 = dirPath + "ConfigFile";
		// Returning false here also tells the caller to write a new file, because the folder has
		// only just been made; mkdir creates the last folder level only, not missing parents.
		File fp = new File(dirPath1);//判断文件夹是否存在
		if (!fp.exists()) {
			Log.i(TAG,"文件夹不存在");
			fp.mkdir();
			return false;
		}
		File cf = new File(dirPath1 + "/config.xml");
		// length() is 0 for a file that does not exist, so a missing file also takes the else
		// branch below.
		Log.i(TAG, "cf.length()==" + cf.length());
		// A file of 10 bytes or less counts as unusable: 10 bytes leads to delete and false, while
		// 11 bytes leads to true.
		if (cf.length() > 10) {

			if (cf.exists()) {
				return true;
			} else {
				return false;
			}

		} else {
			cf.delete();
			return false;
		}
	}


	/**写document到xml中*/
	public static void writeXML(String version,String mac,String Url,String reader,String date, int Heartspeedtime, int time,
								int partitionRead,int readMode, Context context,String dirPath) {
		Log.i(TAG,"写配置文件");

		// Children are added in the order AppVersion, mac, domainName, clearPhotoDate, reader,
		// time, Heartspeedtime, partitionRead, ReadMode; readers look them up by name, so the
		// order is only cosmetic.
		Element config = new Element("Config");
		Document doc = new Document(config);
		//往根结点设置子节点，并且为子结点设置内容
		Element AppVersion = new Element("AppVersion").setText(version);
		config.addContent(AppVersion);

		Element mac_element = new Element("mac").setText(mac);
		config.addContent(mac_element);

		Element domainName = new Element("domainName").setText(Url);
		config.addContent(domainName);



		Element clParElement = new Element("clearPhotoDate").setText(date);
		config.addContent(clParElement);

		Element readerElement = new Element("reader").setText(reader);
		config.addContent(readerElement);

		// Ints are stored as decimal text, so time 30 becomes "30".
		Element timeElement = new Element("time").setText(time+"");
		config.addContent(timeElement);

		Element HeartspeedElement = new Element("Heartspeedtime").setText(Heartspeedtime+"");
		config.addContent(HeartspeedElement);

		Element partitionElement = new Element("partitionRead").setText(partitionRead+"");
		config.addContent(partitionElement);

		Element read = new Element("ReadMode").setText(readMode+"");
		config.addContent(read);

		XMLOutputter XMLOut = new XMLOutputter();
		Log.i(TAG,"dirPath---------"+dirPath);
		try {
			// The FileOutputStream truncates any existing file, and it throws
			// FileNotFoundException if the ConfigFile folder is missing; isConfigExits creates
			// that folder.
			XMLOut.output(doc, new FileOutputStream(dirPath + "ConfigFile/config.xml"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**写document到xml中*/
	public static void writeXML(String version,String mac,String Url,int isNewCpu,String reader,String date, int Heartspeedtime, int time,
								int partitionRead,int readMode, Context context,String dirPath) {
		Log.i(TAG,"写配置文件");

		// This builds the same tree as the other overload, with isNewCpu placed between domainName
		// and clearPhotoDate.
		Element config = new Element("Config");
		Document doc = new Document(config);
		//往根结点设置子节点，并且为子结点设置内容
		Element AppVersion = new Element("AppVersion").setText(version);
		config.addContent(AppVersion);

		Element mac_element = new Element("mac").setText(mac);
		config.addContent(mac_element);

		Element domainName = new Element("domainName").setText(Url);
		config.addContent(domainName);
		// Only this overload writes isNewCpu, so files from the other overload lack this child.
		Element isNewCpuElement = new Element("isNewCpu").setText(isNewCpu+"");
		config.addContent(isNewCpuElement);

		Element clParElement = new Element("clearPhotoDate").setText(date);
		config.addContent(clParElement);

		Element readerElement = new Element("reader").setText(reader);
		config.addContent(readerElement);

		Element timeElement = new Element("time").setText(time+"");
		config.addContent(timeElement);

		Element HeartspeedElement = new Element("Heartspeedtime").setText(Heartspeedtime+"");
		config.addContent(HeartspeedElement);

		Element partitionElement = new Element("partitionRead").setText(partitionRead+"");
		config.addContent(partitionElement);

		Element read = new Element("ReadMode").setText(readMode+"");
		config.addContent(read);

		XMLOutputter XMLOut = new XMLOutputter();
		Log.i(TAG,"dirPath---------"+dirPath);
		try {
			// Both overloads write the same path, so the overload that ran last decides which
			// children the file holds.
			XMLOut.output(doc, new FileOutputStream(dirPath + "ConfigFile/config.xml"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**解析配置文件*/
	public static Element readXML(Context context,String dirPath){
		Log.i(TAG,"读配置文件");
		//创建一个SAXBuilder对象
		SAXBuilder saxBuilder = new SAXBuilder();

		// Any missing file, I/O error or malformed XML ends at the final return null, so callers
		// must check for null before reading children.
		try {
			//创建一个新的FileInputStream对象
			InputStream inputStream = new FileInputStream(dirPath + "ConfigFile/config.xml");
			//使用SAXBuilder的build()方法解析文件并返回一个Document对象
			Document document = saxBuilder.build(inputStream);
			//通过Document对象的getRootElement()获取根节点，是一个Element对象
			Element root = document.getRootElement();
			return root;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 修改 XML 中的值 */
	public static void updateXML(String heartspeed, String reader, String time, Context context,String dirPath) {
		String dirPath1 = dirPath + "ConfigFile/config.xml";

		//创建一个SAXBuilder对象
		SAXBuilder saxBuilder = new SAXBuilder();
		// This requires config.xml to exist and parse. Otherwise doc stays null and nothing is
		// changed.
		Document doc = null;
		try {
			//使用SAXBuilder的build()方法解析输入流并返回一个Document对象
			doc = saxBuilder.build(new FileInputStream(dirPath1));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (doc == null) {
			return;
		}
		// 得到根元素
		Element rootEle = doc.getRootElement();

		// getChild returns null when no such child exists, so Heartspeedtime, reader and time must
		// all be present; a file without them fails at setText with an exception that is not
		// caught here.
		Element Heartspeedtime = rootEle.getChild("Heartspeedtime");
		//重新设置值
		Heartspeedtime.setText(heartspeed);
		Element readerElement = rootEle.getChild("reader");
		//重新设置值
		readerElement.setText(reader);

		Element time1 = rootEle.getChild("time");
		//重新设置值
		time1.setText(time);

		XMLOutputter XMLOut = new XMLOutputter();
		//将文档输出到输出流中
		try {
			// This overwrites the whole file with the parsed document, so all other children are
			// written back as they were read.
			XMLOut.output(doc, new FileOutputStream(dirPath+"ConfigFile/config.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
