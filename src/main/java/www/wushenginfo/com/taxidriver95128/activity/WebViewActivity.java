/*
 * In-app browser that loads a fixed page with JavaScript enabled, keeps every link inside the same
 * WebView, copies the page title into the title bar and drives a progress bar from load progress.
 * Back steps through the WebView history before closing the screen, and each lifecycle callback
 * reports status to mApplication keyed by hashCode().
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;

public class WebViewActivity extends Activity  {
    private ImageView IV_back;
    private WebView mWebView;
    private ProgressBar bar;

    private mApplication application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (mApplication) getApplication();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        //判断当前是否需要常亮屏幕
        if(application.getUserInfo().getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_webview);

        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        mWebView = (WebView) findViewById(R.id.Home_webview);
        IV_back = (ImageView) findViewById(R.id.Home_Return);

        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript is switched on before the first loadUrl, so scripts on the initial page can
        // run.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl("http://loginweb.cabservice.example/mapzz.jsp");

        // Loading the URL in the same view and returning true keeps navigation inside this WebView
        // rather than handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title view is looked up on each title change, and the page's document title
                // replaces whatever text the layout showed.
                TextView titleTextView = (TextView) findViewById(R.id.title);
                titleTextView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows the bar again if it was hidden
                // and sets its progress, so a load reporting 30, 70, 100 shows the bar at 30 and
                // 70 and then hides it.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
            return true;
        } else {
            finish();
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }
    @Override
    protected void onPause() {
        super.onPause();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
}
