/*
 * Turns a ListView into a paged list with two triggers. A downward drag that starts at the top is
 * tracked in onTouchEvent, and releasing it past pullLimit sets isRefreshing and calls the refresh
 * listener until onRefreshComplete. Reaching the footer, by idle scroll or by a tap, goes through
 * load(), which sets isLoading and calls the load listener until onLoadComplete. After each page
 * the caller reports the row count with setResultSize, which decides whether load() may fire
 * again.
 */
package www.wushenginfo.com.taxidriver95128.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (position 0) and a load-more footer. A page holds 10 rows:
 * a result size under 10 means there is nothing more to load.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PAGE_SIZE = 10;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private TextView headerText, footerText;
    private int pullLimit;
    private boolean refreshEnable = true;
    private boolean isRefreshing, isLoading, loadFull;
    private boolean pulling;
    private float startY;

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // pad is 12dp in pixels and pullLimit is five times that, so density 2 gives 24 px and 120
        // px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        pullLimit = pad * 5;

        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setVisibility(View.GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable header so position 0 takes no item clicks; its text stays
        // hidden until a pull begins.
        addHeaderView(header, null, false);

        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(pad, pad, pad, pad);
        footerText.setText("加载更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        addFooterView(footerText, null, false);

        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void onRefreshComplete() {
        isRefreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void onLoadComplete() {
        isLoading = false;
        // setResultSize leaves the footer alone while a load runs, so the final label is chosen
        // here from loadFull.
        footerText.setText(loadFull ? "已加载全部" : "加载更多");
    }

    /** The number of rows the last request returned; under a page there is no more to load. */
    public void setResultSize(int resultSize) {
        loadFull = resultSize < PAGE_SIZE;
        if (!isLoading)
            footerText.setText(loadFull ? "已加载全部" : "加载更多");
    }

    private void load() {
        // Blocks a second request from scroll and tap together, and stops paging once a short page
        // was seen.
        if (isLoading || loadFull || onLoadListener == null)
            return;
        isLoading = true;
        footerText.setText("正在加载...");
        onLoadListener.onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer: with 10 rows it is 12, and this passes when
        // position 11, the footer, is last visible.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
            load();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Whether this gesture can pull is fixed at the press: the header must be the
                // first visible row and no refresh may be running.
                pulling = refreshEnable && !isRefreshing && onRefreshListener != null && getFirstVisiblePosition() == 0;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    // Dividing by 3 makes the header move slower than the finger; with pullLimit
                    // 120 px the finger travels about 360 px before a release refreshes.
                    int dy = (int) (ev.getY() - startY) / 3;
                    if (dy > 0) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setPadding(0, dy, 0, 0);
                        headerText.setText(dy >= pullLimit ? "松开刷新" : "下拉刷新");
                    } else {
                        headerText.setVisibility(View.GONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A cancelled gesture or a short pull only hides the header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && (ev.getY() - startY) / 3 >= pullLimit) {
                        isRefreshing = true;
                        // While refreshing, the header keeps a quarter of pullLimit above and
                        // below the text (30 px at density 2).
                        headerText.setPadding(0, pullLimit / 4, 0, pullLimit / 4);
                        headerText.setText("正在刷新...");
                        onRefreshListener.onRefresh();
                    } else {
                        headerText.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
