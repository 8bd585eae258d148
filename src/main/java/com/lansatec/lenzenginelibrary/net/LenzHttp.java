package com.lansatec.lenzenginelibrary.net;

import android.os.Handler;
import android.os.Looper;

import com.lansatec.lenzenginelibrary.ApiEndpoints;
import com.lansatec.lenzenginelibrary.bean.parser.ResponseJsonParser;
import com.lansatec.lenzenginelibrary.constants.UploadConstants;
import com.lansatec.lenzenginelibrary.exception.LenzException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK的HTTP:POST JSON或multipart,返回{"code":0,"msg":"","data":{}},code不为0时是错误。
 * 服务器地址是设置项:setBaseUrl设了地址时,接口地址中的ApiEndpoints.BASE_URL换成该地址
 */
public class LenzHttp {

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(LenzException e);
    }

    private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile String mBaseUrl;

    private LenzHttp() {
    }

    private static class Holder {
        private static final LenzHttp INSTANCE = new LenzHttp();
    }

    public static LenzHttp getInstance() {
        return Holder.INSTANCE;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String resolveUrl(String url) {
        String baseUrl = mBaseUrl;
        if (baseUrl != null && url.startsWith(ApiEndpoints.BASE_URL)) {
            return baseUrl + url.substring(ApiEndpoints.BASE_URL.length());
        }
        return url;
    }

    /**
     * 异步POST JSON,结果在主线程回调
     */
    public synchronized <T> void post(final String url, final JSONObject body, final ResponseJsonParser<T> parser,
                                      final Callback<T> callback) {
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(2);
        }
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = parser.parseObject(postJsonSync(url, body));
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    final LenzException error = e instanceof LenzException ? (LenzException) e
                            : new LenzException(UploadConstants.MINUS_SEVEN, String.valueOf(e.getMessage()));
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * 同步POST JSON,返回data对象(可能为null)
     */
    public JSONObject postJsonSync(String url, JSONObject body) throws LenzException {
        byte[] bytes = body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return request(url, "application/json; charset=utf-8", bytes);
    }

    /**
     * 同步POST multipart:文本字段和文件(字段名"files")
     */
    public JSONObject postMultipartSync(String url, Map<String, String> fields, List<File> files) throws LenzException {
        String boundary = "----lenz" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(buffer);
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").getBytes("UTF-8"));
                out.write(String.valueOf(field.getValue()).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            for (File file : files) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            throw new LenzException(UploadConstants.MINUS_SEVEN, UploadConstants.CLOUD_CLIENT_ERROR + ": " + e.getMessage());
        }
        return request(url, "multipart/form-data; boundary=" + boundary, buffer.toByteArray());
    }

    private JSONObject request(String url, String contentType, byte[] body) throws LenzException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UploadConstants.DEFAULT_TIMEOUT_MS);
            connection.setReadTimeout(UploadConstants.DEFAULT_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int httpCode = connection.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new LenzException(httpCode, UploadConstants.CLOUD_SERVICE_ERROR + ": HTTP " + httpCode);
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                copy(in, response);
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(response.toString("UTF-8"));
            int code = json.optInt("code", -1);
            if (code != 0) {
                throw new LenzException(code, json.optString("msg", UploadConstants.CLOUD_SERVICE_ERROR));
            }
            return json.optJSONObject("data");
        } catch (IOException | JSONException e) {
            throw new LenzException(UploadConstants.MINUS_SEVEN, UploadConstants.CLOUD_CLIENT_ERROR + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public synchronized void shutDown() {
        mExecutor.shutdown();
    }
}
