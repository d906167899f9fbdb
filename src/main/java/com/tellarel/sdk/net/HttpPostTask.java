/*
 * Sends one POST request off the main thread with AsyncTask and hands the decoded response text to
 * an HttpListener on the main thread. The constructor stores the target, body and listener and
 * records a start time. doInBackground runs postRequest, and onPostExecute passes its string to
 * deliverResult, which logs the elapsed time and then calls succeed or fail depending on whether a
 * body came back. Any exception during the exchange becomes a null result, so the listener sees a
 * failure instead of an exception.
 */
package com.tellarel.sdk.net;

import android.os.AsyncTask;

import com.tellarel.sdk.listener.HttpListener;
import com.tellarel.sdk.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask {

    String url;
    String body;
    /**
     * Set in the constructor rather than at execute, so the logged response time also counts any
     * wait before the task starts.
     */
    long startTime;
    HttpListener listener;

    @Override
    protected Object doInBackground(Object[] params) {
        // Arguments given to execute are ignored; the url and body come from the constructor
        // fields.
        return runPost();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String) o);
    }

    public HttpPostTask(String url, String body, HttpListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.startTime = System.currentTimeMillis();
    }

    protected String runPost(String... params) {
        return postRequest(url, body);
    }

    protected void deliverResult(String result) {
        LogUtil.logReponse("响应时间", (System.currentTimeMillis() - startTime) + "ms");
        // Null is the only failure signal, because postRequest returns null for every caught
        // exception, including an error status that makes getInputStream throw. With a null
        // listener the result is dropped.
        if (result != null) {
            if (listener != null) {
                listener.succeed(result);
            }
        } else {
            if (listener != null) {
                listener.fail("请求失败,返回参数为null");
            }
        }
    }

    private String postRequest(String str_url, String body) {

        try {
            URL url = new URL(str_url);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("POST");
            // Only connecting is limited, to 10000 ms; reading uses the connection's default
            // timeout.
            httpConnection.setConnectTimeout(10000);

            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);

            // PrintWriter encodes the body with the platform default charset. The flush pushes it
            // out before getInputStream sends the request and waits for the reply.
            PrintWriter pw = new PrintWriter(httpConnection.getOutputStream());
            pw.write(body);
            pw.flush();

            BufferedInputStream buffer_in = new BufferedInputStream(httpConnection.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = buffer_in.read(b)) != -1) {
                out.write(b, 0, len); // 写入输出流
                out.flush();
            }
            out.close();
            // The body is decoded as UTF-8 only after all bytes are collected, so a multi-byte
            // character split across two 1024-byte reads still decodes correctly.
            return out.toString("utf-8"); // 解码
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
