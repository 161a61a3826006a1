/*
 * Shows the page named by the launching intent's "url" extra in a WebView set on a black
 * RelativeLayout sized to the display's pixel width and height.
 */
package com.ralnevan.gamehub.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class PremiumGameActivity extends Activity{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final String c_url = getIntent().getStringExtra("url");
            final WebView  webView        =  new WebView(this);
            
            DisplayMetrics display = new DisplayMetrics(); 
    		// Fills display with the default display's size in pixels, used below as the layout's
    		// fixed width and height.
    		getWindowManager().getDefaultDisplay().getMetrics(display); 
    		int width = display.widthPixels; 
    		int height = display.heightPixels;
            RelativeLayout baseLayout = new RelativeLayout(this); 
            
            baseLayout.setBackgroundColor(Color.BLACK);
            baseLayout.setLayoutParams(
            		new RelativeLayout.LayoutParams(width,  height));
            baseLayout.addView(webView);
            setContentView(baseLayout);

            webView.setVerticalScrollbarOverlay(true);
            webView.setClickable(true);
            webView.loadUrl(c_url);
            // Cached copies are used when present, even if expired, and the network only
            // otherwise.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    }

}
