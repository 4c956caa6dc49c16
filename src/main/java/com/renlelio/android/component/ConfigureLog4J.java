/*
 * Sets up log4j to write both to Logcat and to a new timestamped file in a folder named after the
 * app on external storage. Call configure before logging starts.
 */
package com.renlelio.android.component;

import android.content.Context;
import android.os.Environment;

import com.renlelio.android.R;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J {
    public static void configure(Context context) {
        final LogConfigurator logConfigurator = new LogConfigurator();

        String appName = context.getString(R.string.app_name);
        String fileName = Environment.getExternalStorageDirectory() + File.separator +
                appName + File.separator;
        File logDir = new File(fileName);
        // Creates the folder and any missing parents before the file path is set.
        logDir.mkdirs();

        fileName += CommonUtils.convertDateTimeStr(System.currentTimeMillis()) + ".log";

        logConfigurator.setFileName(fileName);
        logConfigurator.setFilePattern("%d - [%p::%C:%M:%L] - %m%n");
        // Files roll over at 5 MB (1024 * 1024 * 5 = 5,242,880 bytes), keeping up to 10 backups.
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setMaxBackupSize(10);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setUseLogCatAppender(true);

        logConfigurator.configure();
    }
}
