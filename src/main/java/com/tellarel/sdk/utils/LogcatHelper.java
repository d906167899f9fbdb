/*
 * Copies this process's logcat output into a timestamped file under the app's files/logs
 * directory. One instance is created lazily per process. start launches at most one daemon thread,
 * which runs logcat filtered by the current pid and streams its output to the file until the
 * stream ends or an error occurs.
 */
package com.tellarel.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 日志打开时把本应用的logcat输出写入应用目录下的文件
 */
public class LogcatHelper {

    /**
     * Built from the first context passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static LogcatHelper sInstance;
    private final File mLogDir;
    private Thread mDumper;

    private LogcatHelper(Context context) {
        mLogDir = new File(context.getFilesDir(), "logs");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogcatHelper(context);
        }
        return sInstance;
    }

    public synchronized void start() {
        // mDumper is never cleared, so every later call returns here, even after the dump thread
        // has ended.
        if (mDumper != null) {
            return;
        }
        // The result is not checked; if the directory cannot be made, opening the file fails
        // inside the thread and that failure is logged.
        mLogDir.mkdirs();
        // Each start gets a new file named with the current time in milliseconds.
        final File logFile = new File(mLogDir, "sdk-" + System.currentTimeMillis() + ".log");
        mDumper = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // --pid restricts logcat to this process's lines; logcat keeps running, so the
                    // read loop below blocks until its output closes.
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "--pid=" + android.os.Process.myPid()});
                    try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(logFile)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        // read returns -1 only at end of stream; each chunk of up to 4096 bytes is
                        // written as soon as it is read.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.log("LogcatHelper", "logcat不可用: " + e.getMessage());
                }
            }
        }, "logcat-dumper");
        // Daemon, so the never-ending read does not hold up JVM exit.
        mDumper.setDaemon(true);
        mDumper.start();
    }
}
