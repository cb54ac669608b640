/*
 * Shows a web page in a WebView managed by AgentWeb, taking its title and address from the "title"
 * and "uri" intent extras. initData attaches the AgentWeb to ll_webview and loads the address. The
 * lifecycle overrides then forward resume, pause and destroy to it; they dereference mAgentWeb,
 * which is assigned only in initData.
 */
package cn.vellalix.ancient.activity;

import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

public class LoadWebViewActivity extends BaseUtilsActivity {

    public AgentWeb mAgentWeb;
    private LinearLayout ll_webview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_web_view;
    }

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("title"));
        ll_webview = findViewById(R.id.ll_webview);

    }

    @Override
    protected void initData() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Attached at index -1 with match-parent sizes so it fills ll_webview; the error layout is
        // shown when the main frame fails to load.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll_webview, -1, layoutParams)
                .useDefaultIndicator(0, 0)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //开启严格模式
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1) //错误页面
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra("uri")); // 加载传入的链接

        mAgentWeb.getWebCreator().getWebView().setWebChromeClient(new WebChromeClient());

    }

    // The page's scripts and timers pause and resume with the screen, and the WebView is
    // released with it.
    @Override
    public void onResume() {
        // The web view resumes before the activity's own onResume runs.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own onPause runs.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity's own onDestroy runs.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

}
