/*
 * Extracts a zip archive into a directory on an AsyncTask background thread. It returns true when
 * every entry is written and false on any IOException. Each entry is resolved against the
 * canonical target directory before it is written, and both streams close in finally blocks even
 * when extraction stops partway.
 */
package com.tellarel.sdk.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Raw AsyncTask：后台把zip解压到dir，结果为Boolean，调用方重写onPostExecute(Object)
 */
public class AsyncUnzip extends AsyncTask {

    private static final String TAG = "AsyncUnzip";
    private final File zip;
    private final File dir;

    public AsyncUnzip(File zip, File dir) {
        this.zip = zip;
        this.dir = dir;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            unzip();
            return true;
        } catch (IOException e) {
            LogUtil.log(TAG, "解压失败: " + e);
            return false;
        }
    }

    private void unzip() throws IOException {
        // The trailing separator stops a sibling directory such as dir-other from passing the
        // prefix check below.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // 防止条目通过 ../ 或绝对路径写到dir之外
                if (!target.getCanonicalPath().startsWith(root)) {
                    // Throwing aborts the whole extraction, so doInBackground returns false; files
                    // already written stay on disk.
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its directory, so the parent
                // directories are created here as well.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // Reads only until the end of the current entry, so the next getNextEntry call
                    // continues with the following file.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        LogUtil.log(TAG, "解压完成: " + zip + " -> " + dir);
    }
}
