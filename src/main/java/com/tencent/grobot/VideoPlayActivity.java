/*
 * Plays a video page full screen in a WebView, loading the URL and title from the launching
 * intent's "videoUrl" and "videoName" extras. Each touch-down on the page toggles a title bar.
 * When the bar is shown, it hides itself after three seconds through a runnable posted to a
 * main-looper handler. The activity registers itself as the app's current context once its views
 * are set up. On destroy it drops any pending hide and destroys the WebView.
 */
package com.tencent.grobot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoPlayActivity extends Activity {
    private WebView wb;
    private View topLayout;
    private ImageView closeBtn;
    private TextView titleText;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread, where view visibility
     * may be changed.
     */
    private Handler mainHander = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so this same instance can be removed before each repost and in onDestroy;
     * removeCallbacks matches by instance.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            topLayout.setVisibility(View.GONE);
        }
    };

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //背景虚幕透明度为0
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.dimAmount = 0f;
        win.setAttributes(winParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_video);
        // initView looks up views in the layout just set, so it must follow setContentView.
        initView();
        // XYEnterManager.closeMainView reads this context to finish this activity.
        GRobotApplication.getInstance().setCurrContext(this);
    }

    private void initView() {
        wb = (WebView) findViewById(R.id.web);
        topLayout = findViewById(R.id.topLayout);
        closeBtn = (ImageView) findViewById(R.id.iv_close);
        WebSettings webSettings = wb.getSettings();
        // 如果访问的页面中要与Javascript交互，则wb应设置为能够支持Javascript
        webSettings.setJavaScriptEnabled(true);
        String newUA= "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3";
        // The page sees this fixed agent string instead of the WebView's default one.
        webSettings.setUserAgentString(newUA);
        wb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles, so one tap flips the bar once rather than on every
                // move and up event.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(topLayout.getVisibility() == View.VISIBLE){
                        topLayout.setVisibility(View.GONE);
                    }else{
                        topLayout.setVisibility(View.VISIBLE);
                        //展示3秒后自动隐藏
                        mainHander.removeCallbacks(hideRunnable);
                        // Removing any pending hide first restarts the 3000 ms countdown, so an
                        // older post cannot hide the freshly shown bar early.
                        mainHander.postDelayed(hideRunnable, 3000);
                    }
                }
                // Returning false leaves the event unconsumed, so the WebView still gets the touch
                // for its own controls and scrolling.
                return false;
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wb.loadUrl(getIntent().getStringExtra("videoUrl"));
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getIntent().getStringExtra("videoName"));
    }

    @Override
    protected void onDestroy() {
        // the player ends with the screen: no queued hide, no page playing on
        mainHander.removeCallbacks(hideRunnable);
        wb.destroy();
        super.onDestroy();
    }
}
