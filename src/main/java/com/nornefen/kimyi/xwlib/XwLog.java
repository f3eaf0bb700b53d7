/*
 * Logging helpers controlled by static flags. debug and trace send to Logcat only when
 * debugEnabled is set. log also appends a timestamped line to a daily file on external storage
 * when writeToFile is set. writeLog builds its path from the external storage root, logDirName and
 * the app package name, and is synchronized so only one caller writes at a time.
 */
package com.nornefen.kimyi.xwlib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.TimeZone;

public class XwLog
{
    public static boolean debugEnabled;
    public static boolean writeToFile;
    public static String logDirName = "";


    public static void debug (String tag, String message)
    {
        if (debugEnabled)
            Log.d (tag, message);
    }


    public static void trace (String tag, String message)
    {
        if (debugEnabled)
            Log.d (tag, message);
    }


    public static void log (Context context, String tag, String msg)
    {
        if (debugEnabled)
            Log.d (tag, msg);
        if (writeToFile)
            writeLog (context, "e", tag, msg);
    }


    public static synchronized void writeLog (Context context, String type, String tag, String msg) {
        try {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            Calendar now = Calendar.getInstance( TimeZone.getDefault());
            String aDir = sdcard + "/" + logDirName;
            File fweja = new File(aDir);
            if (!fweja.exists())            // log directory must already exist.
                return;

            aDir = aDir + "/" + context.getPackageName();
            fweja = new File(aDir);
            // When the per-package folder is missing, it is created and this message is dropped,
            // so only later calls reach the file.
            if (!fweja.exists()) {
                fweja.mkdir();
                return;
            }

            // Calendar months are zero-based, hence +1: March gives 03 in the sp_yyyyMMdd.log
            // name, and each calendar day gets its own file.
            String logFile = String.format("sp_%04d%02d%02d.log", now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH));
            logFile = aDir + "/" + logFile;
            String logMsg = String.format("[%s %02d:%02d:%02d] {%s} ", type, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), tag);
            logMsg += msg + "\n";

            File fw = new File(logFile);
            // Append mode keeps the earlier lines written on the same day.
            FileOutputStream fos = new FileOutputStream(fw, true);
            try {
                fos.write(logMsg.getBytes(Charset.forName("utf8")));
            } finally {
                fos.close();
            }
        }catch( Exception ex ){
            // Any failure, such as missing storage access, is reported to Logcat only, so callers
            // of log never see an exception.
            Log.e("XwLog", "WriteLog exception : " + ex.getMessage());
        }
    }


}
