/*
 * Inflates a home banner that shows a web page as wide as the screen, with its height taken from
 * the item's height-to-width ratio. JavaScript and DOM storage are turned on for the page. Every
 * navigation the page starts is handed to open_browser_webview instead of loading inside the
 * banner.
 */
package com.mitevio.mobile;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.Tool.open_browser_webview;

public class Home_WebView {
    View webView;
    Context mContext;
    Gson_Home_Info.Home item;

    public Home_WebView(Context context, Gson_Home_Info.Home item) {
        mContext = context;
        this.item = item;
        init();
    }

    public View getView() {
        return webView;
    }

    private void init() {

        webView = LayoutInflater.from(mContext).inflate(R.layout.home_webview, null);

        LinearLayout home_webviewLL = webView.findViewById(R.id.home_webviewLL);

        // The context must be an Activity so its window manager can be reached.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The ratio is scaled by the screen width in pixels and truncated to int. For example, a
        // 1080-pixel-wide screen with a ratio of 0.5 gives a height of 540.
        int height = (int) (metrics.widthPixels * (item.height / item.width));
        home_webviewLL.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        final WebView d2WebView = webView.findViewById(R.id.home_webview);

        d2WebView.setWebViewClient(mWebViewClient);
        d2WebView.getSettings().setJavaScriptEnabled(true);
        d2WebView.getSettings().setDomStorageEnabled(true);
        d2WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // item.imageUrl is loaded as a page URL, not decoded as an image.
        d2WebView.loadUrl(item.imageUrl);

    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        // Both overloads send the link out and return true, so the banner itself never navigates
        // away. Older platform versions call the String variant instead.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            new open_browser_webview(mContext, request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            new open_browser_webview(mContext, url);
            return true;
        }
    };
}
