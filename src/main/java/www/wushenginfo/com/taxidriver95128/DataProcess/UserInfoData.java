/*
 * Maps the driver's UserInfo to and from one SharedPreferences file named CALL_TAXI_USERINFO, with
 * one key per field, and packs a few of its fields into an Intent. getUserInfo and SetUserInfo
 * must use the same key and value type for each field, because reads cast the stored object
 * straight to the expected type. The stored phone number decides whether a user counts as saved at
 * all. getDriverInfo reads only the UserInfo passed in and touches no storage.
 */
package www.wushenginfo.com.taxidriver95128.DataProcess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import www.wushenginfo.com.taxidriver95128.utils.Common.SharedPreferencesUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

public class UserInfoData {
    /**
     * Builds a UserInfo from the stored keys, or returns null when no phone number is stored. If
     * any read throws, for example a ClassCastException because a key holds a different type than
     * the cast expects, the error is only logged and the partly filled object is returned. Callers
     * therefore cannot tell a failed load from a complete one by a null check.
     */
    public static UserInfo getUserInfo(Context mContext) {
        UserInfo userInfo = new UserInfo();
        try {
            // The phone is read with an empty default, so a missing key and an empty saved phone
            // both lead to a null result.
            String phone = SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_PHONE", "").toString();
            if (phone.isEmpty()) {
                userInfo = null;
            } else {
                //從SharedPreferences讀取用戶信息
                userInfo.setPhone((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_PHONE", ""));
                userInfo.setNickName((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_NICKNAME", ""));
                userInfo.setName((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_NAME", ""));
                userInfo.setCarNum((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_CARNUM", ""));
                // This order count is overwritten by the User_Order_cnt read further down, so that
                // later key decides the returned value.
                userInfo.setOrderCount((Integer)SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_ORDERCOUNT", 0));
                userInfo.setSex((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_SEX", ""));
                userInfo.setAge((Integer)SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_AGE", 0));
                userInfo.setBirthday((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_BIRTHDAY", ""));
                userInfo.setIcon((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_ICON", ""));
                userInfo.setAddress((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_ADDRESS", ""));
                userInfo.setEmail((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_EMAIL", ""));
                userInfo.setIDCard((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "USER_IDCARD", ""));
                // The default is written as a float so that it matches the Float cast applied to
                // the result.
                userInfo.setHonestyLevel((Float) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_HonestyLevel", (float)5.0));
                userInfo.setInBlacklist((boolean) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_IsBlack", false));
                userInfo.setPassword((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Password", ""));
                userInfo.setLastLoginTime((long) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_LastLoginTime", (long)0));
                userInfo.setPicTime((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_PicTime", ""));
                userInfo.setTerminalID((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Terminal_ID", ""));
                userInfo.setCheck((boolean) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Check", false));
                userInfo.setSignOnOff((boolean) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Sign_On_Off", false));
                userInfo.setOrderCount((Integer) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Order_cnt", 0));
                userInfo.setRank((Integer) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Rank", 0));
                userInfo.setIncome((String)SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Income", ""));
                userInfo.setSocketIP((String)SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Socket_IP", ""));
                userInfo.setSocketPort((Integer) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Socket_Port", 0));
                // SavePassword here and LightOn below default to true when absent, while the other
                // boolean flags default to false.
                userInfo.setSavePassword((Boolean) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_SavePassword", true));
                userInfo.setAreaCode((String) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_AreaCode", ""));
                userInfo.setNightMode((Boolean) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_NightMode", false));
                userInfo.setLightOn((Boolean) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_LightOn", true));
                userInfo.setAcceptOrderRange((Integer) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Accept_order_range", 0));
                userInfo.setAcceptOrderType((Integer) SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Accept_order_type", 0));
                // Coordinates are stored as floats; going through String.valueOf and parseDouble
                // turns whatever numeric object comes back into a double, e.g. a stored 22.5f
                // becomes the text 22.5 and then the double 22.5. Float storage limits precision:
                // near a longitude of 113 one float step is about 0.0000076, so only about five
                // decimal places survive a save and load.
                double lat = Double.parseDouble(String.valueOf(SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Location_lat",(float)0.0)));
                double lng = Double.parseDouble(String.valueOf(SharedPreferencesUtils.get(mContext, "CALL_TAXI_USERINFO", "User_Location_lng",(float)0.0)));
                LatLng latLng = new LatLng(lat,lng);
                userInfo.setLatLng(latLng);
            }
        } catch (Exception e) {
            Log.i("_Log","获取本地用户信息错误:" + e.toString());
            // The check is needed because getMessage can be null, and calling toString on it would
            // throw inside the handler.
            if (e.getMessage() != null)
            {
                Log.i("_Log","获取本地用户信息错误..." + e.getMessage().toString());
            }
        }
        return userInfo;
    }

    /**
     * Writes every field of mUserInfo under the keys getUserInfo reads, and returns true only when
     * all writes finish without an exception. An empty phone is refused without writing anything,
     * since getUserInfo would then treat the store as empty anyway. Any exception is logged and
     * yields false.
     */
    public static boolean SetUserInfo(UserInfo mUserInfo, Context mContext) {
        boolean result = false;
        try {
            // A null phone throws here and is caught, so it also returns false with nothing
            // written.
            if (mUserInfo.getPhone().isEmpty()) {
                Log.i("SharePreferencesUtils" ,"phone is empty!");
            } else {
                //將用戶信息保存到SharedPreferences
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_PHONE", mUserInfo.getPhone());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_NAME", mUserInfo.getName());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_CARNUM", mUserInfo.getCarNum());
                // The order count is written under both USER_ORDERCOUNT and User_Order_cnt,
                // matching the two reads in getUserInfo.
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_ORDERCOUNT", mUserInfo.getOrderCount());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_NICKNAME", mUserInfo.getNickName());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_SEX", mUserInfo.getSex());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_AGE", mUserInfo.getAge());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_BIRTHDAY", mUserInfo.getBirthday());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_ICON", mUserInfo.getIcon());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_ADDRESS", mUserInfo.getAddress());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_EMAIL", mUserInfo.getEmail());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "USER_IDCARD", mUserInfo.getIDCard());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_HonestyLevel", mUserInfo.getHonestyLevel());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_IsBlack", mUserInfo.isInBlacklist());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Password", mUserInfo.getPassword());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_LastLoginTime", mUserInfo.getLastLoginTime());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_PicTime", mUserInfo.getPicTime());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Terminal_ID", mUserInfo.getTerminalID());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Check", mUserInfo.getCheck());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Sign_On_Off", mUserInfo.getSignOnOff());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Order_cnt", mUserInfo.getOrderCount());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Rank", mUserInfo.getRank());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Income", mUserInfo.getIncome());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Socket_IP", mUserInfo.getSocketIP());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Socket_Port", mUserInfo.getSocketPort());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_SavePassword", mUserInfo.getSavePassword());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_AreaCode", mUserInfo.getAreaCode());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_NightMode", mUserInfo.getNightMode());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_LightOn", mUserInfo.getLightOn());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Accept_order_range", mUserInfo.getAcceptOrderRange());
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Accept_order_type", mUserInfo.getAcceptOrderType());
                // Latitude and longitude are narrowed to float, the type getUserInfo parses back.
                // Writes are not rolled back: if getLatLng returns null, all earlier keys are
                // already stored while the method returns false.
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Location_lat", (float)mUserInfo.getLatLng().latitude);
                SharedPreferencesUtils.Put(mContext, "CALL_TAXI_USERINFO", "User_Location_lng", (float)mUserInfo.getLatLng().longitude);

                // Reached only after every Put above has returned normally.
                result = true;
            }
        } catch (Exception e) {
            Log.i("_Log", "SharePreferencesUtils:" + e.toString());
            if (e.getMessage() != null)
            {
                Log.i("SharePreferencesUtils" , e.getMessage().toString());
            }
        }
        return result;
    }

    /**
     * Packs display fields of the given user into extras for another screen; no target is set
     * here, so the caller must add one or use the Intent as a result. StarLevel is always the
     * constant 5 rather than the stored HonestyLevel. The picture time comes from the picTime
     * argument, not from mUserInfo.
     */
    public static Intent getDriverInfo(UserInfo mUserInfo, String picTime) {
        Intent intent = new Intent();
        intent.putExtra("Name", mUserInfo.getName());
        intent.putExtra("StarLevel", 5);
        int orderNum = mUserInfo.getOrderCount();
        intent.putExtra("OrderNum", orderNum);
        int points = mUserInfo.getRank();
        intent.putExtra("Points", points);
        String money = mUserInfo.getIncome();
        intent.putExtra("Money", money);
        // Company is not among the keys stored or read by the methods above, so its value depends
        // on how mUserInfo was filled elsewhere.
        String company = mUserInfo.getCompany();
        intent.putExtra("Company", company);
        intent.putExtra("PicTime", picTime);
        return intent;
    }
}
