/*
 * Downloads one URL on OkHttp's background threads and saves the body in dirPath under the URL's
 * last path segment. Every callback, failures included, is posted to the main looper, so none runs
 * on a network thread or inside download() itself. A successful run reports onStart, one
 * onProgress per chunk read, then onSuccess; an HTTP error status or an IOException ends in
 * onFailure.
 */
package com.tellarel.sdk.net;

import android.content.Context;
import android.os.Handler;

import com.tellarel.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（后台线程），保存为dirPath下以URL最后一段命名的文件，回调都在主线程
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    /**
     * Static, so all instances share one connection pool; the 60 s read timeout applies to each
     * read, not to the whole download.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Handler handler;

    public FileDownloader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * 应用私有目录下的文件夹（不存在则创建）
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public void download(String url, String dirPath, final DownloadCallback callback) {
        // A null url becomes the empty string, which HttpUrl.parse rejects, so the download fails
        // with "bad url: null".
        HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (httpUrl == null) {
            failure(callback, "bad url: " + url);
            return;
        }
        List<String> segments = httpUrl.pathSegments();
        // OkHttp always gives at least one path segment. A URL ending in "/" has an empty last
        // segment and saves as "download", while .../ui/dist.zip saves as dist.zip.
        String name = segments.get(segments.size() - 1);
        final File file = new File(dirPath, name.isEmpty() ? "download" : name);
        LogUtil.log(TAG, "下载 " + url + " -> " + file.getAbsolutePath());
        CLIENT.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(callback, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failure(callback, "HTTP " + response.code());
                        return;
                    }
                    save(response, file, callback);
                } catch (IOException e) {
                    // Removes the partly written file when copying fails midway.
                    file.delete();
                    failure(callback, String.valueOf(e.getMessage()));
                } finally {
                    // Also closes the body stream that save reads, on every path.
                    response.close();
                }
            }
        });
    }

    private void save(Response response, final File file, final DownloadCallback callback) throws IOException {
        // contentLength is -1 when the length is unknown, so onStart may receive -1.
        final int total = (int) response.body().contentLength();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(total);
            }
        });
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            int current = 0;
            // current is the running byte total. If each read fills the 8192-byte buffer, a
            // 20000-byte body reports 8192, 16384, then 20000.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                final int progress = current;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress);
                    }
                });
            }
        } finally {
            out.close();
        }
        // Posted after every progress post, so on the main thread onSuccess follows the last
        // onProgress.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(file.getAbsolutePath(), file);
            }
        });
    }

    private void failure(final DownloadCallback callback, final String message) {
        LogUtil.log(TAG, "下载失败: " + message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message);
            }
        });
    }

    public interface DownloadCallback {
        void onStart(int totalSize);

        void onProgress(int currentLength);

        void onSuccess(String absolutePath, File file);

        void onFailure(String message);
    }
}
