/*
 * Builds and sends one HTTP request per instance, sharing one okhttp client and one main-looper
 * handler across all instances. The builder methods only record the URL and file; onExecute or
 * onExecuteUpLoad builds the request and hands it to enqueue, which runs it off the main thread
 * and posts the body or the error back through the handler. Non-2xx replies become errors, so
 * onSucceed sees only successful responses.
 */
package cn.prilafen.news.wangfei.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the news backend over okhttp: {@code getClient().url(u).onExecute(cb)} is a GET,
 * {@code getClient().uploadUrl(u).addFile(f).onExecuteUpLoad(cb)} a multipart POST (field "file").
 * The callback runs on the main thread.
 */
public class HttpUtils {
    /**
     * Shared by every request; connecting gives up after 15 seconds and a read after 30.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private String url;
    private File file;

    /**
     * A new instance per call, so the url and file of one request never carry into another.
     */
    public static HttpUtils getClient() {
        return new HttpUtils();
    }

    public HttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils uploadUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils addFile(File file) {
        this.file = file;
        return this;
    }

    public void onExecute(StringCallBack callBack) {
        enqueue(new Request.Builder().url(url).get().build(), callBack);
    }

    /**
     * Needs addFile first; the file goes out under the form field "file" with its own file name.
     */
    public void onExecuteUpLoad(StringCallBack callBack) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        enqueue(new Request.Builder().url(url).post(body).build(), callBack);
    }

    private void enqueue(Request request, final StringCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here on okhttp's thread, before finally closes the response,
                // and only the string is passed to the main thread.
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSucceed(body);
                        }
                    });
                } catch (IOException e) {
                    // Sends read errors and non-2xx codes down the same path as network failures,
                    // so the caller sees them in onFailed.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A failure's message as the user reads it. */
    public static String getErrMsgStr(String msg) {
        // Example: the failure message "HTTP 500" becomes "网络错误：HTTP 500"; a message containing
        // "timed out" gets the timeout text instead.
        if (msg == null) {
            return "网络异常，请稍后再试";
        }
        if (msg.contains("timeout") || msg.contains("timed out")) {
            return "连接超时，请稍后再试";
        }
        return "网络错误：" + msg;
    }
}
