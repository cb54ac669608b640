/*
 * Shows the personal tab as a full-screen AgentWeb page and links that page to native code.
 * onCreate reads the tab position from the "param2" argument. initView parses the position, picks
 * the URL and builds the web view. It exposes mWebInterface to page script as "_jh" only when the
 * URL passes NetworkDomainUtil.checkDomainName. webViewClient repeats that check on each in-page
 * navigation and, while Contacts.status is set, serves matching js, css, html and image files from
 * app assets. Resume, stop and EventBus code 19 tell the page its visibility through
 * "hybrid.notify".
 */
package cn.vellalix.ancient.fragment;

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
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.NetworkDomainUtil;

import com.just.agentweb.AgentWeb;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import net.CoustomDialogCallBack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class PersonalFragment extends BaseFragment {
    @BindView(R.id.ll_webview)
    LinearLayout mLayoutWebView;
    /**
     * Tab position as a numeric string, copied from the "param2" argument in onCreate;
     * initViewData parses it.
     */
    private String position;
    /**
     * Parsed form of position; the value 4 selects Contacts.PersonalWeb.
     */
    private int main_position;
    /**
     * First address loaded, and the one checked by the domain rule before "_jh" is first attached.
     */
    private String url;
    private AgentWeb agentWeb;
    /**
     * Kept in a field so shouldOverrideUrlLoading can re-attach the same bridge instance after
     * each navigation.
     */
    private AndroidInterfaceWeb mWebInterface;
    private String jsonBase64s;
    private String mimeType;
    private InputStream is;
    /**
     * Request id from the latest AppPay or Oauth2 call; each call overwrites the previous value.
     */
    private String request_ids;
    /**
     * Static, so the type from the latest Oauth2 call is shared by every instance of this class.
     */
    private static String jsonBase64Str;
    private  static String jsonBase64address;

    @SuppressLint("ValidFragment")
    public PersonalFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initView(View view) {
        // Subscribes this fragment so the @Subscribe method Event receives posted MessageEvents.
        EventBusUtil.register(this);
        initViewData(position);

    }
    private void initViewData(String position) {
        // Integer.valueOf throws NumberFormatException on null or non-numeric input, so "param2"
        // must hold an integer such as "4".
        main_position = Integer.valueOf(position);
        switch (main_position) {

            case 4:
                url = Contacts.PersonalWeb;
                break;
            default:
                break;
        }

        // Fills the bound layout with a full-size web view and starts loading url.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLayoutWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0,0)
                .setWebViewClient(webViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);
        // Puts a plain WebChromeClient on the WebView that AgentWeb has just built.
        agentWeb.getWebCreator().getWebView().setWebChromeClient(new WebChromeClient());

        if (agentWeb != null) {
            // Page script reaches these handlers through "_jh"; here AppPay and Oauth2 only store
            // their arguments in fields.
            mWebInterface = new AndroidInterfaceWeb(agentWeb, getContext(), MyActivityManager.getInstance(), new AndroidInterfaceWeb.WebJsInterfaceCallback() {

                @Override
                public void AppPay(String request_id) {
                    request_ids = request_id;
                }

                @Override
                public void Oauth2(String request_id, String type) {
                    request_ids = request_id;
                    jsonBase64Str = type;
                }

                @Override
                public void SelectUserAddress(String request_id) {

                }


                @Override
                public void PopFindAlter(String json, final String request_id) {
                    // Shows a choice dialog built from json. Picking an item answers the page by
                    // calling hybrid.notify with the same request_id and the chosen value
                    // Base64-encoded. Cancel sends no reply.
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

                @Override
                public void NotifyLogin(String code) {

                }

                @Override
                public void SelectPicture(String request_id, int quality, int min, String scene, int max) {


                }

            });
            try {
                // The bridge is attached only when the check accepts url. If the check throws
                // URISyntaxException, the page runs without "_jh".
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
     * Calls the named script function in the current page, passing params as string arguments. It
     * needs agentWeb, which initViewData builds during initView.
     */
    public void quickCallJs(String method, String[] params) {
        agentWeb.getJsAccessEntrace().quickCallJs(method, params);
    }


    @Override
    protected void initData() {

    }


    /**
     * Given to AgentWeb at build time. It keeps navigation inside this view, re-checks the bridge
     * for each URL and can answer resource requests from bundled assets.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded into this same web view, and the "_jh" bridge stays only
            // while the new URL passes the domain check. Returning true keeps the system from
            // handling it.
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
            // Contacts.status turns asset serving on or off. Returning null at any step lets the
            // WebView fetch the resource normally.
            if (!Contacts.status) {
                return null;
            }
            // Uses the last path segment as the file name; for example, "/h5/js/app.js" gives
            // "app.js". A path ending in "/" gives an empty name and is not intercepted.
            String filePath = request.getUrl().getPath();
            int lastIndex = filePath.lastIndexOf("/");
            if (lastIndex == -1) {
                return null;
            }
            String fileName = filePath.substring(lastIndex + 1);
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            // For example, "app.js" maps to application/x-javascript and to the asset path
            // Contacts.h5url + "js/app.js".
            String mimeType = getMimeType(fileName);
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }
            String path = getFilePathByMimeType(mimeType, fileName);
            // The asset is opened once here to test that it exists, then again below to serve it;
            // the WebView reads the second stream.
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
            // Picks the asset folder by type: js/, css/, img/ for the four image types, and the
            // h5url root for html. Each type getMimeType can return has a branch, so
            // shouldInterceptRequest never reaches the final null.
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
            // True only if the asset opens; any exception, such as a missing file or a null name,
            // leaves it false.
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
            // Matches by suffix in order; ".js" does not match ".json". Any other suffix returns
            // the empty string, which shouldInterceptRequest treats as not intercepted.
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
        Fragment fragment = new PersonalFragment();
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
        // it. Without arguments, position stays null.
        if (getArguments() != null) {
            position = getArguments().getString("param2");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }



    /**
     * Delivered on the main thread. Code 19 sends the same onRestart notice that onResume sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusUtil.MessageEvent event) {
        int code = event.getCode();
        if (code == 19) {
            onPageSelected();
        }
    }


    public void onPageSelected() {
        quickCallJs("hybrid.notify", new String[]{"onRestart"});
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
