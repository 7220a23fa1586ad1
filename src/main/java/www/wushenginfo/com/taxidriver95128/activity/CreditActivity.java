/*
 * Shows a driver's credit screen with two tabs: a credit tab with a score arc and a paged history
 * list, and a praise ("kuakua") tab with a count arc and two text counts. Requests go through
 * NetWorks with rx Observers. Each response is posted as a Message to mHandler, which updates the
 * arcs and the list's paging state, while the credit observer also rebuilds listItem, the list
 * that creditAdapter draws its rows from. A negative-score row's complain button opens a feedback
 * dialog that reports back to mHandler with COMPLAIN_UP, and the handler then calls uploadReason.
 * getCreditData is started in initData before mHandler is assigned, so its response must arrive
 * after initData returns.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.JsonData;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.AutoListView;
import www.wushenginfo.com.taxidriver95128.Views.ColorArcProgressBar;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.CommenResult;
import www.wushenginfo.com.taxidriver95128.network.bean.CreditBean;
import www.wushenginfo.com.taxidriver95128.network.bean.CreditListBean;
import www.wushenginfo.com.taxidriver95128.network.bean.KuaKuaBean;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CreditDataInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CreditInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

/**
 * Handles its own clicks for the title bar, tab headers, rule icon and QR icon, and takes
 * load-more callbacks from the AutoListView to fetch further credit pages.
 */
public class CreditActivity extends Activity implements View.OnClickListener ,AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
    private final String TAG = "Credit";

    private mApplication application;
    private Context mContext;
    private Handler mHandler;
    private TextView tv_credit;
    private ImageView iv_kuakuame;

    private View view_credit, tv_credit_refresh;
    private AutoListView lv_credit;
    private creditAdapter mAdapter;
    /**
     * Total record count reported by the server (getAllCount); the handler subtracts
     * listItem.size() from it to judge how many records are still to load.
     */
    private int totalRecord;
    private ImageView iv_rule;
    private TextView tv_yesterday,tv_rank,tv_kuakua;
    private View tv_kuakua_refresh,view_kuakua;

    private ColorArcProgressBar creditBar,valueBar;

    private UserInfo mUserInfo;
    private RunProgressDialog waitDialog;

    /**
     * Message codes for mHandler: REFRESH_CREDIT_DATA marks a first-page reload, the literal 1
     * marks a next-page load, and COMPLAIN_UP is sent back by the complaint feedback dialog.
     */
    private final int REFRESH_CREDIT_DATA = 10;
    private final int REFRESH_KUAKUA_DATA = 11;
    private final int COMPLAIN_UP = 12;

    /**
     * Values compared against CreditInfo.status: "3" means the row has not been appealed and can
     * be, "2" is under review, "1" succeeded and "0" was rejected.
     */
    private final String COMPLAIN_STATUS_FAIL = "0";
    private final String COMPLAIN_STATUS_OK = "1";
    private final String COMPLAIN_STATUS_ING = "2";
    private final String COMPLAIN_STATUS_NO = "3";


    /**
     * Praise data is fetched automatically only on the first switch to that tab; later reloads
     * come from the title refresh button.
     */
    private boolean firstLoad = true;
    /**
     * Page number passed to loadCreditData on the next load-more, recomputed after each response
     * as listItem.size()/10+1, so 23 rows give page 3.
     */
    private int curPage = 1;
    /**
     * Rows shown by creditAdapter; replaced or appended to by getCreditList and updated in place
     * by uploadReason.
     */
    private ArrayList<CreditInfo> listItem = new ArrayList<CreditInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (mApplication) this.getApplication();
        // Status is keyed by this instance's hashCode; onPause, onResume and onDestroy update the
        // same key.
        application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
        mContext = this;
        mUserInfo = application.getUserInfo();
        // Keeps the screen awake while this screen is showing if the user's light-on setting is
        // enabled.
        if (mUserInfo.getLightOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The theme must be set before setContentView so the layout inflates with the day or night
        // styles.
        if(mUserInfo.getNightMode()) {
            setTheme(R.style.NightTheme);
        } else {
            setTheme(R.style.DayTheme);
        }
        setContentView(R.layout.activity_credit);

        initView();
        initData();
    }

    private void initView() {
        // The title bar back button finishes the activity, and the right-hand text is turned into
        // a visible refresh button.
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("95128信用");

        ((TextView) findViewById(R.id.title_more)).setText("刷新");
        findViewById(R.id.title_more).setVisibility(View.VISIBLE);
        findViewById(R.id.title_more).setOnClickListener(this);

        creditBar = (ColorArcProgressBar) findViewById(R.id.credit_bar_1);
        creditBar.setShowFloatEn(true);

        view_credit = findViewById(R.id.view_credit);
        tv_credit = (TextView) findViewById(R.id.tv_credit);
        tv_credit.setOnClickListener(this);
        iv_rule = (ImageView) findViewById(R.id.iv_rule);
        iv_rule.setOnClickListener(this);
        tv_credit_refresh = findViewById(R.id.credit_refresh);
        lv_credit = (AutoListView) findViewById(R.id.lv_credit);
        // credit_refresh is shown whenever the adapter has no rows; getCreditData hides it when a
        // load starts.
        lv_credit.setEmptyView(findViewById(R.id.credit_refresh));
        lv_credit.setOnRefreshListener(this);
        lv_credit.setOnLoadListener(this);
        // Pull-to-refresh is turned off, so only the load-more path through onLoad is used;
        // reloading the first page is done with the title refresh button.
        lv_credit.setRefreshEnable(false);
        mAdapter = new creditAdapter(mContext);
        lv_credit.setAdapter(mAdapter);

        valueBar = (ColorArcProgressBar) findViewById(R.id.credit_bar);
        valueBar.setShowFloatEn(false);
        // The praise arc starts at zero until getKuakuaData delivers counts.
        valueBar.setCurrentValues(0);

        view_kuakua = findViewById(R.id.view_kuakua);
        iv_kuakuame = (ImageView) findViewById(R.id.kuakua_me);
        iv_kuakuame.setOnClickListener(this);
        tv_kuakua = (TextView) findViewById(R.id.tv_kuakua);
        tv_kuakua.setOnClickListener(this);
        tv_yesterday = (TextView) findViewById(R.id.credit_yesterday);
        tv_rank = (TextView) findViewById(R.id.credit_rank);
        tv_kuakua_refresh = findViewById(R.id.kuakua_refresh);

        lv_credit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(mContext,"click:"+i,Toast.LENGTH_LONG).show();
            }
        });
    }



    private void initData(){
        // Created with empty text; showProgressDialog sets the text before every show.
        waitDialog = new RunProgressDialog(this, "", R.anim.fram);
        getCreditData();

        // Built on the main thread without an explicit Looper, so it binds to the main Looper and
        // handleMessage runs on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle b = msg.getData();

                switch (msg.what) {
                    // A first-page reload (REFRESH_CREDIT_DATA) and a next-page load (1) are handled
                    // the same way.
                    case REFRESH_CREDIT_DATA:
                    case 1:     //更新credit进度
                        // arg1 carries the bean's honer score and arg2 its getSubCount value, as
                        // set in getCreditList.
                        int credit = msg.arg1;
                        int totalPage = msg.arg2;
                        // The arc is capped at 100, so a score of 120 is drawn as 100.
                        if (credit >= 100) credit = 100;
                        creditBar.setCurrentValues(credit);

                        // Clears the list's loading-footer state whether or not more pages follow.
                        lv_credit.onLoadComplete();
                        // Records not yet in the list: with totalRecord 25 and 20 rows the
                        // difference is 5 and arg2 is passed on; with 20 of 20 loaded it is 0 and
                        // 1 is passed; a gap of 10 or more also passes arg2.
                        int subCount = totalRecord - listItem.size();
                        if (subCount < 10) {
                            if (subCount == 0) {
                                lv_credit.setResultSize(1);
                            } else {
                                lv_credit.setResultSize(totalPage);
                            }
                        } else {
                            lv_credit.setResultSize(totalPage);
                        }
                        break;
                    case REFRESH_KUAKUA_DATA:
                        Log.i(TAG,"refresh data.");
                        KuaKuaBean kuakuaInfo = (KuaKuaBean)msg.obj;
                        // A zero total would give the arc a zero maximum, so 1 is used instead;
                        // otherwise the maximum and the current value are both the total, e.g. "5"
                        // gives 5 of 5.
                        if(kuakuaInfo.getAllcount().equals("0")) {
                            valueBar.setMaxValues(1);
                        } else {
                            // Integer.parseInt throws NumberFormatException if the count string is
                            // not a plain integer.
                            valueBar.setMaxValues(Integer.parseInt(kuakuaInfo.getAllcount()));
                        }
                        valueBar.setCurrentValues(Integer.parseInt(kuakuaInfo.getAllcount()));
                        // The yesterday field gets ystdcount and the rank field gets passcount.
                        tv_yesterday.setText(kuakuaInfo.getYstdcount());
                        tv_rank.setText(kuakuaInfo.getPasscount());
                        break;
                    case COMPLAIN_UP:
                        // POSITION and ID were put into the Bundle by the adapter's complain
                        // click; the reason text is read under the key "msg".
                        int complainPos = b.getInt("POSITION",0);
                        String id = b.getString("ID");
                        String reason = b.getString("msg");
                        uploadReason(complainPos,id,reason);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_credit:
                tv_credit.setBackgroundResource(R.drawable.round_rectangle_bk);
                tv_kuakua.setBackgroundResource(R.drawable.round_rectangle_dbk);
                view_credit.setVisibility(View.VISIBLE);
                view_kuakua.setVisibility(View.GONE);
                break;
            case R.id.tv_kuakua:
                // The praise request is issued once, on the first switch to that tab.
                if(firstLoad) {
                    firstLoad = false;
                    getKuakuaData();
                }
                tv_credit.setBackgroundResource(R.drawable.round_rectangle_dbk);
                tv_kuakua.setBackgroundResource(R.drawable.round_rectangle_bk);
                view_credit.setVisibility(View.GONE);
                view_kuakua.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_rule:
                // Shows the scoring rules text from resources in a single-button popup.
                CommonUtils.MsgShow(this,null,getResources().getString(R.string.popup_tile_normal),0,getResources().getString(R.string.ScoreRule),StaticData.POPUP_STYLE.NOLY_YES,"",true);
                break;
            case R.id.kuakua_me:
				      // Shows a QR popup whose encoded URL ends with this driver's phone number.
				      CommonUtils.MsgShow(this,null,getResources().getString(R.string.popup_tile_normal),0,"扫一扫，夸一夸！",StaticData.POPUP_STYLE.SHOW_QR,"http://app.example/user/topraise?driverphone="+mUserInfo.getPhone(),true);
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_more:
                // Reloads whichever tab is visible, first resetting its arc to zero so the new
                // value is drawn from empty.
                if(view_credit.getVisibility() != View.GONE) {
                    creditBar.setCurrentValues(0);
                    getCreditData();
                } else {
                    valueBar.setCurrentValues(0);
                    getKuakuaData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the wait dialog and hides the empty-list refresh view before requesting page 1.
     */
    private void getCreditData() {
        showProgressDialog("正在加载中，请稍候...");
        tv_credit_refresh.setVisibility(View.GONE);

        // freshType 0 makes the observer clear listItem before adding the results.
        getCreditList(0,"0","1");
    }

    private void loadCreditData(int page) {
        // freshType 1 appends the page to listItem instead of replacing it.
        getCreditList(1,"1",""+page);
    }

    /**
     * Requests one page of credit history for this driver's phone. freshType picks the Message
     * code and decides whether listItem is replaced or appended to; type and page are passed
     * through to the request unchanged.
     */
    private void getCreditList(final int freshType,String type,String page) {
        NetWorks.getDriverHonerListPost(type, page, mUserInfo.getPhone(), new Observer<CreditListBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the exception text is toasted and both the wait dialog and the list's
                // loading state are ended, so neither is left spinning.
                Toast.makeText(mContext,e.toString(),Toast.LENGTH_LONG).show();
                stopProgressDialog();
                lv_credit.onLoadComplete();
            }

            @Override
            public void onNext(CreditListBean bean) {
                CommonUtils.debug(TAG,bean.toString());
                stopProgressDialog();
                // obtainMessage binds the message to mHandler so that sendMessage delivers it to
                // handleMessage.
                Message msg = mHandler.obtainMessage();
                if(freshType == 0) {
                    msg.what = REFRESH_CREDIT_DATA;
                } else {
                    msg.what = 1;
                }
                msg.arg1 = bean.getHonerscore();
                msg.arg2 = bean.getSubCount();
                mHandler.sendMessage(msg);

                List<CreditInfo> list = new ArrayList<CreditInfo>();
                CreditInfo info = null;
                // Each CreditBean is copied into a CreditInfo through infoBeanToClass.
                for(int i=0;i<bean.getHonerlist().size();i++) {
                    info = infoBeanToClass(bean.getHonerlist().get(i));
                    list.add(info);
                }

                if(listItem == null) {
                    listItem = new ArrayList<CreditInfo>();
                    listItem.addAll(list);
                } else {
                    // A first-page load starts from an empty list; if the server reports no
                    // records at all, one row with id "0" and score "70" is inserted so the list
                    // is not empty.
                    if(freshType == 0) {
                        listItem.clear();
                        if(bean.getAllCount() == 0) {
                            CreditInfo ci = new CreditInfo();
                            ci.id = "0";
                            ci.scorereason = "新注册用户";
                            ci.score = "70";
                            listItem.add(ci);
                        }
                    }
                    listItem.addAll(list);
                }
                // The adapter reads listItem directly, so it must be told the data changed for the
                // rows to redraw.
                mAdapter.notifyDataSetChanged();
                totalRecord = bean.getAllCount();
                // Integer division: 10 rows give page 2, and 19 rows also give page 2.
                curPage = listItem.size()/10+1;
            }
        });
    }

    private void showProgressDialog(String str) {
        // Created lazily in case the dialog was not made in initData.
        if (waitDialog == null) {
            waitDialog = new RunProgressDialog(this, str, R.anim.fram);
        }
        // Showing a dialog on a finishing activity can fail with a bad window token, so the show
        // is skipped then.
        if(!CreditActivity.this.isFinishing()) {
            waitDialog.setContent(str);
            waitDialog.show();
        }
    }
    private void stopProgressDialog() {
        // Dismissal is skipped while finishing for the same window-token reason as in
        // showProgressDialog.
        if (waitDialog != null&& !CreditActivity.this.isFinishing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onLoad() {
        // Fetches the page computed after the last response.
        loadCreditData(curPage);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * SOAP-based variant of the credit list request: it calls getDriverHonerList on a background
     * thread, parses the reply with JsonData.process, and applies the same list update as
     * getCreditList on the UI thread. type follows freshType's meaning.
     */
    class getCreditList_thread extends Thread{
        private WebService_Soap webServiceSoap;
        private Context context;
        private String[] params;
        private int type = 0;
        public getCreditList_thread(WebService_Soap soaptest, Context context,int type,String[] params) {
            this.webServiceSoap = soaptest;
            this.context = context;
            this.params = params;
            this.type = type;
        }

        public void run() {
            String result = null;
            try {
                result = webServiceSoap.getString("getDriverHonerList", params);
                // An empty reply is reported to the user with a toast, again through the UI
                // thread.
                if (!result.isEmpty()) {
                    CommonUtils.debug(TAG, result);
                    final CreditDataInfo result_data = (CreditDataInfo) JsonData.process(result);
                    if (result_data != null) {
                        // Views, the adapter and listItem are touched, so the update is moved onto
                        // the UI thread.
                        CreditActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Message msg = mHandler.obtainMessage();
                                if(type == 0) {
                                    msg.what = REFRESH_CREDIT_DATA;
                                } else {
                                    msg.what = 1;
                                }
                                msg.arg1 = result_data.honerscore;
                                msg.arg2 = result_data.subCount;
                                mHandler.sendMessage(msg);


                                // Same rules as in getCreditList: type 0 clears the list and adds
                                // the placeholder row when the total is 0, and any other type
                                // appends.
                                if(listItem == null) {
                                    listItem = new ArrayList<CreditInfo>();
                                    listItem.addAll(result_data.list);
                                } else {
                                    if(type == 0) {
                                        listItem.clear();
                                        if(result_data.total == 0) {
                                            CreditInfo ci = new CreditInfo();
                                            ci.id = "0";
                                            ci.scorereason = "新注册用户";
                                            ci.score = "70";
                                            listItem.add(ci);
                                        }
                                    }
                                    listItem.addAll(result_data.list);
                                }
                                mAdapter.notifyDataSetChanged();
                                totalRecord = result_data.total;
                                curPage = listItem.size()/10+1;
                            }
                        });
                    }
                }
                else
                {
                    CreditActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext,"获取信用积分信息失败",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally{
                // Runs after success, an empty reply or a caught parse or IO error, so the wait
                // dialog is dismissed in each of those cases.
                CreditActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        stopProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Returns the live list itself, so the adapter always sees the current rows.
     */
    private ArrayList<CreditInfo> getData() {
        return  listItem;
    }

    /**
     * Caches a row's four TextViews in the view's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder{
        public TextView tv_time;
        public TextView tv_type;
        public TextView tv_complain;
        public TextView tv_score;

    }
    private class creditAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        public creditAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Row count follows listItem's size directly.
            return getData().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is given; otherwise the cached holder
            // is reused.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.credit_list, null);
                holder.tv_time = (TextView)convertView.findViewById(R.id.time);
                holder.tv_type = (TextView)convertView.findViewById(R.id.type);
                holder.tv_complain = (TextView)convertView.findViewById(R.id.complain);
                holder.tv_score = (TextView)convertView.findViewById(R.id.score);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            String strTime = getData().get(position).createtime;
            String strType = getData().get(position).scorereason;
            String strScore = getData().get(position).score;
            // The listener is set again on every bind so the captured position matches the row the
            // recycled view now shows.
            holder.tv_complain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unappealed row opens the reason dialog, passing mHandler and COMPLAIN_UP
                    // so the entered reason comes back to handleMessage; rows already appealed
                    // show their stored reason instead.
                    if(getData().get(position).status.equals(COMPLAIN_STATUS_NO)) {
                        Bundle b = new Bundle();
                        b.putInt("POSITION",position);
                        b.putString("ID",getData().get(position).id);
                        CommonUtils.FeedbackScanShow(mContext, "申诉理由", mHandler, COMPLAIN_UP, b);
                    } else if(getData().get(position).status.equals(COMPLAIN_STATUS_OK)||getData().get(position).status.equals(COMPLAIN_STATUS_ING)||getData().get(position).status.equals(COMPLAIN_STATUS_FAIL)){
                        CommonUtils.MsgShow(mContext,null,getResources().getString(R.string.popup_tile_normal),0,"申诉理由："+getData().get(position).complainReason,StaticData.POPUP_STYLE.NOLY_YES,"",true);
                    }
                }
            });
            boolean complainEn = false;
            // Only negative scores can be appealed: "-2" shows the complain label and a red "-2分",
            // while "3" hides it and shows a green "+3分". parseDouble throws on a non-numeric
            // score.
            if(Double.parseDouble(strScore) >= 0) {
                complainEn = false;
            } else {
                complainEn = true;
            }
            holder.tv_time.setText(strTime);
            holder.tv_type.setText(strType);
            if(complainEn) {
                holder.tv_complain.setVisibility(View.VISIBLE);
                // Label text and colour follow the row's appeal status; a status outside the four
                // codes leaves whatever the recycled view last showed.
                if(getData().get(position).status.equals(COMPLAIN_STATUS_ING)) {
                    holder.tv_complain.setTextColor(getResources().getColor(R.color.gray));
                    holder.tv_complain.setText("申诉审核中");
                } else if(getData().get(position).status.equals(COMPLAIN_STATUS_NO)) {
                    holder.tv_complain.setTextColor(getResources().getColor(R.color.red));
                    holder.tv_complain.setText("申诉");
                } else if(getData().get(position).status.equals(COMPLAIN_STATUS_FAIL)) {
                    holder.tv_complain.setTextColor(getResources().getColor(R.color.gray));
                    holder.tv_complain.setText("申诉不通过");
                } else if(getData().get(position).status.equals(COMPLAIN_STATUS_OK)) {
                    holder.tv_complain.setTextColor(getResources().getColor(R.color.limegreen));
                    holder.tv_complain.setText("申诉成功");
                }
                holder.tv_score.setTextColor(getResources().getColor(R.color.red));
                holder.tv_score.setText(strScore+"分");
            } else {
                // The label is hidden explicitly because a recycled view may still have it visible
                // from a negative-score row.
                holder.tv_complain.setVisibility(View.GONE);
                holder.tv_score.setTextColor(getResources().getColor(R.color.limegreen));
                holder.tv_score.setText("+"+strScore+"分");
            }
            return convertView;
        }
    }
    private void getKuakuaData() {
        // A fresh Message is made for each request and sent at most once, from onNext.
        final Message msg = new Message();
        tv_kuakua_refresh.setVisibility(View.GONE);
        showProgressDialog("正在获取数据，请稍候...");

        NetWorks.getDriverKuaKuaPost(mUserInfo.getPhone(), new Observer<KuaKuaBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(mContext,e.toString(),Toast.LENGTH_LONG).show();
                stopProgressDialog();
            }

            @Override
            public void onNext(KuaKuaBean kuaKuaBean) {
                stopProgressDialog();
                // A result of "0" means the server reported a failure; the refresh view is shown
                // so the user can retry, and the handler is not called.
                if(kuaKuaBean.getResult().equals("0")) {
                    Toast.makeText(mContext,"服务器查询异常，请重试！:"+kuaKuaBean.getData(),Toast.LENGTH_LONG).show();
                    tv_kuakua_refresh.setVisibility(View.VISIBLE);
                } else {
                    msg.what = REFRESH_KUAKUA_DATA;
                    msg.obj = kuaKuaBean;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Submits an appeal reason for the record id. On success the row at positon is marked under
     * review and given the reason locally, so its label changes without reloading the list.
     */
    private void uploadReason(final int positon, String id, final String reason) {
        final Message msg = new Message();
        showProgressDialog("正在提交，请稍候...");

        NetWorks.appealHonerPost(id, mUserInfo.getPhone(), reason, new Observer<CommenResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(mContext,e.toString(),Toast.LENGTH_LONG).show();
                stopProgressDialog();
            }

            @Override
            public void onNext(CommenResult result) {
                stopProgressDialog();
                // A result of "0" is a server-side failure, reported with the returned data and
                // leaving the row unchanged.
                if(result.getResult().equals("0")) {
                    Toast.makeText(mContext,"服务器异常，请重试！:"+result.getData(),Toast.LENGTH_LONG).show();
                } else {
                    CommonUtils.MsgShow(mContext,null,getResources().getString(R.string.popup_tile_normal),0,"您的申诉已提交，请等候处理！",StaticData.POPUP_STYLE.NOLY_YES,"",true);
                    listItem.get(positon).status = COMPLAIN_STATUS_ING;
                    listItem.get(positon).complainReason = reason;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle changes are reported to the application under the same hashCode key used in
        // onCreate.
        application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }

    /**
     * Copies each field of the network bean into the entity the adapter reads; the bean's
     * appelreason becomes complainReason.
     */
    private CreditInfo infoBeanToClass(CreditBean hBean) {
        CreditInfo info = new CreditInfo();
        info.id = hBean.getId();
        info.complainReason = hBean.getAppelreason();
        info.createtime = hBean.getCreatetime();
        info.score = hBean.getScore();
        info.scorereason = hBean.getScorereason();
        info.status = hBean.getStatus();
        return info;
    }
}
