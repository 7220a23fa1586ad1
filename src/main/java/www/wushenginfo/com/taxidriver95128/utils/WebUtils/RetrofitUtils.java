/*
 * Lazily builds one shared Retrofit instance for subclasses, choosing the base URL from the
 * application's network type and reusing a single OkHttp client.
 */
package www.wushenginfo.com.taxidriver95128.utils.WebUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;

public abstract class RetrofitUtils {
    private static final String API_SERVER = "http://loginweb.taxi.example";
    private static final String API_SERVER_TEST = "http://203.0.113.48:8086";
    private static Retrofit mRetrofit;
    private static OkHttpClient mOkHttpClient;

    protected static Retrofit getRetrofit() {
        String url;
        // Network type 0 selects the main server; any other value selects the test server.
        if (mApplication.getInstance().getNetType() == 0)
            url = API_SERVER;
        else
            url = API_SERVER_TEST;
        // The URL is worked out on every call but used only when building, so a later change of
        // network type takes effect only after resetUtils clears both fields.
        if (mRetrofit == null) {
            if (mOkHttpClient == null) mOkHttpClient = OkHttp3Utils.getOkHttpClient();//初始化okhttp
            CommonUtils.debug("", "http url:" + url);
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(url + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(mOkHttpClient)
                    .build();
        }
        return mRetrofit;
    }

    public static void resetUtils() {
        mRetrofit = null;
        mOkHttpClient = null;
    }
}
