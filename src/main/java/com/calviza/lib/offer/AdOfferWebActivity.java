/*
 * Full-screen activity that shows the ad server's offer list in a JavaScript-enabled WebView. A
 * DownLoadListener is exposed to page scripts as "android". Every in-app load goes through
 * loadurl, which shows a spinner before loading; the chrome client hides it at 100% progress.
 * Links under Util.server stay in the WebView, and any other link goes to an external viewer. The
 * AdManager listener, when set, is notified on create and on destroy.
 */
package com.calviza.lib.offer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calviza.lib.AdManager;
import com.calviza.lib.Util;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class AdOfferWebActivity extends Activity {

	WebView wv = null;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AdManager.listener!=null)AdManager.listener.onOpen();
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");

		RelativeLayout root = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootlp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setContentView(root, rootlp);

		initWebView();
		RelativeLayout.LayoutParams webLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		root.addView(wv, webLP);

		HashMap<String, String> im = Util.getIMEI(this);
		// The IMEI may be missing, and then the query becomes "imei=null".
		loadurl(wv, Util.server + "/m/ad_list.jsp?imei="+im.get("imei"));
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initWebView(){
		wv = new WebView(this);

		WebSettings wvSet = wv.getSettings();
		wvSet.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.addJavascriptInterface(new DownLoadListener(this), "android");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// only the ad server's pages get the "android" bridge; other links open in the browser
				if (url.startsWith(Util.server + "/")) {
					loadurl(view, url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				System.out.println("shouldOverrideUrlLoading url:" + url);
				return true;
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// Message 1 hides the spinner; hide() rather than dismiss() keeps the dialog
					// for the next load.
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	

	/**
	 * Created as a field during construction on the main thread, so messages are handled there: 0
	 * shows the spinner, 1 hides it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pd.show();
					break;
				case 1:
					pd.hide();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	public void loadurl(final WebView view, final String url) {
		System.out.println("load url:" + url);
		// Posting puts the load on the handler's thread. Message 0 is queued from inside the
		// runnable, so the spinner appears after the load has been issued.
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				view.loadUrl(url);
			}
		});
	}


	@Override
	protected void onDestroy() {
		// Dismissing here stops the dialog's window outliving the activity.
		if(pd!=null)pd.dismiss();
		if(AdManager.listener!=null)AdManager.listener.onClose();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rs = true;
		// Back first walks the WebView's history; the activity handles the key only when there is
		// no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();

		} else {
			rs = super.onKeyDown(keyCode, event);
		}

		return rs;
	}

}
