/*
 * Downloads a URL into a file under the chemi folder on external storage on a background thread.
 * Back on the main thread it shows a result toast and, on success, starts UNZIPAsyncTask for the
 * same file name. The result is 1 for a saved file, the HTTP status for a non-200 reply, and 0
 * when an exception is thrown.
 */
package com.solsaren.honeycar.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/** ZIP下载 */
public class DownLoaderZIPAsyncTask extends AsyncTask<Void, Integer, Long> {
	private final String TAG = "ZipExtractorTask";
	private Context mContext;
	private String url;
	private String fileName;
	
	public DownLoaderZIPAsyncTask(Context mContext, String url, String fileName) {
		this.mContext = mContext;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	protected Long doInBackground(Void... params) {
	  return unzip();
	}

	@Override
	protected void onPostExecute(Long result) {
		// The result is unboxed here; only 1 starts extraction, while 0 or a status such as 404
		// shows the failure toast.
		if (result == 1) {
			Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
			new UNZIPAsyncTask(mContext, fileName).execute();
		} else {
			Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only downloads: it writes the response body to fileName in 1024-byte chunks, replacing any
	 * existing file of that name.
	 */
	private long unzip() {
		InputStream inputStream = null; // 输入流
		FileOutputStream outputStream = null; // 输出流
		long result = 0;
		try {
			URL f = new URL(url);
		      HttpURLConnection conn = (HttpURLConnection) f.openConnection();
		      conn.setDoInput(true);
		      int status = conn.getResponseCode();
		      // Any other status, even 206 or 304, is returned as the result and so reported as a
		      // failure.
		      if (status == 200) {
		    	  // 设置下载出去的zip文件保存路径
		    	  File dest  = new File(Environment.getExternalStorageDirectory() + File.separator + "chemi");
		          if (!dest.exists()) {
		              // The mkdirs result is not checked; if the folder can't be made, the
		              // FileOutputStream below throws and the result stays 0.
		              dest.mkdirs();
		          }
		          File file = new File(Environment.getExternalStorageDirectory() + File.separator + "chemi", fileName);
		          inputStream = conn.getInputStream();
		          outputStream = new FileOutputStream(file);
		          byte[] buf = new byte[1024];  
		  		  int ch = -1;  
		  		  // read returns -1 at end of stream, which ends the loop.
		  		  while  ((ch = inputStream.read(buf)) > 0) {  
		  			  outputStream.write(buf, 0, ch);  
		  		  }  
		  	      // 刷新缓冲  
		  		  outputStream.flush();  
		  		  outputStream.close();  
		  		  inputStream.close();
		  		  conn.disconnect();  
		  		  result = 1;
		      } else {
		    	  result = status;
		      }
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	  // Prints the first progress value only when one is given.
	  if (progress.length > 0) {
		  System.out.println("onProgressUpdate" + progress[0]);
	  }
	  super.onProgressUpdate(progress);
	}
}
