/*
 * Shows a driver's card records, either deals or bank transfers, for a date range, fetched page by
 * page from a server into an AutoListView. onCreate fills both date fields with today, wires the
 * clicks and calls initData, which builds the Handler and requests page 1. getDataFromServer posts
 * the query and sends the parsed page to the Handler as message 0. The Handler then appends the
 * rows to listItem, shows the total and moves curPage on. The search-type dialog sends message 1
 * to the same Handler to change searchType, and the search button clears the list and restarts
 * from page 1, so curPage, searchType and listItem are shared by all these paths.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.AutoListView;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Entity.LCTDataInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.LCTDataListInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * Listens for its own clicks and for the list's refresh and load-more callbacks.
 */
public class OneCardActivity extends Activity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private UserInfo mUserInfo;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_search_type;
    private TextView tv_money;
    private AutoListView dataList;
    private OneCardAdapter mAdapter;
    private mApplication application;
    private static final String TAG = "LCT";
    /**
     * Page to request next; starts at 1, is reset to 1 by the search button and is advanced by the
     * Handler only while the server reports more pages.
     */
    private int curPage =  1;
    /**
     * Sent as ReqType and set only to DEAL, BANK_NORMAL or BANK_ERROR by message 1; each parsed
     * row also keeps a copy to pick its layout.
     */
    private String searchType = "DEAL";
    /**
     * Receives message 0, a page of results from getDataFromServer, and message 1, the choice made
     * in the search-type dialog.
     */
    private Handler mHandler;
    /**
     * Rows of every page loaded so far, read by the adapter through getData.
     */
    private   ArrayList<LCTDataInfo> listItem = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        application  = (mApplication)getApplication();
        mUserInfo = application.getUserInfo();
        // Registers this instance with the application, keyed by hashCode, as working; onPause,
        // onResume and onDestroy update the same key.
        application.setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_WORKING);
        if(mUserInfo.getLightOn()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The theme is set before setContentView so the inflated layout picks it up.
        if(mUserInfo.getNightMode()){
            setTheme(R.style.NightTheme);
        }else {
            setTheme(R.style.DayTheme);
        }
        setContentView(R.layout.activity_lct_card);
        dataList = (AutoListView) findViewById(R.id.lv_lct);
        dataList.setEmptyView(findViewById(R.id.nodata));
        dataList.setOnLoadListener(this);
        dataList.setOnRefreshListener(this);
        // Refresh is turned off and onRefresh has an empty body, so only load-more fetches data.
        dataList.setRefreshEnable(false);
        tv_start_time = (TextView)findViewById(R.id.start_time);
        findViewById(R.id.ll_start_time).setOnClickListener(this);
        tv_end_time = (TextView)findViewById(R.id.end_time);
        findViewById(R.id.ll_end_time).setOnClickListener(this);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Both ends of the range start as today in yyyyMMdd form; Calendar.MONTH is zero-based, so
        // month+1 with %02d turns index 2 into "03". showDatePickerDialog parses this exact layout
        // back.
        tv_start_time.setText(year + String.format("%02d",month+1) + String.format("%02d",day));
        tv_end_time.setText(year + String.format("%02d",month+1) + String.format("%02d",day));
        tv_search_type = (TextView)findViewById(R.id.search_type);
        tv_search_type.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        tv_money = (TextView)findViewById(R.id.money);
        findViewById(R.id.tv_refresh).setOnClickListener(this);
        findViewById(R.id.iv_return).setOnClickListener(this);
        mAdapter = new OneCardAdapter(this);
        dataList.setAdapter(mAdapter);
        // Runs after the views and adapter exist, because it requests page 1 at once and its
        // Handler writes to tv_money and mAdapter.
        initData();
    }
    /**
     * Builds the Handler before the first request so the reply has a target.
     */
    private void initData(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what){
                    case 0:
                        // Loading ends even when no data came: an error message carries no bundle,
                        // msg.getData() then yields an empty one, getSerializable returns null and
                        // nothing else changes.
                        dataList.onLoadComplete();
                        Log.i(TAG, "get data result.");
                        LCTDataListInfo listInfo = (LCTDataListInfo)bundle.getSerializable("DATA");
                        if(listInfo != null){
                            Log.i(TAG, "listInfo page:" + listInfo.pageCount + " sumMoney:" + listInfo.sumMoney);
                            tv_money.setText(listInfo.sumMoney);
                            // Example: with pageCount 3, the responses move curPage from 1 to 2
                            // and from 2 to 3, and the third leaves it at 3; onLoad always
                            // requests curPage.
                            if(curPage < listInfo.pageCount){
                                dataList.setResultSize(10);
                                curPage ++ ;
                            }else if(curPage >= listInfo.pageCount){
                                dataList.setResultSize(1);
                            }
                            // Results are appended, not replaced; only the search button clears
                            // listItem.
                            if(listItem == null){
                                listItem = new ArrayList<>();
                                listItem.addAll(listInfo.list);
                            }else {
                                listItem.addAll(listInfo.list);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        // 0, 1 and 2 stand for the three radio buttons, and -1 (none checked)
                        // falls back to DEAL. Changing the type does not reload; it applies to the
                        // next request.
                        int type = bundle.getInt("TYPE");
                        if(type == 0){
                            searchType = "DEAL";
                            tv_search_type.setText("交易明细查询");
                        }else if(type == 1){
                            searchType = "BANK_NORMAL";
                            tv_search_type.setText("银行正常划帐查询");
                        }else if(type == 2){
                            searchType = "BANK_ERROR";
                            tv_search_type.setText("银行异常划帐查询");
                        }else {
                            searchType = "DEAL";
                            tv_search_type.setText("交易明细查询");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The first request uses today's range and DEAL.
        loadOneCardData(curPage);

    }
    /**
     * Reads the date fields and searchType at call time, so edits to them apply to the next page
     * requested; the reply arrives as message 0.
     */
    private void loadOneCardData(int page){
        getDataFromServer(mUserInfo,searchType,tv_start_time.getText().toString(),tv_end_time.getText().toString(),mHandler,0, "http://loginweb.example/Driver/DriverGetBill",page);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_return:
                this.finish();
                break;
            case R.id.ll_start_time:
                showDatePickerDialog(tv_start_time);
                break;
            case R.id.ll_end_time:
                showDatePickerDialog(tv_end_time);
                break;
            case R.id.search_type:
                // The dialog reports back through mHandler with id 1, matching the Handler's case
                // 1.
                selectSearchTypeShow(this,mHandler,1);
                break;
            case R.id.btn_search:
                // Resetting the page, clearing the rows and refreshing the adapter before the
                // request keeps the old results from mixing with the new query's.
                curPage  = 1;
                listItem.clear();
                mAdapter.notifyDataSetChanged();
                loadOneCardData(curPage);
                break;
        }
    }
    /**
     * Opens a date picker preset from tv's text and writes the picked date back in the same
     * yyyyMMdd form; tv must hold that 8-digit text, as written by onCreate or onDateSet, or the
     * substring and parseInt calls throw.
     */
    public void showDatePickerDialog(final TextView tv) {
        Calendar c = Calendar.getInstance();

        Log.i(TAG, c.get(Calendar.YEAR)  + " " + c.get(Calendar.MONTH) + " " + c.get(Calendar.DAY_OF_MONTH)  + "---" +
            tv.getText().toString().substring(0,3) + " " + tv.getText().toString().substring(4,5) + " " + tv.getText().toString().substring(6,7) );
        // The picker's month is zero-based, hence the -1 when presetting it from the MM part of
        // the text.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                Log.i(TAG,"您选择了："+ year +"年"+(month+1)+"月"+dayOfMonth+"日");
                // month+1 and %02d keep the 8-digit form, e.g. day 5 becomes "05".
                tv.setText(year + String.format("%02d",(month+1)) + String.format("%02d",dayOfMonth));
            }
        }, Integer.parseInt(tv.getText().toString().substring(0,4)), Integer.parseInt(tv.getText().toString().substring(4,6)) - 1, Integer.parseInt(tv.getText().toString().substring(6)));
        dialog.show();
    }
    @Override
    public void onLoad() {

            // Requests curPage, which the Handler has already moved past the last page received
            // while more pages remained.
            loadOneCardData(curPage);
    }
    @Override
    public void onRefresh() {

    }
    /**
     * Returns the live list rather than a copy, so the adapter sees rows added by the Handler once
     * notifyDataSetChanged runs.
     */
    private ArrayList<LCTDataInfo> getData() {

        return listItem;
    }
    /**
     * Adapter over listItem that lays out one row per record, differently for DEAL rows and bank
     * rows.
     */
    private class OneCardAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public OneCardAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // Row count is the size of listItem.
            return getData().size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row inflates lct_list once and keeps its TextViews in a ViewHolder on the
            // view's tag; a reused row reads them back instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.lct_list, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_dealTime = (TextView) convertView.findViewById(R.id.dealTime);
                holder.tv_money = (TextView) convertView.findViewById(R.id.money);
                holder.tv_carNum = (TextView) convertView.findViewById(R.id.carNum);
                holder.tv_cardNum = (TextView) convertView.findViewById(R.id.cardNum);
                holder.tv_memo = (TextView) convertView.findViewById(R.id.memo);
                holder.tv_status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(getData().get(position).driverName);
            holder.tv_money.setText("￥" + getData().get(position).money);
            // Rows are recycled between the two kinds, so both branches set the visibility of
            // every optional view; otherwise a reused bank row could still show card fields. type
            // is the searchType copied when parsing, so a row keeps its kind after the search type
            // changes.
            if(getData().get(position).type.equals("DEAL")){
                holder.tv_carNum.setVisibility(View.VISIBLE);
                holder.tv_cardNum.setVisibility(View.VISIBLE);
                holder.tv_carNum.setText(getData().get(position).carNum);
                holder.tv_cardNum.setText("交易卡号：" + getData().get(position).cardNum);
                holder.tv_dealTime.setText("交易时间：" + getData().get(position).dealTime);
                holder.tv_memo.setVisibility(View.GONE);
                holder.tv_status.setVisibility(View.GONE);
            }
            else {
                holder.tv_memo.setVisibility(View.VISIBLE);
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_memo.setText("划帐说明：" + getData().get(position).Memo);
                holder.tv_dealTime.setText("划帐时间：" + getData().get(position).dealTime);
                holder.tv_status.setText("划帐状态：" + getData().get(position).Status);
                holder.tv_carNum.setVisibility(View.GONE);
                holder.tv_cardNum.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds the TextViews of one row for reuse by getView.
     */
    public final class ViewHolder {
        public TextView tv_name;
        public TextView tv_dealTime;
        public TextView tv_money;
        public TextView tv_carNum;
        public TextView tv_cardNum;
        public TextView tv_memo;
        public TextView tv_status;
    }

    /**
     * Shows the search-type dialog; OK sends msgId to mHandler with the chosen index under "TYPE",
     * and Cancel only closes it. Nothing happens when context is null.
     */
    private void selectSearchTypeShow(final Context context, final Handler mHandler, final  int msgId){
        if(context != null){

            // Built once per dialog and filled in when OK is pressed.
            final Bundle bundle = new Bundle();
            final Message msg = new Message();
            WindowManager systemService = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            final AlertDialog myDialog = new AlertDialog.Builder(context).create();
            // Touches outside do not close the dialog, so it ends through OK or Cancel.
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
            // The window's content is replaced by the popup layout after show(), so the lookups
            // below search that layout.
            myDialog.getWindow().setContentView(R.layout.popup_lct_type);
            // Clearing these flags lets the dialog window take focus and the input method.
            myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
            myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final RadioButton rbtn_1  = (RadioButton)myDialog.getWindow().findViewById(R.id.radioButton1);
            final RadioButton rbtn_2  = (RadioButton)myDialog.getWindow().findViewById(R.id.radioButton2);
            final RadioButton rbtn_3  = (RadioButton)myDialog.getWindow().findViewById(R.id.radioButton3);
            // The three click listeners keep the buttons exclusive: clicking one unchecks the
            // other two.
            rbtn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rbtn_2.setChecked(false);
                    rbtn_3.setChecked(false);
                }
            });
            rbtn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rbtn_1.setChecked(false);
                    rbtn_3.setChecked(false);
                }
            });
            rbtn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rbtn_1.setChecked(false);
                    rbtn_2.setChecked(false);
                }
            });

            myDialog.getWindow().findViewById(R.id.Popup_Btn_OK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();

                    if(mHandler != null){
                        msg.what = msgId;
                        // Index of the first checked button, 0 to 2, or -1 if none is checked,
                        // matching the Handler's case 1.
                        bundle.putInt("TYPE",(rbtn_1.isChecked()? 0 : (rbtn_2.isChecked() ? 1 :(rbtn_3.isChecked() ? 2 : -1))));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            });
            myDialog.getWindow().findViewById(R.id.Popup_Btn_Cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks this instance paused under the key set in onCreate.
        application.setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks it working again when it returns to the foreground.
        application.setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_WORKING);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks it destroyed so the application no longer counts it as working.
        application.setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_DESTROY);
    }
    /**
     * Posts ReqType, DriverCard, BeginDate, EndDate and CurPage, parses the reply into an
     * LCTDataListInfo and sends it to handler as msgID under "DATA". The mUserInfo parameter hides
     * the field of the same name.
     */
    private void getDataFromServer(UserInfo mUserInfo,final String type, String startTime, String endTime, final Handler handler, final int msgID, String url, int page){

        Map<String,String> params = new HashMap<String,String>();
        String id = mUserInfo.getIDCard();
        params.put("ReqType",type);
        params.put("DriverCard",id);
        params.put("BeginDate",startTime);
        params.put("EndDate",endTime);
        // The page number is sent as decimal text.
        params.put("CurPage",page + "");
        Log.i("Http post", "type:" + type + " id:" + id + " start:" + startTime + " end:" + endTime + " page:" + page);
        // Created here and filled in by whichever callback runs; an error sends it with no data.
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        msg.what = msgID;
        OkHttpUtils
                .post()
                .params(params).url(url)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        Log.i("http post","Err:" + e);
                        // Shows the exception text to the user as well as logging it.
                        Toast.makeText(OneCardActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        if(handler != null){
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        Log.i("http post","response:" + response);

                        // An empty response body sends no message at all.
                        if(!response.equals("")){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                LCTDataListInfo  orders = new LCTDataListInfo();
                                // pageCount and sumMoney are required; if either is missing a
                                // JSONException is thrown, and the catch sends DATA as null, which
                                // the Handler only uses to end the load.
                                orders.pageCount  = jsonObject.getInt("pageCount");
                                orders.sumMoney  = jsonObject.getString("sumMoney");
                                orders.list = new ArrayList<LCTDataInfo>();
                                // The rows field is read as text and wrapped in an array, so it is
                                // expected as comma-separated objects: the text {"a":1},{"a":2}
                                // becomes {"rows":[{"a":1},{"a":2}]}, a two-element array.
                                String rows = "{\"rows\":[" + jsonObject.getString("rows") + "]}";

                                JSONArray order_list = new JSONObject(rows).getJSONArray("rows");
                                for(int i = 0;i<order_list.length();i++){
                                    JSONObject object = order_list.getJSONObject(i);
                                    LCTDataInfo dataInfo = new LCTDataInfo();

                                    // A missing field or an unparseable date is caught per row,
                                    // and that row is still added with the fields set before the
                                    // failure.
                                    try {
                                        // dealTime arrives as 14 digits in yyyyMMddHHmmss and is
                                        // rewritten as yyyy-MM-dd HH:mm:ss for display.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        dataInfo.type = type;
                                        dataInfo.index = object.getString("index");
                                        dataInfo.driverName = object.getString("driverName");
                                        dataInfo.money = object.getString("money");
                                        String time = object.getString("dealTime");
                                        Date date = format.parse(time);
                                        dataInfo.dealTime = format1.format(date);
                                        // DEAL rows carry plate and card numbers, while the other
                                        // types carry memo and status, matching what getView shows
                                        // for each kind.
                                        if(type.equals("DEAL")){
                                            dataInfo.carNum = object.getString("plateNo");
                                            dataInfo.cardNum = object.getString("cardNo");
                                        }else {
                                            dataInfo.Memo =  object.getString("memo");
                                            dataInfo.Status = object.getString("status");


                                        }

                                        Log.i("json","index:" + dataInfo.index + " name:" + dataInfo.driverName + " carNum:" + dataInfo.carNum + " card:" + dataInfo.cardNum + " time:" + dataInfo.dealTime + " money:" + dataInfo.money + " memo:" + dataInfo.Memo + " status:"+ dataInfo.Status);
                                    }catch (Exception e){
                                        Log.i("json","get data err");
                                    }
                                    orders.list.add(dataInfo);
                                }
                                // One bundle entry holds the whole page: total, page count and
                                // rows.
                                bundle.putSerializable("DATA",orders);

                            } catch (JSONException e) {
                                Log.i("http post", "exception:" + e.toString());
                                bundle.putSerializable("DATA",null);
                            }
                            if(handler != null){
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    @Override
                    public void onAfter(int id)
                    {
                        // Logs the call id once the request has finished, then defers to the base
                        // class.
                        Log.i("Http post","id:" + id);
                        super.onAfter(id);
                    }
                    @Override
                    public void onBefore(Request request, int id)
                    {
                        // Logs the outgoing request and its call id before it is sent, then defers
                        // to the base class.
                        Log.i("Http post","request:" + request.toString() + " id:" + id);
                        super.onBefore(request, id);
                    }

                });
    }
}
