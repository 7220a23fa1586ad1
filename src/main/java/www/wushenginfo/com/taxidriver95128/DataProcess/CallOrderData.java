/*
 * Converts call order records between CallOrderCalss objects and Android Bundles, so an order can
 * travel inside an Intent or Message. It also builds a readable one-line summary and a fresh
 * emptied order. getOrderDataFromBundle and putOrderDataBundle use the same key constants and the
 * same Bundle value type for each field, so a record written by one is read back by the other. A
 * field moved to a different key or type in only one of them comes back as the Bundle default.
 */
package www.wushenginfo.com.taxidriver95128.DataProcess;

import android.os.Bundle;

import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;

/**
 * Keys shared by both Bundle conversions, one per CallOrderCalss field. The integer source
 * coordinates have their own keys, separate from the string LATITUDE and LONGITUDE.
 */
public class CallOrderData {
    public final static String CALLORDER_ID = "ID";
    public final static String CALLORDER_STATUS = "STATUS";
    public final static String CALLORDER_TYPE = "TYPE";
    public final static String CALLORDER_LEVEL = "LEVEL";
    public final static String CALLORDER_OPERATE= "OPERATE";
    public final static String CALLORDER_TIME = "TIME";
    public final static String CALLORDER_BOOK_TIME = "BOOKTIME";
    public final static String CALLORDER_GETIN_TIME = "GETINTIME";
    public final static String CALLORDER_COMPLETE_TIME = "COMPLETETIME";
    public final static String CALLORDER_PHONE = "PHONE";
    public final static String CALLORDER_LATITUDE = "LATITUDE";
    public final static String CALLORDER_LONGITUDE = "LONGITUDE";
    public final static String CALLORDER_ADDRESS = "ADDRESS";
    public final static String CALLORDER_DES_LAT = "DES_LAT";
    public final static String CALLORDER_DES_LNG = "DES_LNG";
    public final static String CALLORDER_DES_ADDRESS = "DES_ADDRESS";
    public final static String CALLORDER_NAME = "NAME";
    public final static String CALLORDER_SRC_LNG = "SRC_LNG";
    public final static String CALLORDER_SRC_LAT = "SRC_LAT";

    /**
     * Reads each field with the getter that matches the type putOrderDataBundle wrote. A missing
     * key does not throw: Android returns 0 from the byte and int getters and null from getString.
     * A Bundle from elsewhere therefore yields an order with id 0 and null text fields.
     */
    public static CallOrderCalss getOrderDataFromBundle(Bundle bd) {

        CallOrderCalss callOrderInfo = new CallOrderCalss();

	    callOrderInfo.status = bd.getByte(CALLORDER_STATUS);
        callOrderInfo.id = bd.getInt(CALLORDER_ID);
        callOrderInfo.type = bd.getByte(CALLORDER_TYPE);
        callOrderInfo.orderLevel = bd.getInt(CALLORDER_LEVEL);
        callOrderInfo.time = bd.getString(CALLORDER_TIME);
        callOrderInfo.bookTime = bd.getString(CALLORDER_BOOK_TIME);
        callOrderInfo.getinTime= bd.getString(CALLORDER_GETIN_TIME);
        callOrderInfo.completeTime = bd.getString(CALLORDER_COMPLETE_TIME);
        callOrderInfo.phoneNum = bd.getString(CALLORDER_PHONE);
        callOrderInfo.address = bd.getString(CALLORDER_ADDRESS);
        callOrderInfo.longitude = bd.getString(CALLORDER_LONGITUDE);
        callOrderInfo.latitude = bd.getString(CALLORDER_LATITUDE);
        callOrderInfo.operate = bd.getByte(CALLORDER_OPERATE);
        callOrderInfo.name = bd.getString(CALLORDER_NAME);
        callOrderInfo.desAddress = bd.getString(CALLORDER_DES_ADDRESS);
        callOrderInfo.desLat = bd.getString(CALLORDER_DES_LAT);
        callOrderInfo.desLng = bd.getString(CALLORDER_DES_LNG);
        // PROCESS is a literal key with no constant, and it must match the literal used in
        // putOrderDataBundle.
        callOrderInfo.process = bd.getInt("PROCESS");
        callOrderInfo.intSrcLongitude = bd.getInt(CALLORDER_SRC_LNG);
        callOrderInfo.intSrcLatitude = bd.getInt(CALLORDER_SRC_LAT);

        return callOrderInfo;
    }

    /**
     * Writes twenty fields under the same keys and types that getOrderDataFromBundle reads.
     * Reading the result back gives an order with the same values in those twenty fields.
     */
    public static Bundle putOrderDataBundle(CallOrderCalss callOrderData) {
        Bundle bdRet = new Bundle();

        bdRet.putByte(CALLORDER_STATUS, callOrderData.status);

        bdRet.putInt(CALLORDER_ID, callOrderData.id);
        bdRet.putByte(CALLORDER_TYPE, callOrderData.type);
        bdRet.putInt(CALLORDER_LEVEL, callOrderData.orderLevel);
        bdRet.putString(CALLORDER_TIME, callOrderData.time);
        bdRet.putString(CALLORDER_BOOK_TIME, callOrderData.bookTime);
        bdRet.putString(CALLORDER_GETIN_TIME, callOrderData.getinTime);
        bdRet.putString(CALLORDER_COMPLETE_TIME, callOrderData.completeTime);
        bdRet.putString(CALLORDER_PHONE, callOrderData.phoneNum);
        bdRet.putString(CALLORDER_ADDRESS, callOrderData.address);
        bdRet.putString(CALLORDER_LONGITUDE, callOrderData.longitude);
        bdRet.putString(CALLORDER_LATITUDE, callOrderData.latitude);
        bdRet.putByte(CALLORDER_OPERATE, callOrderData.operate);
        bdRet.putString(CALLORDER_NAME, callOrderData.name);
        bdRet.putString(CALLORDER_DES_ADDRESS, callOrderData.desAddress);
        bdRet.putString(CALLORDER_DES_LAT, callOrderData.desLat);
        bdRet.putString(CALLORDER_DES_LNG, callOrderData.desLng);

	    bdRet.putInt("PROCESS", callOrderData.process);
        bdRet.putInt(CALLORDER_SRC_LNG, callOrderData.intSrcLongitude);
        bdRet.putInt(CALLORDER_SRC_LAT, callOrderData.intSrcLatitude);

        return bdRet;
    }

    /**
     * Joins the main fields into one line. Chinese labels mark the order number, type, status,
     * order time, booked time, boarding time, pickup place, destination and phone, followed by
     * English-labelled start and end coordinates. Byte fields print as signed numbers, and null
     * strings print as "null".
     */
    public static String getOrderInfo(CallOrderCalss callOrder) {
        return "订单号："+callOrder.id + "  订单类型："+callOrder.type
                +"  订单状态：" + callOrder.status +"  下单时间：" + callOrder.time + " process:"+callOrder.process
                +"  要车时间：" + callOrder.bookTime +"  上车时间："+callOrder.getinTime
                +"  乘客地点：" + callOrder.address +"  目的地：" + callOrder.desAddress
                +"  联系电话："+callOrder.phoneNum+
                "  slng："+callOrder.longitude + "  slat：" + callOrder.latitude+"  elng："+callOrder.desLng
                + "  elat："+callOrder.desLat;
    }

    /**
     * Returns a new order instead of resetting an existing one. id, type and operate are 0, the
     * text fields are empty strings, and status is -1 rather than 0. orderLevel, name, process and
     * the integer source coordinates are not assigned here.
     */
    public static CallOrderCalss clearOrderData() {
        CallOrderCalss callOrderInfo = new CallOrderCalss();
        callOrderInfo.id = 0;
        callOrderInfo.type = 0;
        callOrderInfo.time = "";
        callOrderInfo.bookTime = "";
        callOrderInfo.getinTime = "";
        callOrderInfo.completeTime = "";
        callOrderInfo.phoneNum = "";
        callOrderInfo.address = "";
        callOrderInfo.latitude = "";
        callOrderInfo.longitude = "";
        callOrderInfo.status = -1;
        callOrderInfo.operate = 0;
        callOrderInfo.desLat = "";
        callOrderInfo.desLng = "";
        callOrderInfo.desAddress = "";

        return callOrderInfo;
    }
}
