/*
 * Shows a privacy page bundled in the app's assets in a full-screen WebView, with a "Loading..."
 * progress dialog shown when a page starts and dismissed when it finishes.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FNCY_PrivacyPolicy extends Activity {
	WebView webView;
ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.fncy_activity_privacy_policy);
		  getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView = findViewById(R.id.web);
		
		progressDialog = new ProgressDialog(FNCY_PrivacyPolicy.this);
		  progressDialog.setMessage("Loading...");

		 
 		
		 
        // Setting a WebViewClient keeps link navigation inside this WebView and provides the start
        // and finish callbacks that drive the dialog.
        webView.setWebViewClient(new WebViewClient() {
            

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

        });
        webView.loadUrl("file:///android_asset/privacy.html");
		
	}
}
