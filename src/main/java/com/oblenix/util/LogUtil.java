/*
 * Reads, writes, creates and deletes text files named relative to the fixed /sdcard path, and
 * appends timestamped lines to daily log files in /sdcard/log. The constructor records whether
 * external storage was mounted at that moment and the app's internal files directory, which the
 * getters expose. write2File is static and keeps the chosen file and a counter in static fields
 * that are reset on each call.
 */
package com.oblenix.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtil {
	private Context context;
	private String FILESPATH;	
	private static String SDPATH = "/sdcard";
	/**
	 * Used both in new log file names and as the line prefix. Its leading yyyyMMdd matches
	 * getYYMMDD, so a log created today is found again by its name.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH_mm_ss");
	private boolean hasSD = false;
	private static int count;                          
	private static File f ;
	private static SharePreferenceUtil sp;

	public LogUtil(Context context){
		this.context = context;
		hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		FILESPATH = this.context.getFilesDir().getPath();			
	}

	public static boolean isSDExits() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File createSDFile(String fileName) throws IOException {
		// createNewFile throws IOException if the parent directory is missing.
		File file = new File(SDPATH + "//" + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 删除SD卡上的文件
	 */
	public boolean deleteSDFile(String fileName) {
		File file = new File(SDPATH + "//" + fileName);
		// Returns false for a missing file or a directory.
		if (file == null || !file.exists() || file.isDirectory()){
			return false;
		}
		return file.delete();
	}

	/**
	 * 写入内容到SD卡中的txt文本中 str为内容; false when the file could not be written
	 */
	public boolean writeSDFile(String str, String fileName) {
		FileWriter filerWriter = null;
		try {
			filerWriter = new FileWriter(SDPATH + "/" + fileName);
			File file = new File(SDPATH + "/" + fileName);
			filerWriter.write(str);
			FileOutputStream o = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(o);
			dos.writeShort(2);
			dos.writeUTF("");
			System.out.println(dos);
			dos.close();

			filerWriter.flush();
			filerWriter.close();

			System.out.println(filerWriter);
			return true;
		} catch (Exception e) {
			// Any failure is logged, the writer is closed if it was opened, and false is returned.
			Log.i("LogUtil", " write sd file error: " + e);
			try {
				if (filerWriter != null)
					filerWriter.close();
			} catch (IOException ignore) {
			}
			return false;
		}
	}

	/**
	 * 读取SD卡中文本文件
	 */
	public String readSDFile(String fileName) {
		StringBuffer sb = new StringBuffer();
		File file = new File(SDPATH + "/" + fileName);
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			int c;
			// Each byte becomes one char from 0 to 255, so multi-byte characters come back as
			// separate chars. A missing file yields an empty string.
			while ((c = fis.read()) != -1) {
				sb.append((char) c);
			}

			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return sb.toString();
	}
	
	
	

	public String getFILESPATH() {
		return FILESPATH;
	}

	public String getSDPATH() {
		return SDPATH;
	}

	public boolean hasSD() {
		return hasSD;
	}
	
	public static void write2File(String logStr,Context context){
		count = 0;
		sp = SharePreferenceUtil.Companion.getInstance(context);
		String logPath = SDPATH+"/log";  
		Log.i("LogUtil", "path  "+logPath);
		File  file = new File (logPath);  
		if  (!file.exists()){   //如果资源不存在
			// mkdir creates only this last level of the path.
			file.mkdir();  //创建一个这样路径的文件，且是目录
		}  
		File[] files = file.listFiles();
		if(files !=null && files.length > 0){
			// The loop reuses the first of today's files whose name lacks "_err". Files from other
			// days, or today's "_err" files, lead to a new file instead.
			for(int i = 0;i < files.length;i++){
				
				if(!files[i].getName().contains(getYYMMDD())){
					Log.i("LogUtil", "file is not have");
					// A new name is sp.getMac(), then the sdf timestamp, then ".txt". The file
					// itself is created by the append below.
					String newPath = logPath+"//"+sp.getMac()+sdf.format(new Date())+".txt"; 
					Log.i("LogUtil", "path  "+newPath);
					f = new File (newPath); 
					if(f.isDirectory())
					f.delete();
				}else if(files[i].getName().contains(getYYMMDD())&&files[i].getName().contains("_err")){
					
						count += 1;
				
				}else{
					if(files[i].getName().contains(getYYMMDD())){
						count = 0;
						f = files[i];
						break;
					}else{
						count += 1;
					}
				}
			}
		  // count stays above zero only when today's "_err" files were seen and no plain log for
		  // today broke the loop.
		  if(count>0){
			String newPath = logPath+"//"+sp.getMac()+sdf.format(new Date())+".txt";
			Log.i("LogUtil", "path  "+newPath);
			f = new File (newPath);
			if(f.isDirectory()){
				f.delete();
			}
		}
		}else{
				// An empty or unlistable log directory always starts a new file.
				logPath = logPath+"//"+sp.getMac()+sdf.format(new Date())+".txt";
				Log.i("LogUtil", "path  "+logPath);
				f = new File (logPath); 
				if(f.isDirectory()){
					f.delete();
				}
			
			
		}
		try{   
		    // Opens the file in append mode. Each line is the sdf timestamp, a space, logStr and
		    // CRLF, written in the platform default charset, and errors are only logged.
		    FileOutputStream  fos = new FileOutputStream(f,true);    
		    //创建向文件末尾添加内容的流对象   
		    OutputStreamWriter osw=new OutputStreamWriter(fos);  
		    logStr = sdf.format(new Date())+" "+logStr;
			osw.write(logStr+"\r\n"); 
			osw.close();
			fos.close();
			}   
		   catch (Exception e){
			   Log.i("LogUtil", " write t file log error: "+e);
			   } 
		
	}
	/**
	 * Calendar.MONTH is zero-based, hence the +1. Month and day are padded to two digits, so month
	 * index 2 and day 5 give "0305" after the year.
	 */
	private static String getYYMMDD(){//获取当天日期，格式yyyyMMdd
		String pTime = "";
         Calendar c = Calendar.getInstance();
         int y = c.get(Calendar.YEAR);
         String y1 = Integer.toString(y);
         int m = c.get(Calendar.MONTH);
         m +=1;
         String m1 = Integer.toString(m);
         if(m1.length() == 1){
        	 m1 = "0"+m1;
         }
         int d =  c.get(Calendar.DATE);
         String d1 = Integer.toString(d);
         if(d1.length() == 1){
        	 d1 = "0"+d1;
         }
         pTime = y1+m1+d1;
         
         return pTime;

       
	}
}
