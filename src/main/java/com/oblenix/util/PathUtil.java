/*
 * Picks the storage directory: when external storage is mounted and /mnt/extsd/ lists its
 * contents, the result is the mnt/extsd/ path; otherwise it is the dir_path string resource. The
 * resource branch reads context, so it needs the Context constructor.
 */
package com.oblenix.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.oblenix.activity.R;

import java.io.File;

public class PathUtil {

	private Context context;
	private String dirPath = "";
	public PathUtil(){
		
	}
	public PathUtil(Context context){
		this.context = context;
	}
	public String getDirPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			dirPath = "/mnt/extsd/";			
			File file = new File(dirPath);
			// listFiles is null when the path is not a readable directory.
			if (file.exists() && file.listFiles() != null ){
				Log.i("PathUtil", "mnt/extsd exist");
				dirPath = "mnt/extsd/";				
			}else{				
				dirPath =  context.getResources().getString(R.string.dir_path);				
			}		
		}else{			
			dirPath =  context.getResources().getString(R.string.dir_path);
		}

		return dirPath;
	}

	
}
