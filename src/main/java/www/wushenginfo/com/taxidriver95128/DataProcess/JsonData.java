/*
 * Parses the JSON replies of SOAP web service calls and runs those calls off the UI thread.
 * Soap_Json fetches a reply through WebService_Soap.getString and hands it to process, which picks
 * the reply's shape from its package_type field. Transport and parse failures become a
 * {"Exception", message} pair, which checkException turns into a message for the user. The
 * AsyncTask helpers call the service in doInBackground, then in onPostExecute on the UI thread
 * they show a Toast or post a Message to the caller's Handler. An optional progress dialog is
 * shown before the call and dismissed after it.
 */
package www.wushenginfo.com.taxidriver95128.DataProcess;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CreditDataInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CreditInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HistoryOrderInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

public class JsonData {

    /**
     * Returns a String[] for most package types, a HistoryOrderInfo for type 7 and a
     * CreditDataInfo for type 14. It returns null for an unlisted type, or for a type 7 or 14
     * reply whose result is 0. A missing or non-integer package_type throws JSONException to the
     * caller, as does any missing key read outside a try block.
     */
    public static Object process(String jsonData) throws JSONException {
        //解析json格式返回的数据
        JSONObject jsonObject = new JSONObject(jsonData);

        //判断返回的数据中的package类型
        int packageType = jsonObject.getInt("package_type");
        Object ret_object = null;
        String[] ss;

        switch (packageType) {
            case 0: {
                // Keys are read in order, and the first missing one jumps to the catch. Earlier
                // slots keep their values, later slots stay null, and slots 4 and 5 fall back to
                // "" and "0". For example, with check absent: res[2] holds id, res[3] is null,
                // res[4] is "" and res[5] is "0".
                String res[] = new String[6];
                try {
                    res[0] = jsonObject.getString("result");
                    res[1] = jsonObject.getString("data");
                    res[2] = jsonObject.getString("id");
                    res[3] = jsonObject.getString("check");
                    res[4] = jsonObject.getString("serverIp");
                    res[5] = jsonObject.getString("serverPort");
                    // An empty port string is replaced by "0", the same value used when the key is
                    // missing.
                    if (res[5].equals("")) {
                        res[5] = "0";
                    }
                } catch (Exception e) {
                    res[4] = "";
                    res[5] = "0";
                }
                ret_object = res;
                break;
            }

            // Types 1 to 6, 10 and 15 all return the plain {result, data} pair, and a missing key
            // throws JSONException out of process.
            case 1:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            case 2:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            case 3:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            case 4:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            case 5:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            case 6:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            case 7: {
                // A result of 0 returns null instead of a HistoryOrderInfo. data is read and
                // discarded, so a reply without it still throws JSONException.
                int result = jsonObject.getInt("result");
                jsonObject.getString("data");

                //验证是否成功返回数据
                if (result == 0) {
                    ret_object = null;
                    break;
                }

                HistoryOrderInfo historyOrderInfo = new HistoryOrderInfo();
                historyOrderInfo.total = jsonObject.getInt("allCount");
                historyOrderInfo.subCount = jsonObject.getInt("subCount");
                historyOrderInfo.type = jsonObject.getInt("subType");
                historyOrderInfo.list = new ArrayList<>();

                //验证是否有历史订单
                if (historyOrderInfo.total == 0) {
                    ret_object = historyOrderInfo;
                    break;
                }

                JSONArray order_list = jsonObject.getJSONArray("orderlist");
                JSONObject object;
                // The loop runs subCount times, not over the array's length. If orderlist has
                // fewer entries, getJSONObject throws JSONException outside the per-entry try, and
                // the whole call fails.
                for (int i = 0; i < historyOrderInfo.subCount; i++) {
                    object = order_list.getJSONObject(i);
                    CallOrderCalss calOrderInfo = new CallOrderCalss();
                    // Fields are filled in order and any failure is only logged. A bad entry is
                    // still added, holding the fields read before the failure and defaults for the
                    // rest.
                    try {
                        calOrderInfo.id = object.getInt("orderId");
                        // The & 0xff keeps the low eight bits before the cast, so an orderType of
                        // 200 is stored as the byte -56 and 300 as 44.
                        calOrderInfo.type = (byte) (object.getInt("orderType") & 0xff);
                        calOrderInfo.address = object.getString("startAddress");
                        calOrderInfo.longitude = object.getString("startLng");
                        calOrderInfo.latitude = object.getString("startLat");
                        calOrderInfo.phoneNum = object.getString("passengerPhone");
                        calOrderInfo.name = object.getString("userName");
                        calOrderInfo.status = (byte) (object.getInt("orderStatus") & 0xff);

                        try {
                            // Times arrive as twelve digits with a two-digit year first, and are
                            // rewritten with a four-digit year and separators. An empty string
                            // leaves that field unset. A ParseException skips the remaining time
                            // fields, but the destination and money fields below are still read.
                            SimpleDateFormat sdi = new SimpleDateFormat("yyMMddHHmmss");
                            SimpleDateFormat sdo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String tmp_time = object.getString("orderTime");
                            if (!tmp_time.equals("")) {
                                Date date = sdi.parse(tmp_time);
                                calOrderInfo.time = sdo.format(date);
                            }
                            tmp_time = object.getString("appointmentsTime");
                            if (!tmp_time.equals("")) {
                                Date date = sdi.parse(tmp_time);
                                calOrderInfo.bookTime = sdo.format(date);
                            }
                            tmp_time = object.getString("startTime");
                            if (!tmp_time.equals("")) {
                                Date date = sdi.parse(tmp_time);
                                calOrderInfo.getinTime = sdo.format(date);
                            }
                            tmp_time = object.getString("endTime");
                            if (!tmp_time.equals("")) {
                                Date date = sdi.parse(tmp_time);
                                calOrderInfo.completeTime = sdo.format(date);
                            }
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }

                        calOrderInfo.desAddress = object.getString("endAddress");
                        calOrderInfo.desLat = object.getString("endLat");
                        calOrderInfo.desLng = object.getString("endLng");
                        calOrderInfo.orderMoney = object.getString("totalMoney");

                    } catch (Exception e) {
                        Log.i("json", "get data err");
                    }
                    historyOrderInfo.list.add(calOrderInfo);
                }

                ret_object = historyOrderInfo;
                break;
            }

            case 8:
                // Twelve slots. The counters ordercount, rank and orderIncome get "0" when their
                // value is empty. collectcount is read last, so a missing key anywhere leaves
                // res[11] as "" and the slots between the missing key and res[11] null.
                String res[] = new String[12];
                try {
                    res[0] = jsonObject.getString("result");
                    res[1] = jsonObject.getString("data");
                    res[2] = jsonObject.getString("carNum");
                    res[3] = jsonObject.getString("idnumber");
                    res[4] = jsonObject.getString("name");
                    res[5] = jsonObject.getString("ordercount");
                    res[6] = jsonObject.getString("phonenumber");
                    res[7] = jsonObject.getString("rank");
                    res[8] = jsonObject.getString("orderIncome");
                    res[9] = jsonObject.getString("company");
                    res[10] = jsonObject.getString("areacode");

                    //write default value for empty fields
                    if (res[5].equals("")) {
                        res[5] = "0";
                    }
                    if (res[7].equals("")) {
                        res[7] = "0";
                    }
                    if (res[8].equals("")) {
                        res[8] = "0";
                    }

                    res[11] = jsonObject.getString("collectcount");
                } catch (Exception e) {
                    res[11] = "";
                }
                ret_object = res;
                break;

            case 10:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            case 11: {
                // Adds id after result and data; a missing key throws.
                ss = new String[3];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ss[2] = jsonObject.getString("id");
                ret_object = ss;
                break;
            }

            case 13:
                // Adds four counters after result and data; any missing key throws.
                ss = new String[6];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ss[2] = jsonObject.getString("allcount");
                ss[3] = jsonObject.getString("ystdcount");
                ss[4] = jsonObject.getString("rank");
                ss[5] = jsonObject.getString("passcount");
                ret_object = ss;
                break;

            case 14: {
                // Credit records follow the same steps as type 7. A result of 0 returns null,
                // allCount 0 returns an empty list without reading honerlist, and the loop trusts
                // subCount, so a shorter honerlist throws. honerscore is read before the allCount
                // check, so it must be present even when there are no records.
                int result = jsonObject.getInt("result");
                jsonObject.getString("data");

                //验证是否成功返回数据
                if (result == 0) {
                    ret_object = null;
                    break;
                }

                CreditDataInfo creditDataInfo = new CreditDataInfo();
                creditDataInfo.total = jsonObject.getInt("allCount");
                creditDataInfo.subCount = jsonObject.getInt("subCount");
                creditDataInfo.type = jsonObject.getInt("subType");
                creditDataInfo.honerscore = jsonObject.getInt("honerscore");
                creditDataInfo.list = new ArrayList<>();

                //验证是否有信用记录
                if (creditDataInfo.total == 0) {
                    ret_object = creditDataInfo;
                    break;
                }

                JSONArray order_list = jsonObject.getJSONArray("honerlist");
                JSONObject object;
                for (int i = 0; i < creditDataInfo.subCount; i++) {
                    object = order_list.getJSONObject(i);
                    CreditInfo creditOrderInfo = new CreditInfo();
                    // Every CreditInfo field is kept as a string. A missing key is logged, and the
                    // partly filled record is still added.
                    try {
                        creditOrderInfo.id = object.getString("id");
                        creditOrderInfo.createtime = object.getString("createtime");
                        creditOrderInfo.score = object.getString("score");
                        creditOrderInfo.scorereason = object.getString("scorereason");
                        creditOrderInfo.status = object.getString("status");
                        creditOrderInfo.complainReason = object.getString("appelreason");
                    } catch (Exception e) {
                        Log.i("json", "get data err");
                    }
                    creditDataInfo.list.add(creditOrderInfo);
                }

                ret_object = creditDataInfo;
                break;
            }

            case 15:
                ss = new String[2];
                ss[0] = jsonObject.getString("result");
                ss[1] = jsonObject.getString("data");
                ret_object = ss;
                break;

            // Any type not listed, including 9 and 12, returns null.
            default:
                break;
        }

        return ret_object;
    }

    /**
     * Maps the three error texts that Soap_Json produces to Chinese messages: an IO failure asks
     * the user to retry the connection, and the other two report a format or parser error. Any
     * other reply, including an "Exception" pair with a different text, gives "", which callers
     * treat as no error. dataRecv must be non-null, and when its first entry is "Exception" it
     * must hold at least two entries.
     */
    public static String checkException(String[] dataRecv) {
        String exMsg = "";
        if (dataRecv[0].equals("Exception")) {
            if (dataRecv[1].equals("IO流异常")) {
                exMsg = "服务器连接失败，请重试！";
            } else if (dataRecv[1].equals("JSON错误")) {
                exMsg = "json格式错误！";
            } else if (dataRecv[1].equals("XML解析器异常")) {
                exMsg = "json解析器错误！";
            }
        }

        return exMsg;
    }


    /**
     * Only params[0] is sent; the varargs form matches AsyncTask.doInBackground. The reply is cast
     * to String[], so this method suits only package types whose result is an array. A null from
     * getString becomes the same JSON error as a parse failure.
     */
    public static String[] Soap_Json(WebService_Soap webServiceSoap, String funcName, String[]... params) {
        String[] ret;

        try {
            String Str = webServiceSoap.getString(funcName, params[0]);

            CommonUtils.debug("jsonlog recv", Str);
            if (Str == null) {
                Log.i("json", "Json recv null");
                throw new JSONException("Json recv null");
            }

            ret = (String[]) process(Str);

        } catch (XmlPullParserException ex) {
            ret = new String[2];
            ret[0] = "Exception";
            ret[1] = "XML解析器异常";
        } catch (IOException ex) {
            ret = new String[2];
            ret[0] = "Exception";
            ret[1] = "IO流异常";
        } catch (JSONException ex) {
            ret = new String[2];
            ret[0] = "Exception";
            ret[1] = "JSON错误";
        }

        return ret;
    }


    /**
     * Requests an SMS verification code for phone through sendCAPTCHA. The Handler message is sent
     * only when the request fails, either through an exception or a result of "0". On success the
     * user sees a centred Toast with the returned data appended, and no message is sent.
     */
    public static void GetVerifySMS(final Context mContext, final WebService_Soap webServiceSoap, final String
            phone, final Handler handler, final int msg) {
        new AsyncTask<String[], String, String[]>() {
            @Override
            protected String[] doInBackground(String[]... params) {
                Log.i("jsonlog", "获取验证码");
                return Soap_Json(webServiceSoap, "sendCAPTCHA", params);
            }

            @Override
            protected void onPostExecute(String[] dataRecv) {
                String exMsg = checkException(dataRecv);
                if (exMsg != "") {
                    Toast.makeText(mContext, exMsg, Toast.LENGTH_LONG).show();
                    handler.sendEmptyMessage(msg);
                } else {
                    if (dataRecv[0].equals("0")) {
                        Toast.makeText(mContext, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
                        handler.sendEmptyMessage(msg);
                    } else {
                        Toast toast = Toast.makeText(mContext, "获取验证码成功，请注意查收短信！" + dataRecv[1], Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }.execute(new String[]{phone});
    }

    /**
     * Calls function with sendData in the background. It posts the String[] reply, or the
     * exception pair, to mHandler under the key DATA, with what set to msgId. A new Message and
     * Bundle are created for each call and filled only in onPostExecute, so each call posts its
     * own Message once.
     */
    public static void webServiceSend(final WebService_Soap webServiceSoap, final RunProgressDialog dialog, final String function,
                                      final String[] sendData, final Handler mHandler, final int msgId) {
        final Message msg = new Message();
        msg.what = msgId;
        final Bundle bundle = new Bundle();

        new AsyncTask<String[], String, String[]>() {
            @Override
            protected String[] doInBackground(String[]... params) {
                Log.i("json", "webService send:" + function);
                return Soap_Json(webServiceSoap, function, params);
            }

            @Override
            protected void onPostExecute(String[] dataRecv) {
                bundle.putStringArray("DATA", dataRecv);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                // A null dialog skips both show and dismiss.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        }.execute(sendData);
    }

    /**
     * Follows the same flow as webServiceSend but keeps process's result as an Object, so a
     * HistoryOrderInfo reply can pass through. The caller's online value is added to the Bundle
     * unchanged under ONLINE_STATUS.
     */
    public static void webServiceGetCurOrder(final WebService_Soap webServiceSoap, final RunProgressDialog dialog, final String function,
                                             final String[] sendData, final Handler mHandler, final int msgId, final int online) {
        final Message msg = new Message();
        msg.what = msgId;
        final Bundle bundle = new Bundle();

        new AsyncTask<String[], String, Object>() {
            @Override
            protected Object doInBackground(String[]... params) {
                Log.i("json", "webService send:" + function);

                try {
                    String Str = webServiceSoap.getString(function, params[0]);

                    CommonUtils.debug("jsonlog recv", Str);
                    if (Str == null) {
                        Log.i("json", "Json recv null");
                        throw new JSONException("Json recv null");
                    }

                    // Unlike Soap_Json, this path does no cast, so the result for any package type
                    // is returned as it is.
                    return process(Str);
                } catch (XmlPullParserException ex) {
                    return new String[]{"Exception", "XML解析器异常"};
                } catch (IOException ex) {
                    return new String[]{"Exception", "IO流异常"};
                } catch (JSONException ex) {
                    return new String[]{"Exception", "JSON错误"};
                }
            }

            @Override
            protected void onPostExecute(Object dataRecv) {
                // A String[] here can only be an error pair. It is logged and sent without
                // ORDER_LIST, so the handler sees a failure as it does for a null.
                if (dataRecv instanceof String[]) {
                    String[] data = (String[]) dataRecv;
                    Log.i("JsonOrder", "Exception:" + data[1]);
                } else {
                    // A null from process, for a result of 0, also lands here and is stored as a
                    // null ORDER_LIST entry. The cast requires function to return package type 7.
                    HistoryOrderInfo orderInfo = (HistoryOrderInfo) dataRecv;
                    bundle.putSerializable("ORDER_LIST", orderInfo);
                }
                bundle.putInt("ONLINE_STATUS", online);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        }.execute(sendData);
    }
}
