package www.wushenginfo.com.taxidriver95128.utils.WebUtils;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient that RetrofitUtils hands to Retrofit (OkHttp's default timeouts).
 */
public class OkHttp3Utils {

    public static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }
}
