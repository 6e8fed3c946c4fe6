/*
 * Checks the error-log file through the FileUtil singleton. Entries are counted and read back in
 * write order, and reading them removes the file. checkUpload reports true once the log is 30
 * minutes old or holds ten entries, and it empties the log.
 */
package com.ralnebex.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest extends SdkTestSupport {

    private void writeErrors(int count) {
        FileUtil files = FileUtil.getInstance();
        for (int i = 0; i < count; i++) {
            // Entry i carries the url "url" + i, so the second entry read back has url1.
            files.writeObjectToFile(files.createObject("rp.error.be", "url" + i, String.valueOf(i), "error" + i));
        }
    }

    @Test
    public void errorLogAppendsAndReadsBackEveryEntry() {
        writeErrors(2);
        FileUtil files = FileUtil.getInstance();
        assertEquals(2, files.getFileItemCount());
        ArrayList<ErrorLogBean> log = files.getFileToArray();
        assertEquals(2, log.size());
        assertEquals("url1", log.get(1).getUrl());
        assertFalse(files.isExistFile());
        assertEquals(0, files.getFileItemCount());
    }

    @Test
    public void logIsUploadedAfterThirtyMinutesOrTenEntries() {
        FileUtil files = FileUtil.getInstance();
        writeErrors(2);
        long created = RPPreferenceManager.getInstance().getCreateFileTime();
        // Times are given relative to the creation time stored in the preferences, so 29 minutes
        // is too early and 30 minutes is enough.
        assertFalse(files.checkUpload(created + 29 * 60000));
        assertTrue(files.checkUpload(created + 30 * 60000));
        assertFalse("uploading empties the log", files.isExistFile());

        writeErrors(9);
        // The creation time is read again after the upload removed the file. Passing that time
        // keeps age out of the check, so only the entry count decides.
        long now = RPPreferenceManager.getInstance().getCreateFileTime();
        assertFalse(files.checkUpload(now));
        writeErrors(1);
        assertTrue(files.checkUpload(now));
        assertFalse(files.isExistFile());
    }
}
