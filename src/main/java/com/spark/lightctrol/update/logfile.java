/*
 * Writes timestamped lines to a UTF-8 text file in a directory under external storage. Each
 * instance opens its own file. logprintf writes and flushes one line per call, and LogClose closes
 * the writer. Every method does nothing when opening failed.
 */
package com.spark.lightctrol.update;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class logfile {
	
	private OutputStreamWriter fout = null;
	
	
	public logfile(String filename,Activity activity) {
		
	
		 // Missing directories are created; a failure leaves fout null and later calls do
		 // nothing.
		 File mFile=new File(Environment.getExternalStorageDirectory(), filename);
		  if  (!mFile.exists())   
		  {  
		  
              mFile.mkdirs();

		  }
		
		 // The name changes once per second; FileOutputStream then truncates any existing file
		 // with the same name.
		 String logfilep = "log"+System.currentTimeMillis()/1000 +".txt";   // 文件路径 
		 File file = new File(mFile,logfilep);    		
		  if(!file.exists())
		  {
			  try {
				file.createNewFile();
			} catch (IOException e) {
		
				e.printStackTrace();
			}
		  }
		  
		 
		  FileOutputStream stream;
		try {
			stream = new FileOutputStream(file);
		
	
		
		try {
			fout = new OutputStreamWriter(stream, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	
	public void LogClose() {
		if (fout == null) {
			return;
		}
		try {
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void logprintf(String str) {
		if (fout == null) {
			return;
		}
		try {
			// Keeps only the low six decimal digits of the millisecond clock, so the stamp wraps
			// every 1000 seconds: 1234567890 prints as 567890.
			long ms= System.currentTimeMillis() % 1000000;	
			fout.write("["+ms+"]: "+str+"\n");
			
			// Flushing each line puts it in the file even if LogClose is never called.
			fout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

}
