// Stand-in for the okhttputils library: builds a POST (multipart when files are added, a form
// otherwise), runs it on okhttp3 and calls back on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpClient client;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final List<String[]> files = new ArrayList<>();
        private final List<File> fileBodies = new ArrayList<>();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each call adds to the parameters already given, whereas the library's params replaces
         * the whole map.
         */
        public PostFormBuilder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public PostFormBuilder addFile(String name, String filename, File file) {
            files.add(new String[]{name, filename});
            fileBodies.add(file);
            return this;
        }

        public RequestCall build() {
            RequestBody body;
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                body = form.build();
            } else {
                MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multi.addFormDataPart(e.getKey(), e.getValue());
                }
                for (int i = 0; i < files.size(); i++) {
                    String type = URLConnection.guessContentTypeFromName(files.get(i)[1]);
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multi.addFormDataPart(files.get(i)[0], files.get(i)[1],
                            RequestBody.create(mediaType, fileBodies.get(i)));
                }
                body = multi.build();
            }
            return new RequestCall(new Request.Builder().url(url).post(body).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            // The callback id is always 0 here, since this builder has no id setter like the
            // library's.
            final int id = 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request, id);
                }
            });
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    finish(call, e, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            finish(call, new IOException("HTTP " + response.code()), null);
                        } else {
                            finish(call, null, response.body().string());
                        }
                    } catch (IOException e) {
                        finish(call, e, null);
                    } finally {
                        response.close();
                    }
                }

                private void finish(final Call call, final Exception e, final String body) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e != null) {
                                callback.onError(call, e, id);
                            } else {
                                callback.onResponse(body, id);
                            }
                            callback.onAfter(id);
                        }
                    });
                }
            });
        }
    }
}
