/*
 * Opens web content in two ways: by handing a URL to another app through a view intent, or by
 * showing an in-app WebView in a separate window over the main activity. The static fields hold
 * the one overlay shown at a time, and every overlay method posts its work with runOnUiThread.
 * Calls made from another thread therefore run on the UI thread in the order they were made, so a
 * URL update sent after displayWebView finds the new view.
 */
package com.talveto.component.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talveto.component.ComponentManager;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WebBrowser {
	
	/**
	 * Both are null when no overlay is shown and are set together by displayWebView.
	 */
	private static WebView _webView;
	private static FrameLayout _webLayout;
	
	public static void showWebBrowser(Map<String, String> map) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// The "url" entry goes to whichever app handles ACTION_VIEW; a missing entry makes
		// Uri.parse fail.
		it.setData(Uri.parse(map.get("url")));
		ComponentManager.getMainActivity().startActivity(it);
	}
	
	// w and h are not used; the window always takes the full display size
	public static void displayWebView(final int x, final int y, final int w, final int h)
	{
		ComponentManager.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				WindowManager wm = ComponentManager.getMainActivity().getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				Log.v("WebView", "displayWebView");
		        Activity mainActivity = ComponentManager.getMainActivity();
		        // A second display replaces the first: the old window is taken off the window
		        // manager before its WebView is destroyed.
		        if (_webLayout != null)
		        {
		        	mainActivity.getWindowManager().removeView(_webLayout);
		        	_webView.destroy();
		        }
		        _webLayout = new FrameLayout(mainActivity);
		        _webLayout.setBackgroundColor(Color.YELLOW);
		        
		        // A sub-panel window the size of the display, placed at the requested x and y
		        // offsets.
		        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
		            WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN,
		            PixelFormat.TRANSLUCENT);
		        params.x = x;
		        params.y = y;
		        mainActivity.getWindowManager().addView(_webLayout, params);
				
				_webView = new WebView(mainActivity);
				WebSettings webSettings = _webView.getSettings();
			    webSettings.setJavaScriptEnabled(true);
			    // 告诉WebView启用JavaScript执行。默认的是false。
			    webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
			    //允许JavaScript开启window.open打开一个新的窗口
			    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			    webSettings.setAppCacheEnabled(true); 
			    webSettings.setUseWideViewPort(true);
			    webSettings.setLoadWithOverviewMode(true);
		        _webView.setHorizontalScrollBarEnabled(false); //水平不显示小方块
		        _webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
				_webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Returning false keeps link navigation inside this WebView instead of
						// handing it to another app.
						return false;
					}
				});
				
				Button btnClose = new Button(mainActivity);
				btnClose.setText("X");
				btnClose.setTextColor(Color.BLACK);
				btnClose.setTextSize(16);
				btnClose.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						removeWebView();
					}
				});
				// The close button is a child of the WebView, so it draws over the page and goes
				// away with it.
				_webView.addView(btnClose);
				
				_webLayout.addView(_webView);
			}
		});
	}
	
	public static void updateURL(final String url)
	{
		ComponentManager.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.v("WebView", "updateURL: " + url);
				// If no overlay is shown, the URL is ignored.
				if (_webView != null)
				{
					_webView.loadUrl(url);
				}
			}
		});
	}
	
	public static void updateURLWithPost(final String url, final String postData) {
		ComponentManager.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				Log.v("updateURLWithPost", "updateURL: " + url);
				Log.v("updateURLWithPost", "postData: " + postData);
				if (_webView != null)
				{
					_webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64")); 
				}
			}
		});
	}
	
	public static void removeWebView()
	{
		ComponentManager.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Makes a repeated close, or a close with nothing shown, a no-op.
				if (_webLayout == null)
				{
					return;
				}
				ComponentManager.getMainActivity().getWindowManager().removeView(_webLayout);
				_webLayout.removeView(_webView);
				_webView.destroy();
				// Clearing both fields lets the next displayWebView skip the removal step.
				_webLayout = null;
				_webView = null;
			}
		});
	}
}
