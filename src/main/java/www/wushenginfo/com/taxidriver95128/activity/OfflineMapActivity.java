/*
 * Lists offline map packages from the Baidu offline map SDK for a fixed set of four city IDs,
 * shows each one's download progress, and lets the user start, pause, update or delete it.
 * onCreate runs initOfflineMap, initData and initListView in that order, because initData reads
 * from the SDK object that initOfflineMap creates. The rows live in mDatas and are shared by the
 * SDK progress callback, row taps, the swipe buttons, getView and onPause; each of them changes a
 * row's progress, Flag or pause state and then calls notifyDataSetChanged. onPause pauses the
 * download reported last, and onDestroy releases the SDK object.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.SwipeLayout;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

public class OfflineMapActivity extends Activity {
    private final String TAG = OfflineMapActivity.class.getSimpleName();
    /**
     * SDK handle, created in initOfflineMap and released in onDestroy; every download action goes
     * through it.
     */
    private MKOfflineMap mOfflineMap;
    private ListView mListView;
    private MyOfflineCityBeanAdapter mAdapter;
    /**
     * One entry per listed city, filled once in initData; list position equals adapter position,
     * so taps and getView index it directly.
     */
    private ArrayList<OfflineMapCityBean> mDatas = new ArrayList<OfflineMapCityBean>();
    /**
     * City code from the latest TYPE_DOWNLOAD_UPDATE callback that matched a row; onPause uses it
     * to decide what to pause.
     */
    private int curDownlodCityID = 0;
    ExpandableListView mainlistview = null;
    /**
     * Group keys for ExpandListAdapter, where a key's index is its group position; created in
     * initData.
     */
    ArrayList<String> parent = null;
    /**
     * Children of each group, looked up by the key taken from parent.
     */
    Map<String, ArrayList<OfflineMapCityBean>> map = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application keeps a status per activity, keyed by this instance's hashCode; the
        // lifecycle methods below update the same entry.
        mApplication mApplication = (mApplication) getApplication();
        UserInfo mUserInfo = mApplication.getUserInfo();
        mApplication.setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_WORKING);
        // The user's keep-screen-on setting makes the window stay lit while this screen shows.
        if (mUserInfo.getLightOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        setContentView(R.layout.activity_offlinemap);
        ((mApplication) getApplication()).setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_WORKING);
        // The title bar's return button closes the screen, which leads to onPause and onDestroy.
        findViewById(R.id.title_top_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initOfflineMap();
        initData();
        initListView();

    }

    /**
     * Creates the SDK object and registers the one listener through which all progress reports
     * arrive; after this the SDK calls back on its own schedule.
     */
    private void initOfflineMap() {
        mOfflineMap = new MKOfflineMap();
        mOfflineMap.init(new MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(int type, int state) {
                // For TYPE_DOWNLOAD_UPDATE, state carries the city ID of the package that changed,
                // so it is used both to fetch the update info and to find the row.
                switch (type) {
                    case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                        MKOLUpdateElement update = mOfflineMap.getUpdateInfo(state);
                        //在listView中更新进度
                        Log.i(TAG, update.cityName + ":" + update.ratio + "%");
                        // Only the first row whose code matches is changed; reports for cities
                        // outside the four listed change no row but still refresh the list.
                        for (OfflineMapCityBean item : mDatas) {
                            if (item.getCityCode() == state) {
                                curDownlodCityID = item.getCityCode();
                                item.setProgress(update.ratio);
                                // A progress report overrides an earlier WAITING set by a tap, so
                                // getView switches from waiting text to downloading text.
                                item.setFlag(Flag.DOWNLOADING);
                                if (item.isPause) {
                                    //暂停显示
                                } else {
                                    //正在下载显示

                                    item.setIsPause(false);
                                }
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                    case MKOfflineMap.TYPE_NEW_OFFLINE:
                        //有新离线地图安装
                        Log.i(TAG, "TYPE_NEW_OFFLINE");
                        break;

                }
            }
        });
    }

    /**
     * Builds mDatas from the SDK's city list, merged with any saved download state, so rows reopen
     * with their earlier progress.
     */
    private void initData() {
        parent = new ArrayList<String>();
        map = new HashMap<String, ArrayList<OfflineMapCityBean>>();
        // The city list gives name, ID and size; getAllUpdateInfo gives the packages that already
        // have download state and may return null, which is checked below.
        ArrayList<MKOLSearchRecord> offlineCityList = mOfflineMap.getOfflineCityList();
        ArrayList<MKOLUpdateElement> allUpdateInfo = mOfflineMap.getAllUpdateInfo();
        for (MKOLSearchRecord record : offlineCityList) {
            // Records with cityType 1 are not listed themselves; their childCities are scanned
            // instead.
            if (record.cityType == 1) {
                for (MKOLSearchRecord cityRecord : record.childCities) {
                    // Only these four city IDs become rows, whatever else the SDK offers.
                    if (cityRecord.cityID == 1 || cityRecord.cityID == 268 || cityRecord.cityID == 153 || cityRecord.cityID == 328) {
                        OfflineMapCityBean item = new OfflineMapCityBean();
                        item.setCityName(cityRecord.cityName);
                        item.setCityCode(cityRecord.cityID);
                        item.setSize(cityRecord.size);
                        Log.i(TAG, "type1:" + cityRecord.cityName + "  " + cityRecord.cityID + "  " + cityRecord.size);
                        if (allUpdateInfo != null) {
                            for (MKOLUpdateElement child : allUpdateInfo) {
                                if (child.cityID == cityRecord.cityID) {
                                    item.setProgress(child.ratio);
                                    // A ratio strictly between 0 and 100, for example 40, means a
                                    // partial download, so the row is paused and a tap resumes it;
                                    // 0 or 100 gives NO_STATUS. Cities with no saved entry keep
                                    // the defaults: progress 0, NO_STATUS and isPause true, so a
                                    // tap starts them.
                                    if (child.ratio > 0 && child.ratio < 100) {
                                        item.setIsPause(true);
                                        item.setFlag(Flag.PAUSE);
                                    } else {
                                        item.setIsPause(false);
                                        item.setFlag(Flag.NO_STATUS);
                                    }
                                }

                            }
                        }
                        mDatas.add(item);
                    }

                }
            } else {
                // Other records are checked directly against the same four IDs and merged with
                // saved state the same way.
                if (record.cityID == 1 || record.cityID == 268 || record.cityID == 153 || record.cityID == 328) {
                    OfflineMapCityBean item = new OfflineMapCityBean();
                    item.setCityName(record.cityName);
                    item.setCityCode(record.cityID);
                    item.setSize(record.size);
                    Log.i(TAG, "type2:" + record.cityName + "  " + record.cityID + "  " + record.size);
                    if (allUpdateInfo != null) {
                        for (MKOLUpdateElement child : allUpdateInfo) {
                            if (child.cityID == record.cityID) {
                                item.setProgress(child.ratio);
                                if (child.ratio > 0 && child.ratio < 100) {
                                    item.setIsPause(true);
                                    item.setFlag(Flag.PAUSE);
                                } else {
                                    item.setIsPause(false);
                                    item.setFlag(Flag.NO_STATUS);
                                }
                            }
                        }
                    }
                    mDatas.add(item);
                }
            }
        }


    }

    /**
     * Binds the adapter and makes a tap toggle the row between downloading and paused.
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.id_offline_map_lv);
        mAdapter = new MyOfflineCityBeanAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OfflineMapCityBean bean = mDatas.get(position);
                int cityId = bean.getCityCode();
                // Rows whose download finished have downloadEnable cleared by the adapter's
                // isEnabled, so taps on them do nothing.
                if(bean.getDownloadEnable()) {
                    // A paused row is started and shows WAITING until the first progress callback
                    // marks it DOWNLOADING; a running row is paused through the SDK and marked
                    // PAUSE.
                    if (bean.isPause) {
                        Log.i(TAG, "cityName:" + mDatas.get(position).getCityName() + " 开始下载");
                        bean.setIsPause(false);
                        bean.setFlag(Flag.WAITING);
                        mOfflineMap.start(cityId);
                    } else {
                        Log.i(TAG, "cityName:" + mDatas.get(position).getCityName() + " 暂停下载");
                        bean.setIsPause(true);
                        bean.setFlag(Flag.PAUSE);
                        mOfflineMap.pause(cityId);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Row status that getView turns into a status text and icon; it is set by taps, callbacks,
     * initData and onPause.
     */
    public enum Flag {
        NO_STATUS,PAUSE,DOWNLOADING,WAITING
    }
    /**
     * Per-city row state; progress holds the SDK ratio, from 0 to 100.
     */
    public class OfflineMapCityBean {
        private String cityName;
        private int cityCode;
        private int progress;
        private Flag flag = Flag.NO_STATUS;
        /**
         * Package size as the SDK reports it, shown through formatDataSize, which reads it as
         * bytes.
         */
        private int size;
        private boolean downloadEnable = true; //是否可以开始下载，下载完成后为false
        /**
         * True means a tap starts the download and false means a tap pauses it; new rows start as
         * true.
         */
        private boolean isPause = true;

        public OfflineMapCityBean() {
        }

        public OfflineMapCityBean(String cityName, int cityCode, int progress, int size) {
            this.cityName = cityName;
            this.cityCode = cityCode;
            this.size = size;
            this.progress = progress;
        }

        public Flag getFlag() {
            return flag;
        }

        public void setFlag(Flag flag) {
            this.flag = flag;
        }

        public boolean getDownloadEnable() {
            return downloadEnable;
        }

        public void setDownloadEnable(boolean en) {
            this.downloadEnable = en;
        }


        public boolean isPause() {
            return isPause;
        }

        public void setIsPause(boolean en) {
            this.isPause = en;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public int getCityCode() {
            return cityCode;
        }

        public void setCityCode(int cityCode) {
            this.cityCode = cityCode;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    /**
     * Renders mDatas for the main list, with a swipe layout on each row that reveals update and
     * delete buttons.
     */
    class MyOfflineCityBeanAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyOfflineCityBeanAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Has a side effect: the list asking about a row with progress 100 clears that row's
         * downloadEnable, which the tap handler checks. The return value is the base class's
         * either way.
         */
        @Override
        public boolean isEnabled(int position) {

            if (mDatas.get(position).getProgress() == 100) {
                mDatas.get(position).setDownloadEnable(false);
                return super.isEnabled(position);
            } else {
                return super.isEnabled(position);
            }
        }


        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches one row's child views in the row's tag, so recycled rows skip repeated
         * findViewById calls.
         */
        private class ViewHolder {
            SwipeLayout swipe;
            TextView cityName;
            TextView size;
            TextView progress;
            ImageView iv_status;

        }

        /**
         * Each call first sets the base text from progress and then lets the Flag override it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OfflineMapCityBean bean = mDatas.get(position);


            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.offlinemap_item1, parent, false);
                holder.cityName = (TextView) convertView.findViewById(R.id.id_cityname);
                holder.size = (TextView) convertView.findViewById(R.id.id_size);
                holder.progress = (TextView) convertView.findViewById(R.id.id_progress);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_operate);
                holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final ViewHolder finalHolder = holder;
            // Listeners are set again on every call because a recycled row would otherwise keep
            // acting on the bean it showed before.
            convertView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOfflineMap.update(bean.cityCode);
                    finalHolder.swipe.resetLocation();
                }
            });
            // Delete puts the bean back to the defaults of a city never downloaded before removing
            // the package, so the row reads "未下载" and a tap starts over.
            convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.progress = 0;
                    bean.setFlag(Flag.NO_STATUS);
                    bean.setIsPause(true);
                    bean.setDownloadEnable(true);
                    mOfflineMap.remove(bean.cityCode);
                    finalHolder.swipe.resetLocation();
                       mAdapter.notifyDataSetChanged();
                }
            });
            holder.cityName.setText(bean.getCityName());
            holder.size.setText(formatDataSize(bean.getSize()));
            String progressMsg;
            int progress = bean.getProgress();
            // Progress 0 shows the download icon and locks the swipe; 100 hides the icon and
            // unlocks the swipe so update and delete can be reached; anything else shows the
            // percentage, with "已暂停" added when paused.
            if (progress == 0) {

                holder.iv_status.setImageResource(R.mipmap.download);
                holder.iv_status.setVisibility(View.VISIBLE);
                progressMsg = "未下载";
                holder.swipe.setScrollEn(false);
            } else if (progress == 100) {
                // Resetting the flag at 100 keeps the switch below from replacing the "已下载" text.
                bean.setFlag(Flag.NO_STATUS);
                holder.iv_status.setVisibility(View.GONE);
                progressMsg = "已下载";
                holder.swipe.setScrollEn(true);
            } else {
                progressMsg = progress + "%";
                if (bean.isPause) {
                    progressMsg = progressMsg + " 已暂停";
                }
                holder.swipe.setScrollEn(false);


            }

            // PAUSE at 40 gives "40% 已暂停" with the start icon. DOWNLOADING at 40, not paused,
            // gives "40%下载中..." with the pause icon. NO_STATUS keeps the text chosen above.
            switch (bean.getFlag()) {
                case PAUSE:
                    progressMsg = progress + "% 已暂停";
                    holder.iv_status.setImageResource(R.mipmap.start);
                    holder.iv_status.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOADING:
                    if (!bean.isPause) {
                        progressMsg = progressMsg + "下载中...";
                        holder.iv_status.setImageResource(R.mipmap.pause);
                        holder.iv_status.setVisibility(View.VISIBLE);
                    }
                   break;
                case WAITING:
                    // For example, 35 gives "35%等待下载" and 0 gives just "等待下载". A tap pauses
                    // a waiting row, so a partly downloaded one shows the pause icon.
                    if(progress!=0) {
                        progressMsg = progress+"%";
                        holder.iv_status.setImageResource(R.mipmap.pause);
                        holder.iv_status.setVisibility(View.VISIBLE);
                    }else{
                        progressMsg = "";
                    }
                    progressMsg = progressMsg + "等待下载";
                    break;
            }
            holder.progress.setText(progressMsg);

            return convertView;
        }
    }

    /**
     * Variant of the row display that groups beans under the keys in parent, with each group's
     * children taken from map.
     */
    class ExpandListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;

        public ExpandListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The key for the group comes from the activity's parent list, and its child list from
         * map.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = parent.get(groupPosition);
            return map.get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        private class ViewHolder {
            TextView cityName;
            TextView size;
            TextView progress;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // The method's own parameter named parent shadows the field, so the outer instance is
            // named to reach the group key list.
            String key = OfflineMapActivity.this.parent.get(groupPosition);
            OfflineMapCityBean bean = map.get(key).get(childPosition);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.offlinemap_item1, parent, false);
                holder.cityName = (TextView) convertView.findViewById(R.id.id_cityname);
                holder.size = (TextView) convertView.findViewById(R.id.id_size);
                holder.progress = (TextView) convertView.findViewById(R.id.id_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cityName.setText(bean.getCityName());
            holder.size.setText(formatDataSize(bean.getSize()));


            String progressMsg;
            int progress = bean.getProgress();
            // Color shows state: red when not downloaded, lime green when done, and black for a
            // partial download.
            if (progress == 0) {
                holder.progress.setTextColor(getResources().getColor(R.color.red));
                progressMsg = "未下载";

            } else if (progress == 100) {
                // As in the main adapter, a finished row's flag is reset so no status suffix is
                // added.
                bean.setFlag(Flag.NO_STATUS);
                holder.progress.setTextColor(getResources().getColor(R.color.limegreen));
                progressMsg = "已下载";

            } else {
                holder.progress.setTextColor(getResources().getColor(R.color.black));
                progressMsg = progress + "%";
            }
            // Only PAUSE and DOWNLOADING add a bracketed suffix; NO_STATUS and WAITING keep the
            // progress text as it is.
            switch (bean.getFlag()) {
                case PAUSE:
                    progressMsg = progressMsg + "【等待下载】";
                    break;
                case DOWNLOADING:
                    progressMsg = progressMsg + "【正在下载】";
                    break;
            }
            holder.progress.setText(progressMsg);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String key = parent.get(groupPosition);
            int size = map.get(key).size();
            return size;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return parent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Inflates or reuses a row for the group but sets none of its text views.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String groupName = OfflineMapActivity.this.parent.get(groupPosition);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.offlinemap_item1, parent, false);
                holder.cityName = (TextView) convertView.findViewById(R.id.id_cityname);
                holder.size = (TextView) convertView.findViewById(R.id.id_size);
                holder.progress = (TextView) convertView.findViewById(R.id.id_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        /**
         * Ids are positions, as getGroupId and getChildId return.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    protected void onPause() {
        // Only an SDK-reported DOWNLOADING status for that city leads to a pause. Other statuses
        // leave the SDK state alone. Its row is marked paused too, so a tap on it resumes.
        MKOLUpdateElement temp = mOfflineMap.getUpdateInfo(curDownlodCityID);
        if (temp != null && temp.status == MKOLUpdateElement.DOWNLOADING) {
            mOfflineMap.pause(curDownlodCityID);
            for (OfflineMapCityBean item : mDatas) {
                if (item.getCityCode() == curDownlodCityID) {
                    item.setIsPause(true);
                    item.setFlag(Flag.PAUSE);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        ((mApplication) getApplication()).setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_PAUSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((mApplication) getApplication()).setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_WORKING);
    }

    @Override
    protected void onDestroy() {
        // The SDK object is released before the activity finishes tearing down; no SDK call may
        // follow this.
        mOfflineMap.destroy();
        super.onDestroy();
        ((mApplication) getApplication()).setApplicationStatus(hashCode(),StaticData.ACTIVITY_STATUS_DESTROY);
    }

    /**
     * 格式化数据大小
     */
    public String formatDataSize(int size) {
        String ret = "";
        // Below 1 MiB the size is shown as whole kilobytes using integer division, so 500000 gives
        // "488K". Otherwise it is shown as megabytes to one decimal, so 1500000 gives "1.4M" and
        // 3145728 gives "3.0M".
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }
}
