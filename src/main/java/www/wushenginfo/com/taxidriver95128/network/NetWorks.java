/*
 * Gives the app a static facade for its form-encoded POST calls to the driver back end. The
 * private NetService interface declares each endpoint for Retrofit, and a proxy for it is created
 * once from RetrofitUtils.getRetrofit() when the class loads. Each public method logs its
 * arguments through CommonUtils.debug, gets the Observable from the proxy, and hands it to
 * setSubscribe. setSubscribe runs the request off the main thread and delivers the parsed bean to
 * the caller's Observer on the Android main thread. resetService rebuilds the proxy when later
 * calls need a fresh Retrofit instance.
 */
package www.wushenginfo.com.taxidriver95128.network;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import www.wushenginfo.com.taxidriver95128.network.bean.CommenResult;
import www.wushenginfo.com.taxidriver95128.network.bean.CreditListBean;
import www.wushenginfo.com.taxidriver95128.network.bean.DriverInfoBean;
import www.wushenginfo.com.taxidriver95128.network.bean.FinalOrderMoneyBean;
import www.wushenginfo.com.taxidriver95128.network.bean.HistoryListBean;
import www.wushenginfo.com.taxidriver95128.network.bean.KuaKuaBean;
import www.wushenginfo.com.taxidriver95128.network.bean.LoginBean;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.RetrofitUtils;

public class NetWorks extends RetrofitUtils {
    /**
     * A Cache-Control value that accepts only a cached response, up to 86400 seconds stale, which
     * is the same one day as CACHE_STALE_SEC.
     */
    protected static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=86400";
    /**
     * A Cache-Control value that treats any stored response as already stale, so the response must
     * come from the network.
     */
    protected static final String CACHE_CONTROL_NETWORK = "max-age=0";
    /**
     * 60 * 60 * 24 = 86400 seconds, which is one day.
     */
    protected static final long CACHE_STALE_SEC = 60 * 60 * 24;
    /**
     * Built during class initialization, so the Retrofit settings in effect at that moment, such
     * as the base URL, apply to every call until resetService is invoked.
     */
    protected static NetService service = getRetrofit().create(NetService.class);
    private static final String TAG = "HttpNetWork";

    public static <T> void setSubscribe(Observable<T> o, Observer<T> s) {
        // In RxJava the subscribeOn nearest the source decides where the request runs, here
        // Schedulers.io(). observeOn then moves onNext, onError and onCompleted to the main
        // thread, so the Observer may update views directly.
        o.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    public static void resetService() {
        // Only calls made after this use the new proxy; Observables already subscribed keep
        // running on the one that created them.
        service = getRetrofit().create(NetService.class);
    }

    public static void loginPost(String phone, String password, String version, String androidVersion, String phoneModel, String MAC, Observer<LoginBean> s) {
        // The password is left out of the log line, while phone, version, model and MAC are
        // written out.
        CommonUtils.debug(TAG, "loginPost-->phone:" + phone + " ver:" + version + " aver:" + androidVersion + " model:" + phoneModel + " mac:" + MAC);
        setSubscribe(service.loginPost(phone, password, version, androidVersion, phoneModel, MAC), s);
    }

    public static void getVerificationCodePost(String phone, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "getVerificationCodePost-->phone:" + phone);
        setSubscribe(service.getVerificationCodePost(phone), s);
    }

    public static void verfacationCodePost(String phone, String code, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "verfacationCodePost-->phone:" + phone + " code:" + code);
        // The public name differs from the interface method, which posts phone and code to
        // Driver/CheckCAPTCHA.
        setSubscribe(service.getVerfcationCodePost(phone, code), s);
    }

    public static void setPasswordPost(String phone, String password, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "setPasswordPost-->phone:" + phone);
        setSubscribe(service.setPasswordPost(phone, password), s);
    }

    public static void getAppOnlineStatusPost(String phone, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "getAppOnlineStatusPost-->phone:" + phone);
        setSubscribe(service.getAppOnlineStatusPost(phone), s);
    }

    /**
     * Every map entry becomes one form field, so the caller's keys must match the server's field
     * names. Retrofit rejects a null map, key or value.
     */
    public static void registerPostMap(Map<String, String> map, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "registerPostMap-->map:" + map);
        setSubscribe(service.registerPostMap(map), s);
    }

    /**
     * type and num are passed through as strings, and no range or format is checked before
     * sending.
     */
    public static void getHistoryOrderListPost(String type, String num, String userphone, Observer<HistoryListBean> s) {
        CommonUtils.debug(TAG, "getHistoryOrderListPost-->type:" + type + " num:" + num + " userphone:" + userphone);
        setSubscribe(service.getHistoryOrderListPost(type, num, userphone), s);
    }

    public static void getOrderStatusPost(String ordernum, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "getOrderStatusPost-->ordernum:" + ordernum);
        setSubscribe(service.getOrderStatusPost(ordernum), s);
    }

    public static void getDriverInfoPost(String phone, Observer<DriverInfoBean> s) {
        CommonUtils.debug(TAG, "getDriverInfoPost-->phone:" + phone);
        setSubscribe(service.getDriverInfoPost(phone), s);
    }

    /**
     * This endpoint expects the camel-case field names oldPhone and newPhone, unlike the
     * lower-case userphone used elsewhere.
     */
    public static void changeDriverPhonePost(String oldPhone, String code, String newPhone, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "changeDriverPhonePost-->oldPhone:" + oldPhone + " code:" + code + " newPhone:" + newPhone);
        setSubscribe(service.changeDriverPhonePost(oldPhone, code, newPhone), s);
    }

    /**
     * idNumber is logged but the new password is not.
     */
    public static void ChangePasswordPost(String phone, String code, String idNumber, String password, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "ChangePasswordPost-->phone:" + phone + " code:" + code + " idnumber:" + idNumber);
        setSubscribe(service.changePasswordPost(phone, code, idNumber, password), s);
    }

    public static void feedBackPost(String phone, String message, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "feedBackPost-->phone:" + phone + " message:" + message);
        setSubscribe(service.feedBackPost(phone, message), s);
    }

    public static void getDriverKuaKuaPost(String userPhone, Observer<KuaKuaBean> s) {
        CommonUtils.debug(TAG, "getDriverKuaKuaPost-->userphone:" + userPhone);
        setSubscribe(service.getDriverKuaKuaPost(userPhone), s);
    }

    public static void getDriverHonerListPost(String type, String num, String userPhone, Observer<CreditListBean> s) {
        CommonUtils.debug(TAG, "getDriverHonerListPost-->type:" + type + " num:" + num + " userphone:" + userPhone);
        setSubscribe(service.getDriverHonerListPost(type, num, userPhone), s);
    }

    public static void appealHonerPost(String id, String userPhone, String reason, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "appealHonerPost-->id:" + id + " userphone:" + userPhone + " reason:" + reason);
        setSubscribe(service.appealHonerPost(id, userPhone, reason), s);
    }

    /**
     * The phone number goes in the field named phone, not userphone. All three measured values are
     * sent as plain strings without checks.
     */
    public static void setOrderMileTime(String userPhone, String orderNumber, String mile, String time, String fuJiaMile, Observer<CommenResult> s) {
        CommonUtils.debug(TAG, "setOrderMileTime-->phone:" + userPhone + " ordernum:" + orderNumber + " mile:" + mile + " time:" + time + " fujiamile:" + fuJiaMile);
        setSubscribe(service.setOrderMileTime(userPhone, orderNumber, mile, time, fuJiaMile), s);
    }

    public static void getMileTimeMoney(String userPhone, String orderNumber, Observer<FinalOrderMoneyBean> s) {
        CommonUtils.debug(TAG, "getMileTimeMoney-->phone:" + userPhone + " ordernum:" + orderNumber);
        setSubscribe(service.getMileTimeMoney(userPhone, orderNumber), s);
    }

    private interface NetService {
        @FormUrlEncoded
        @POST("Driver/SendCAPTCHA")
        Observable<CommenResult> getVerificationCodePost(
            @Field("userphone") String userPhone
        );

        @FormUrlEncoded
        @POST("Driver/CheckCAPTCHA")
        Observable<CommenResult> getVerfcationCodePost(
            @Field("userphone") String userPhone
            , @Field("code") String code
        );

        @FormUrlEncoded
        @POST("Driver/SetPassword")
        Observable<CommenResult> setPasswordPost(
            @Field("userphone") String userPhone
            , @Field("password") String password
        );

        @FormUrlEncoded
        @POST("Driver/QueryAppStatus")
        Observable<CommenResult> getAppOnlineStatusPost(
            @Field("userphone") String userPhone
        );

        @FormUrlEncoded
        @POST("Driver/Register")
        Observable<CommenResult> registerPostMap(
            @FieldMap Map<String, String> field
        );

        /**
         * Its result type is LoginBean, not the shared CommenResult, so Retrofit's converter
         * parses the login reply into that bean.
         */
        @FormUrlEncoded
        @POST("Driver/Login")
        Observable<LoginBean> loginPost(
            @Field("userphone") String userPhone
            , @Field("password") String password
            , @Field("version") String version
            , @Field("androidversion") String androidVersion
            , @Field("phonemodel") String phoneModel
            , @Field("mac") String MAC
        );

        /**
         * This endpoint and GetDriverHonerList share the type, num and userphone fields, but their
         * results are parsed into different beans.
         */
        @FormUrlEncoded
        @POST("Driver/GetOrder")
        Observable<HistoryListBean> getHistoryOrderListPost(
            @Field("type") String type
            , @Field("num") String num
            , @Field("userphone") String userPhone
        );

        @FormUrlEncoded
        @POST("Driver/QueryOrderStatus")
        Observable<CommenResult> getOrderStatusPost(
            @Field("ordernum") String orderNum
        );

        @FormUrlEncoded
        @POST("Driver/GetDriverInfo")
        Observable<DriverInfoBean> getDriverInfoPost(
            @Field("userphone") String userPhone
        );

        @FormUrlEncoded
        @POST("Driver/DriverChangePhone")
        Observable<CommenResult> changeDriverPhonePost(
            @Field("oldPhone") String oldPhone
            , @Field("code") String code
            , @Field("newPhone") String newPhone
        );

        /**
         * The verification code, ID number and new password are all sent together in one form
         * body.
         */
        @FormUrlEncoded
        @POST("Driver/ChangePassword")
        Observable<CommenResult> changePasswordPost(
            @Field("userphone") String userPhone
            , @Field("code") String code
            , @Field("idnumber") String idNumber
            , @Field("password") String password
        );

        @FormUrlEncoded
        @POST("Driver/FeedBack ")
        Observable<CommenResult> feedBackPost(
            @Field("userphone") String userPhone
            , @Field("message") String message
        );

        @FormUrlEncoded
        @POST("Driver/Honour ")
        Observable<KuaKuaBean> getDriverKuaKuaPost(
            @Field("userphone") String userPhone
        );

        @FormUrlEncoded
        @POST("Driver/GetDriverHonerList")
        Observable<CreditListBean> getDriverHonerListPost(
            @Field("type") String type
            , @Field("num") String num
            , @Field("userphone") String userPhone
        );

        /**
         * The honour entry id goes in the field id, next to the phone number and the appeal
         * reason.
         */
        @FormUrlEncoded
        @POST("Driver/AppealHoner")
        Observable<CommenResult> appealHonerPost(
            @Field("id") String honerID
            , @Field("userphone") String userPhone
            , @Field("reason") String reason
        );

        /**
         * The extra mileage goes in the field fujiamile, sent next to mile and time under the same
         * order number.
         */
        @FormUrlEncoded
        @POST("Driver/SetMiletime")
        Observable<CommenResult> setOrderMileTime(
            @Field("phone") String userPhone
            , @Field("ordernum") String orderNumber
            , @Field("mile") String mile
            , @Field("time") String time
            , @Field("fujiamile") String fujiamile
        );

        /**
         * Takes the same phone and ordernum pair as SetMiletime and returns the fare result as
         * FinalOrderMoneyBean.
         */
        @FormUrlEncoded
        @POST("Driver/GetMileTimeMoney")
        Observable<FinalOrderMoneyBean> getMileTimeMoney(
            @Field("phone") String userPhone
            , @Field("ordernum") String orderNumber
        );

        @FormUrlEncoded
        @POST("Driver/OffLineMapsCitys")
        Observable<CommenResult> getOfflineMapCitysPost(

        );

        @FormUrlEncoded
        @POST("Driver/OpenCitys")
        Observable<CommenResult> getOpenCitysPost(

        );
    }
}
