/*
 * Shows one discover tab, chosen by position 5 to 8, as an AgentWeb page and links it to native
 * code. onCreate reads the position from "param2"; initView parses it, picks the URL and builds
 * the web view. It attaches mWebInterface as "_jh" only when the URL passes the domain check, and
 * webViewClient repeats that check on each navigation and can serve bundled assets. Position 5
 * also shows mLayoutLogin while no token is stored. The page toggles that bar through NotifyLogin,
 * and EventBus code 1 hides it. EventBus codes 25 to 28 make the matching tab re-send "onRestart".
 */
package cn.vellalix.ancient.fragment.basefragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.vellalix.ancient.Interface.AndroidInterfaceWeb;
import cn.vellalix.ancient.MyActivityManager;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.fragment.BaseFragment;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.NetworkDomainUtil;
import cn.vellalix.ancient.util.PreferencesUtil;
import cn.vellalix.ancient.util.UIHelper;

import com.just.agentweb.AgentWeb;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import net.CoustomDialogCallBack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class FindItemFragment extends BaseFragment {
    /**
     * Login prompt bar. initViewData sets its visibility for position 5, NotifyLogin changes it,
     * and EventBus code 1 hides it.
     */
    @BindView(R.id.ll_login)
    LinearLayout mLayoutLogin;
    /**
     * Tab position string from the "param2" argument; it must be numeric when initView parses it.
     */
    private String position;
    /**
     * Parsed position. It selects the URL, and position plus 20 gives the EventBus code this tab
     * answers; for example, 7 answers 27.
     */
    private int main_position;
    private String url;
    private AgentWeb agentWeb;
    /**
     * Kept in a field so shouldOverrideUrlLoading can re-attach the same bridge after each
     * navigation.
     */
    private AndroidInterfaceWeb mWebInterface;
    @BindView(R.id.ll_webview)
    LinearLayout mLayoutWebView;
    private String mimeType;
    private InputStream is;

    @SuppressLint("ValidFragment")
    public FindItemFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_item;
    }

    @Override
    protected void initView(View mainView) {
        // Subscribes this fragment so the @Subscribe method Event receives posted MessageEvents.
        EventBusUtil.register(this);
        initViewData(position);

        // Tapping tv_login opens the login screen through UIHelper.
        mainView.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showLoginActivity(getActivity());
            }
        });
    }

    private void initViewData(String position) {
        // Integer.valueOf throws NumberFormatException on null or non-numeric input; 5 to 8 each
        // pick a discover URL.
        main_position = Integer.valueOf(position);
        switch (main_position) {
            case 5:
                url = Contacts.discover_follow;
                // The bar shows only for position 5 while PreferencesUtil returns a null or empty
                // token. Other positions leave the bar as it is here.
                if (TextUtils.isEmpty(PreferencesUtil.getToken(getActivity()))) {
                    mLayoutLogin.setVisibility(View.VISIBLE);
                } else {
                    mLayoutLogin.setVisibility(View.GONE);
                }

                break;

            case 6:
                url = Contacts.discover_recommend;
                break;
            case 7:
                url = Contacts.discover_newest;
                break;
            case 8:
                url = Contacts.discover_notice;
                break;
        }

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLayoutWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0, 0)
                .setWebViewClient(webViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);
        // Puts a plain WebChromeClient on the WebView that AgentWeb has just built.
        agentWeb.getWebCreator().getWebView().setWebChromeClient(new WebChromeClient());

        if (agentWeb != null) {
            mWebInterface = new AndroidInterfaceWeb(agentWeb, getContext(), MyActivityManager.getInstance(), new AndroidInterfaceWeb.WebJsInterfaceCallback() {
                @Override
                public void AppPay(String request_id) {

                }

                @Override
                public void Oauth2(String request_id, String type) {

                }

                @Override
                public void SelectUserAddress(String request_id) {

                }

                @Override
                public void NotifyLogin(String code) {
                    // Only the position-5 tab reacts. Codes "1002" and "0" show the login bar and
                    // any other code hides it; code must not be null.
                    if (main_position == 5) {
                        if (code.equals("1002") || code.equals("0")) {
                            mLayoutLogin.post(() -> mLayoutLogin.setVisibility(View.VISIBLE));
                        } else {
                            mLayoutLogin.post(() -> mLayoutLogin.setVisibility(View.GONE));
                        }
                    }
                }

                @Override
                public void SelectPicture(String request_id, int quality, int min, String scene, int max) {


                }

                @Override
                public void PopFindAlter(String json, final String request_id) {
                    // Shows a choice dialog from json. Picking an item answers hybrid.notify with
                    // request_id and the Base64-encoded value; Cancel sends no reply.
                    DialogHelper.showCoustomConnerDialog(getActivity(), json, request_id, new CoustomDialogCallBack() {
                        @Override
                        public void OnItem(String value) {
                            quickCallJs("hybrid.notify", new String[]{request_id, Base64Utils.encodeToString(value)});

                        }

                        @Override
                        public void Cancel() {

                        }
                    });
                }
            });
            try {
                // The bridge is attached only when the check accepts url. A URISyntaxException
                // leaves the page without "_jh".
                if (NetworkDomainUtil.checkDomainName(url)) {
                    agentWeb.getJsInterfaceHolder().addJavaObject("_jh", mWebInterface);
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including the first, so the page learns it is visible again.
        quickCallJs("hybrid.notify",new String[]{"onRestart"});
    }

    @Override
    public void onStop() {
        // Sent before super.onStop, so the page is told while the fragment is still started.
        quickCallJs("hybrid.notify", new String[]{"onStop"});
        super.onStop();
    }

    /**
     * Calls the named script function in the page with string arguments. It needs agentWeb, which
     * initViewData builds during initView.
     */
    public void quickCallJs(String method, String[] params) {
        agentWeb.getJsAccessEntrace().quickCallJs(method, params);
    }


    @Override
    protected void initData() {

    }


    /**
     * Given to AgentWeb at build time. It keeps navigation in this view, re-checks the bridge per
     * URL and can serve bundled assets.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // All navigation stays in this web view, and the "_jh" bridge only while the new URL
            // passes the domain check; true keeps the system from handling it.
            view.removeJavascriptInterface("_jh");
            try {
                if (NetworkDomainUtil.checkDomainName(url)) {
                    agentWeb.getJsInterfaceHolder().addJavaObject("_jh", mWebInterface);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            // Contacts.status turns asset serving on or off; returning null at any step lets the
            // WebView fetch the resource normally.
            if (!Contacts.status) {
                return null;
            }
            // Uses the last path segment as the file name; for example, "/h5/img/a.png" gives
            // "a.png". A trailing "/" gives an empty name, which is not intercepted.
            String filePath = request.getUrl().getPath();
            int lastIndex = filePath.lastIndexOf("/");
            if (lastIndex == -1) {
                return null;
            }
            String fileName = filePath.substring(lastIndex + 1);
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            // For example, "a.png" maps to image/png and to the asset path Contacts.h5url +
            // "img/a.png".
            String mimeType = getMimeType(fileName);
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }
            String path = getFilePathByMimeType(mimeType, fileName);
            // The asset is opened once to test that it exists, then again to build the response
            // the WebView reads.
            if (!assetsExists(path)) {
                return null;
            }
            try {
                InputStream inputStream = getActivity().getAssets().open(path);
                return new WebResourceResponse(mimeType, "UTF-8", inputStream);
            } catch (IOException e) {
                return null;
            }
        }

        private String getFilePathByMimeType(String mimeType, String fileName) {
            // Chooses the folder by type: js/, css/, img/ for the image types, and the root for
            // html. Each type getMimeType returns has a branch, so the caller never gets null.
            if (mimeType.equals("application/x-javascript")) {
                return Contacts.h5url + "js/" + fileName;
            } else if (mimeType.equals("text/css")) {
                return Contacts.h5url + "css/" + fileName;
            } else if (mimeType.equals("text/html")) {
                return Contacts.h5url + fileName;
            } else if ("image/png".equals(mimeType) || "image/jpg".equals(mimeType)
                    || "image/jpeg".equals(mimeType) || "image/webp".equals(mimeType)) {
                return Contacts.h5url + "img/" + fileName;
            }
            return null;
        }

        private Boolean assetsExists(String name) {
            // True only if the asset opens; any exception, such as a missing file, leaves it
            // false.
            boolean checkResult = false;
            try {
                InputStream object = getActivity().getAssets().open(name);
                if (object != null) {
                    checkResult = true;
                    object.close();
                }
            } catch (Exception e) {
            }
            return checkResult;
        }

        /**
         * 拦截的文件类型
         */
        private String getMimeType(String fileName) {
            // Suffixes are tested in order; any unlisted suffix returns the empty string, which
            // the caller skips.
            String mimeType = "";
            if (fileName.endsWith(".js")) {
                mimeType = "application/x-javascript";
            } else if (fileName.endsWith(".css")) {
                mimeType = "text/css";
            } else if (fileName.endsWith(".html")) {
                mimeType = "text/html";
            } else if (fileName.endsWith(".png")) {
                mimeType = "image/png";
            } else if (fileName.endsWith(".jpg")) {
                mimeType = "image/jpg";
            } else if (fileName.endsWith(".jpeg")) {
                mimeType = "image/jpeg";
            } else if (fileName.endsWith(".webp")) {
                mimeType = "image/webp";
            }
            return mimeType;
        }
    };

    @Override
    protected void receiveEvent(EventBusUtil.MessageEvent event) {
        int code = event.getCode();
    }

    public static Fragment newInstance(String param1, String param2) {
        // onCreate reads back only param2, as the tab position; nothing in this class reads
        // param1.
        Fragment fragment = new FindItemFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the view is created, so position is set before initViewData parses
        // it.
        if (getArguments() != null) {
            position = getArguments().getString("param2");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }



    /**
     * Code 1 is tested first and hides the login bar on every tab. Otherwise a tab answers only
     * code position + 20, and the event data is cast to int, so it must be an Integer. For
     * example, on position 6, code 26 with data 2 re-sends onRestart, data 1 does nothing, and
     * code 25 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusUtil.MessageEvent event) {
        int code = event.getCode();
        if (code == 1) {
            mLayoutLogin.setVisibility(View.GONE);
        } else if (main_position == 5) {
            if (code == 25) {
                int selectCount = (int) event.getData();
                if (selectCount > 1) {
                    onPageSelectedNotify();
                }
            }
        } else if (main_position == 6) {
            if (code == 26) {
                int selectCount = (int) event.getData();
                if (selectCount > 1) {
                    onPageSelectedNotify();
                }
            }
        } else if (main_position == 7) {
            if (code == 27) {
                int selectCount = (int) event.getData();
                if (selectCount > 1) {
                    onPageSelectedNotify();
                }
            }
        } else if (main_position == 8) {
            if (code == 28) {
                int selectCount = (int) event.getData();
                if (selectCount > 1) {
                    onPageSelectedNotify();
                }
            }
        }
    }


    /**
     * Sends the same notice onResume sends, telling the page it is shown again.
     */
    public void onPageSelectedNotify() {
        quickCallJs("hybrid.notify", new String[]{"onRestart"});
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
