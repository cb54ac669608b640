// Stand-in for AgentWeb 4.0.x DefaultWebClient: the client used when the caller gives none; with
// DISALLOW/interceptUnkownUrl it keeps non-http(s) links from opening other apps.
package com.just.agentweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DefaultWebClient extends WebViewClient {
    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !(url.startsWith("http://") || url.startsWith("https://"));
    }
}
