/*
 * Extracts a zip that DownLoaderZIPAsyncTask saved under the chemi folder into the app's private
 * files directory. Before extracting, it checks that no entry name resolves outside that
 * directory. On success it sends a local broadcast with BaseWebViewFragment.offlineUrl for the
 * same file name, so the open page reloads from the extracted copy. On failure it shows a toast
 * and broadcasts nothing.
 */
package com.solsaren.honeycar.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseWebViewFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/** UNZIP解压 */
public class UNZIPAsyncTask extends AsyncTask<Void, Integer, Long> {
	private boolean mReplaceAll;
	private final String TAG = "ZipExtractorTask";
	private Context mContext;
	private String url;
	private int mProgress = 0;
	private String fileName;
	
	public UNZIPAsyncTask(Context mContext, String fileName) {
		this.mContext = mContext;
		this.fileName = fileName;
	}

	@Override
	protected Long doInBackground(Void... params) {
	  return unzip();
	}

	@Override
	protected void onPostExecute(Long result) {
		if (result == 1) {
			Toast.makeText(mContext, "解压成功", Toast.LENGTH_SHORT).show();
			// 打开中的网页改从解压后的目录加载
			Intent intent = new Intent(BaseWebViewFragment.OPEN_URL_REC);
			intent.putExtra(BaseWebViewFragment.OPEN_URL, BaseWebViewFragment.offlineUrl(mContext, fileName));
			AppUtil.sendLocalBroadcast(mContext, intent);
		} else {
			Toast.makeText(mContext, "解压失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns 1 on success, and 0 for a rejected archive or any ZipException or IOException.
	 */
	private long unzip() {
		long result = 0;
		try {
	          ZipFile zipFile = new ZipFile(Environment.getExternalStorageDirectory() + File.separator + "chemi" + File.separator + fileName);
	          System.out.println(""+zipFile.getFile().length());
	          // Set before entriesInside reads the headers, so the names checked are decoded the
	          // same way as the names extracted.
	          zipFile.setFileNameCharset("GBK");
			  // If any entry would land outside the files directory, nothing is extracted.
			  if (!entriesInside(zipFile, mContext.getFilesDir())) {
				  return 0;
			  }
			  zipFile.extractAll(mContext.getFilesDir()+File.separator);
			  result = 1;
		} catch (ZipException e) {
			result = 0;
			e.printStackTrace();
		} catch (IOException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Resolves each entry name against destDir canonically and requires the result to start with
	 * destDir's canonical path plus a separator. For example, with destDir /data/files, the entry
	 * ../x becomes /data/x/ and is rejected. A name resolving to /data/files2/y also fails,
	 * because the base ends in a separator.
	 */
	private static boolean entriesInside(ZipFile zipFile, File destDir) throws ZipException, IOException {
		String base = destDir.getCanonicalPath() + File.separator;
		List<?> headers = zipFile.getFileHeaders();
		// No header list means there is nothing to check, so extraction is allowed.
		if (headers == null) {
			return true;
		}
		for (Object header : headers) {
			String name = ((FileHeader) header).getFileName();
			String path = new File(destDir, name).getCanonicalPath() + File.separator;
			if (!path.startsWith(base)) {
				return false;
			}
		}
		return true;
	}

}
