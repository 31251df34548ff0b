package com.ralrodor.android.videoapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralrodor.android.common.Types;

/**
 * Shows HTML from a file in assets (ACTION_HTML_FILE), a URL (ACTION_HTML_URL) or the text itself
 * (ACTION_HTML_CONTENT), as named by the arg0 and arg1 extras.
 */
public class HTMLActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);

		String arg0 = getIntent().getStringExtra("arg0");
		String arg1 = getIntent().getStringExtra("arg1");
		if (arg1 == null) {
			return;
		}
		// arg1 from a layout entry comes with a leading space
		if (Types.ACTION_HTML_FILE.equals(arg0)) {
			webView.loadUrl("file:///android_asset/" + arg1.trim());
		} else if (Types.ACTION_HTML_URL.equals(arg0)) {
			webView.loadUrl(arg1.trim());
		} else if (Types.ACTION_HTML_CONTENT.equals(arg0)) {
			webView.loadData(arg1, "text/html", "utf-8");
		}
	}

}
