/*
 * Shows the about screen: the shared title bar gets the page title and a back control that
 * finishes the activity, and a WebView renders a small centred HTML page with the app name and the
 * version code read through AppUtil.
 */
package com.galmedex.child.childvoice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.util.AppUtil;

/**
 * 关于我们：标题栏加一个显示应用名和版本号的 WebView。
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title_text)).setText("关于我们");
		((LinearLayout) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The page is built as one string and loaded with a null base URL; the "utf-8" encoding
		// argument is what lets the Chinese text render as written.
		String html = "<html><body style=\"text-align:center\"><h3>儿童故事</h3><p>版本号："
				+ AppUtil.getVersionCode(this) + "</p></body></html>";
		((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
