// Stand-in for AgentWeb 4.0.x (support-library build): puts a JavaScript-enabled android.webkit.WebView
// into the given parent, with a progress line, a main-frame error view, JS bridge and lifecycle helpers.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final WebView webView;
    private final FrameLayout frame;
    private View errorView;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }

    private AgentWeb(final Builder b) {
        frame = new FrameLayout(b.activity);
        webView = new WebView(b.activity);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        final ProgressBar bar = b.indicator ? new ProgressBar(b.activity, null, android.R.attr.progressBarStyleHorizontal) : null;
        if (bar != null) {
            bar.setIndeterminate(true);
            bar.setVisibility(View.GONE);
            int h = b.indicatorHeightDp > 0 ? b.indicatorHeightDp : 2;
            frame.addView(bar, new FrameLayout.LayoutParams(-1, (int) (h * b.activity.getResources().getDisplayMetrics().density)));
        }
        final WebViewClient client = b.client != null ? b.client : new DefaultWebClient();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return client.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (bar != null) bar.setVisibility(View.VISIBLE);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (bar != null) bar.setVisibility(View.GONE);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // With no error layout set, nothing is shown here; the library falls back to its
                // own default error page.
                if (request.isForMainFrame() && b.errorLayout != 0) showError(b.errorLayout, b.errorClickId);
                client.onReceivedError(view, request, error);
            }
        });
        b.parent.addView(frame, b.index, b.params);
    }

    private void showError(int layout, int clickId) {
        if (errorView == null) {
            errorView = LayoutInflater.from(frame.getContext()).inflate(layout, frame, false);
            View target = clickId == -1 ? errorView : errorView.findViewById(clickId);
            if (target != null) target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    webView.reload();
                }
            });
            frame.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null) webView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class JsAccessEntrace {
        /** Calls method('p1','p2',...) in the page, on the main thread. */
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; params != null && i < params.length; i++) {
                if (i > 0) js.append(',');
                js.append('\'').append(String.valueOf(params[i]).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")).append('\'');
            }
            final String script = js.append(')').toString();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) r.run();
            else new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onPause() {
            webView.onPause();
            webView.pauseTimers();
        }

        public void onDestroy() {
            if (frame.getParent() != null) ((ViewGroup) frame.getParent()).removeView(frame);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams params;
        private boolean indicator;
        private int indicatorHeightDp;
        private WebViewClient client;
        private int errorLayout, errorClickId = -1;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            return setAgentWebParent(parent, -1, params);
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.index = index;
            this.params = params;
            return this;
        }

        /**
         * The color is dropped and the bar only spins between page start and finish; the library
         * tints the bar and shows real load progress.
         */
        public Builder useDefaultIndicator(int color, int heightDp) {
            indicator = true;
            indicatorHeightDp = heightDp;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.client = client;
            return this;
        }

        /**
         * Ignored here, as are setOpenOtherPageWays and interceptUnkownUrl below; the library uses
         * these to check JavaScript interfaces and to handle links to other apps or unknown URL
         * schemes.
         */
        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickId) {
            errorLayout = layoutRes;
            errorClickId = clickId;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public Builder interceptUnkownUrl() {
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
