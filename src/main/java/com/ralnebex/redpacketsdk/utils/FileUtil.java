/*
 * Keeps an error log in log.txt under the app cache directory and decides when to upload it. Each
 * writeObjectToFile call appends one serialized object and raises an entry count kept in
 * RPPreferenceManager, which also holds the file's creation time. checkUpload fires when the file
 * exists and either the count is 10 or the file is at least 30 minutes old. uploadLog then reads
 * every ErrorLogBean back, which deletes the file and zeroes the count, converts each to JSON and
 * sends the list through UploadLogPresenter. init must run before getInstance, and
 * RPPreferenceManager must be initialized before the count or time is touched.
 */
package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.presenter.impl.UploadLogPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

    private volatile static FileUtil instance;
    /**
     * Static and set only by the constructor, so every method uses the Context passed to the first
     * init.
     */
    private static Context appContext;

    private final static String imageDirName = "photo" + File.separator + "images";

    private FileUtil(Context context) {
        appContext = context;
    }

    /**
     * Only the first call creates the instance; contexts passed to later calls are ignored.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new FileUtil(context);
        }
    }

    public synchronized static FileUtil getInstance() {
        if (instance == null) {
            // Calling getInstance before init throws rather than returning null.
            throw new RuntimeException("please init first!");
        }
        return instance;
    }

    public String getExternalPath() {
        String diskCacheDir = "";
        // The path is the app cache directory, but only while external storage is mounted;
        // otherwise it is the empty string, which the log methods treat as no storage.
        if (isExistSdCard()) {
            diskCacheDir = appContext.getCacheDir().toString();
        }
        return diskCacheDir;
    }

    public String createImageName() {
        // Milliseconds since the epoch, so a time of 1234 gives "1234.png"; two calls in the same
        // millisecond return the same name.
        String currentDate = String.valueOf(new Date().getTime());
        return currentDate + ".png";
    }

    public File getImagePath() {
        File imgSdPath = null;
        if (isExistSdCard()) {
            // Null when storage is not mounted; the directory is only named here, not created.
            imgSdPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + imageDirName);
        }
        return imgSdPath;
    }

    public boolean isExistSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Whole minutes from the stored creation time to the argument, truncated. A stored time
     * 1,800,000 ms earlier gives 30. If nothing is stored, the default is now.
     */
    public long getDifferenceTime(long createFileTime) {
        long differenceTime = RPPreferenceManager.getInstance().getCreateFileTime();
        return (createFileTime - differenceTime) / 60000;
    }

    /**
     * Also resets the stored entry count, so the next file counts from 0.
     */
    public void deleteFile() {
        File fileName = new File(getExternalPath(), "log.txt");
        if (fileName.exists()) {
            fileName.delete();
        }
        RPPreferenceManager.getInstance().setFileLength(0);
    }

    public boolean writeObjectToFile(Object content) {
        // Nothing is written when storage is unmounted, the path is empty or content is null.
        if(isExistSdCard() && !TextUtils.isEmpty(getExternalPath()) && content != null) {
            FileOutputStream fileOut = null;
            ObjectOutputStream objectOut = null;
            File fileName = new File(getExternalPath(), "log.txt");
            try {
                if (fileName.exists()) {
                    fileOut = new FileOutputStream(fileName, true);
                    objectOut = new ObjectOutputStream(fileOut);
                    try {
                        // drop the stream header just written so the appended object continues the existing stream
                        long position = fileOut.getChannel().position() - 4;
                        fileOut.getChannel().truncate(position);
                        // clear back-references on both sides so handles match those of a reader of the whole file
                        objectOut.reset();
                        objectOut.writeObject(content);
                        objectOut.flush();
                        // The count is raised only after a successful flush, so a failed write
                        // leaves it unchanged.
                        int fileLength = RPPreferenceManager.getInstance().getFileLength();
                        RPPreferenceManager.getInstance().setFileLength(fileLength + 1);
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    fileName.createNewFile();
                    // The creation time is recorded only when a new file starts, so the 30-minute
                    // age in checkUpload runs from the first entry, not the latest.
                    RPPreferenceManager.getInstance().setCreateFileTime(System.currentTimeMillis());
                    fileOut = new FileOutputStream(fileName);
                    objectOut = new ObjectOutputStream(fileOut);
                    try {
                        objectOut.writeObject(content);
                        objectOut.flush();
                        int fileLength = RPPreferenceManager.getInstance().getFileLength();
                        RPPreferenceManager.getInstance().setFileLength(fileLength + 1);
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (fileOut != null) {
                        fileOut.close();
                    }
                    if (objectOut != null) {
                        objectOut.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads every object back. The file is deleted in finally, even when reading fails. Returns
     * null when storage is missing, the file is absent or reading fails.
     */
    public ArrayList<ErrorLogBean> getFileToArray() {
        if (isExistSdCard()) {
            ArrayList<ErrorLogBean> list = new ArrayList<>();
            if (!TextUtils.isEmpty(getExternalPath())) {
                File fileName = new File(getExternalPath(), "log.txt");
                FileInputStream fileInputStream = null;
                ObjectInputStream objectInputStream = null;
                if (fileName.exists()) {
                    try {
                        fileInputStream = new FileInputStream(fileName);
                        objectInputStream = new ObjectInputStream(fileInputStream);
                        // The single stream header at the file start is consumed by the
                        // ObjectInputStream constructor; objects are then read until the file
                        // stream reports no bytes left.
                        while (fileInputStream.available() > 0) {
                            // Any object that is not an ErrorLogBean throws here and makes the
                            // whole read return null.
                            ErrorLogBean object = (ErrorLogBean) objectInputStream.readObject();
                            list.add(object);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    } finally {
                        try {
                            if (objectInputStream != null) {
                                objectInputStream.close();
                            }
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                            // Through deleteFile this also resets the stored count to 0.
                            deleteFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return list;
                }
            }
        }
        return null;
    }

    public int getFileItemCount() {
        // The count lives in preferences, not in the file, so it survives restarts and is reset
        // only by deleteFile.
        return RPPreferenceManager.getInstance().getFileLength();
    }

    /**
     * Returns null if any put throws JSONException, and uploadLog skips such entries.
     */
    public JSONObject createJsonObject(ErrorLogBean errorLog) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("name", errorLog.getName());
            object.put("url", errorLog.getUrl());
            object.put("timestamp", errorLog.getTimestamp());
            object.put("errorMsg", errorLog.getErrorMsg());
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    public ErrorLogBean createObject(String name, String url, String timestamp, String errorMsg) {
        ErrorLogBean errorLog = new ErrorLogBean();
        errorLog.setName(name);
        errorLog.setUrl(url);
        errorLog.setTimestamp(timestamp);
        errorLog.setErrorMsg(errorMsg);
        return errorLog;
    }

    public boolean isExistFile() {
        File fileName = new File(getExternalPath(), "log.txt");
        return fileName.exists();
    }

    public boolean checkUpload(long createFileTime) {
        // The count test matches only exactly 10; other counts depend on the age test. For
        // example, a file created 1,800,000 ms before the given time gives 30 and triggers an
        // upload.
        if(isExistFile() && (getFileItemCount() == 10 || (getDifferenceTime(createFileTime) >= 30))) {
            uploadLog();
            return true;
        }
        return false;
    }

    public void uploadLog() {
        ArrayList<ErrorLogBean> list = getFileToArray();
        // Null means storage was missing, there was no file, or reading failed; in each case
        // nothing is sent.
        if (list == null) {
            return;
        }
        ArrayList<JSONObject> imageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = createJsonObject(list.get(i));
            if (jsonObject != null) {
                imageList.add(jsonObject);
            }
        }
        // ArrayList.toString wraps the entries' JSON text in brackets and separates them with ",
        // ", so two entries give text like [{...}, {...}], a JSON array.
        new UploadLogPresenter(appContext).uploadLog(imageList.toString());
    }
}
