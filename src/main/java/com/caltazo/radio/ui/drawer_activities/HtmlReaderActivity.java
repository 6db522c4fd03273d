/*
 * Drawer screen that shows a web page in a WebView. startActivity puts the URL and title into the
 * launching Intent, and onResume loads the URL extra each time the screen returns to the
 * foreground.
 */
package com.caltazo.radio.ui.drawer_activities;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.caltazo.radio.R;

public class HtmlReaderActivity extends BaseDrawerActivity {

    /**
     * Extra names shared by startActivity, which writes them, and onResume, which reads the URL.
     */
    private static final String TITLE_KEY = "title_key_";
    private static final String URL_KEY = "url_key_";

    @Override
    public void onResume() {
        super.onResume();
        WebView wb = (WebView) findViewById(R.id.html_tv_reader);
        wb.loadUrl(getIntent().getStringExtra(URL_KEY));
    }

    public static void startActivity(Activity activity, String url, String title) {
        // Any exception while building or launching the Intent is printed and not rethrown, so
        // callers get no failure signal.
        try {
            Intent intent = new Intent(activity, HtmlReaderActivity.class);
            intent.putExtra(TITLE_KEY, title);
            intent.putExtra(URL_KEY, url);
            activity.startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.html_reader_layout;
    }
}
