/*
 * Shows an about page in a full-screen WebView with JavaScript on, loading the selected channel's
 * about-us URL when it is non-empty and a fixed fallback page otherwise.
 */
package com.lannezo.mobidines;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AboutActivity  extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		
		WebView wv = new WebView(this);
		setContentView(wv);
		
		wv.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link taps inside this WebView instead of opening an external
		// browser.
		wv.setWebViewClient(new WebViewClient());
		
		wv.getSettings().setJavaScriptEnabled(true);

		if(this.getAppSharedData().getSelectedChannel().getAboutUsURL() != null && this.getAppSharedData().getSelectedChannel().getAboutUsURL().length() > 0){
			wv.loadUrl(this.getAppSharedData().getSelectedChannel().getAboutUsURL());
		} else {
			wv.loadUrl("http://203.0.113.10:8079/aboutus.htm");
		}
	}
	
}
