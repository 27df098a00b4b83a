/*
 * Routes an ad click URL: store links (Play Store host, the market host, or the market scheme)
 * start a store intent, and anything else loads into a new WebView whose client keeps following
 * redirects. Every redirect is checked again, so a chain of web redirects that ends in a store
 * link ends up in the store app. The static openedWebViews set holds a soft reference to each
 * WebView created and is shared by all instances.
 */
package com.calrarix.audience.unionsdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrarix.audience.unionsdk.util.Logger;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles ad click URLs: store links open in the Play Store, other links
 * are followed in an off-screen WebView.
 */
public class ClickHandler {
    private Context context;
    private WebView webView;
    /**
     * Soft references let the WebViews be reclaimed under memory pressure while still listed; one
     * entry is added per non-store click.
     */
    private static Set<SoftReference<WebView>> openedWebViews = new HashSet<SoftReference<WebView>>();
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isPlayStoreUrl(url)) {
                Logger.logInfo("gp url" + url);
                openInStore(url);
            } else {
                Logger.logInfo("url" + url);
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logInfo("onReceivedError");
        }
    };

    public static ClickHandler create(Context context) {
        return new ClickHandler(context);
    }

    public ClickHandler(Context context) {
        this.context = context;
    }

    public void handleClick(String url) {
        Logger.logInfo("onAdClick" + url);
        if (isPlayStoreUrl(url)) {
            openInStore(url);
        } else {
            // A fresh WebView is made for each click and replaces the field; the earlier one stays
            // reachable only through openedWebViews.
            createWebView();
            webView.loadUrl(url);
        }
    }

    private void createWebView() {
        webView = new WebView(context);
        openedWebViews.add(new SoftReference<WebView>(webView));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript stays on so script-driven redirects run; images are blocked, and the view is
        // never attached to a layout here.
        webSettings.setBlockNetworkImage(true);
        webView.setWebViewClient(webViewClient);
    }

    private static boolean isPlayStoreUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if ("play.google.com".equals(host) || "market.android.com".equals(host) || "market".equals(scheme)) {
                result = true;
            }
        }

        return result;
    }

    private void openInStore(String url){
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // NEW_TASK is required for starting an activity from a context that may not be an
        // Activity, such as an application context.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(marketIntent, 0);
        // If the Play Store app can handle the intent, it is pinned as the target so no chooser
        // appears; otherwise the intent stays implicit.
        for (ResolveInfo resolveInfo : list) {
            if ("com.android.vending".equals(resolveInfo.activityInfo.packageName)) {
                marketIntent.setClassName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                break;
            }
        }

        // With no handler at all, startActivity throws ActivityNotFoundException, which is caught
        // and only printed.
        try {
            context.startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri uri = Uri.parse(url);
    }

}
