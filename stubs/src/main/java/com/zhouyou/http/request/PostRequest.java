/* Stand-in for RxEasyHttp (com.zhouyou.http): POST request with the given body, a multipart form when files are added, else a form of the params. */
package com.zhouyou.http.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private RequestBody requestBody;
    private final List<Object[]> files = new ArrayList<>();

    public PostRequest(String url) { super(url); }

    public PostRequest requestBody(RequestBody body) { requestBody = body; return this; }

    /** A file part; the last argument (a progress listener upstream) is not used. */
    public PostRequest params(String key, File file, String fileName, Object progressCallBack) {
        // Callers get no upload progress events here, unlike RxEasyHttp, which wraps the file body
        // and reports upload progress to that listener.
        files.add(new Object[]{key, file, fileName});
        return this;
    }

    @Override
    protected Request.Builder newBuilder(HttpUrl u) {
        RequestBody body = requestBody;
        if (body == null && !files.isEmpty()) {
            MultipartBody.Builder m = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) m.addFormDataPart(e.getKey(), e.getValue());
            for (Object[] f : files) {
                String type = URLConnection.guessContentTypeFromName((String) f[2]);
                m.addFormDataPart((String) f[0], (String) f[2],
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), (File) f[1]));
            }
            body = m.build();
        } else if (body == null) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) fb.add(e.getKey(), e.getValue());
            body = fb.build();
        }
        return new Request.Builder().url(u).post(body);
    }
}
