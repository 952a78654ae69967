package ctrip.android.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** Stand-in for the host app's service HTTP client: HttpURLConnection on a background thread. */
public class SOAHTTPHelperV2 {

    public interface HttpCallback<T> {
        void onSuccess(T result);

        void onFailed(BaseHTTPRequest request, Exception e);
    }

    private static final SOAHTTPHelperV2 INSTANCE = new SOAHTTPHelperV2();

    public static SOAHTTPHelperV2 getInstance() {
        return INSTANCE;
    }

    public <T> void sendRequest(final BaseHTTPRequest request, final HttpCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = execute(request);
                    Object result = body;
                    if (wantsJSONObject(callback)) {
                        result = JSON.parseObject(body);
                        if (result == null) {
                            throw new IOException("empty response");
                        }
                    }
                    deliver(request, callback, result, null);
                } catch (Exception e) {
                    deliver(request, callback, null, e);
                }
            }
        }, "SOAHTTPHelperV2").start();
    }

    private <T> void deliver(final BaseHTTPRequest request, final HttpCallback<T> callback,
            final Object result, final Exception error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailed(request, error);
                } else {
                    callback.onSuccess((T) result);
                }
            }
        });
    }

    private static String execute(BaseHTTPRequest request) throws IOException {
        String url = request.url != null ? request.url : request.path;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(request.method.name());
            if (request.method == BaseHTTPRequest.Method.POST) {
                Object params = request.bodyParams != null ? request.bodyParams : new HashMap<String, Object>();
                byte[] json = JSON.toJSONString(params).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(json);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    // Reads T from the callback class's HttpCallback<T> declaration.
    private static boolean wantsJSONObject(HttpCallback<?> callback) {
        for (Class<?> c = callback == null ? null : callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == HttpCallback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0] == JSONObject.class;
                }
            }
        }
        return false;
    }
}
