package cn.vellalix.ancient.YunXin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.vellalix.ancient.Interface.AndroidInterfaceWeb;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.YunXin.extension.GoodsAttachment;
import cn.vellalix.ancient.activity.AMapActivity;
import cn.vellalix.ancient.activity.WebViewActivity;
import cn.vellalix.ancient.login.SaveLoginData;
import cn.vellalix.ancient.util.Contacts;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImSessionTest {

    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    @Before
    public void loggedIn() {
        LocalNim.reset();
        String mobile = "136" + String.valueOf(System.nanoTime()).substring(5, 13);
        post("auth/sms", new FormBody.Builder().add("mobile", mobile).build());
        String reply = post("auth/login", new FormBody.Builder().add("mobile", mobile).add("code", server.smsCode(mobile)).build());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SaveLoginData.getInstance(screen).LoginData(screen, reply);
        TestSupport.waitFor(() -> LocalNim.account() != null);
    }

    private static String post(String path, FormBody body) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/" + path).post(body).build())
                    .execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void shopDetailTalkShowsTheGoodsBarThatSendsTheGoodsCard() {
        String seller = "g" + System.nanoTime();
        P2PMessageActivity chat = talk(seller, "shopDetail",
                "{\"goods_name\":\"紫砂壶\",\"goods_id\":\"88\",\"imgurl\":\"\",\"price\":\"128.00\",\"sale_id\":\"5\"}");
        assertEquals("李掌柜", title(chat));
        View bar = (View) chat.findViewById(R.id.iv_goods_thumb).getParent();
        assertEquals("紫砂壶", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("￥128.00", ((TextView) bar.findViewById(R.id.tv_price)).getText().toString());
        bar.findViewById(R.id.tv_send).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        List<IMMessage> sent = LocalNim.messagesWith(seller);
        GoodsAttachment goods = (GoodsAttachment) sent.get(0).getAttachment();
        assertEquals("88", goods.getGoods_id());
        assertEquals("紫砂壶", goods.getGoods_name());
        assertEquals("128.00", goods.getPrice());
        assertEquals("5", goods.getSale_id());
        assertEquals(seller, recents().get(0));
        bar.performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void defaultTalkOpensThePlainChatWithTheSessionActions() {
        String other = "d" + System.nanoTime();
        P2PMessageActivity chat = talk(other, "default", null);
        assertEquals("李掌柜", title(chat));
        assertEquals(null, chat.findViewById(R.id.tv_send));
        // camera: the device's camera app answers with a photo, sent as an image message
        ViewGroup actions = actions(chat);
        assertEquals("拍照\n语音通话\n位置\n", texts(actions));
        actions.getChildAt(0).performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        assertEquals("[图片]", LocalNim.messagesWith(other).get(0).getContent());
        // voice call without a network
        Shadows.shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        actions.getChildAt(1).performClick();
        assertEquals(chat.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        // location: the map picker
        actions.getChildAt(2).performClick();
        assertEquals(AMapActivity.class.getName(), Shadows.shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsAndWantedCardsShowInTheChatAndGoodsOpensItsPage() {
        String seller = "c" + System.nanoTime();
        LocalNim.receiveCustom(seller, "{\"type\":1,\"data\":{\"goods_id\":\"31\",\"goods_name\":\"铁观音\",\"imgurl\":\"\",\"price\":\"66\",\"sale_id\":\"9\"}}");
        LocalNim.receiveCustom(seller, "{\"type\":2,\"data\":{\"note\":\"求购老茶饼\",\"imgurl\":\"\",\"price\":\"300\"}}");
        P2PMessageActivity chat = talk(seller, "default", null);
        RecyclerView list = findList(chat.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View goods = list.getChildAt(0);
        assertEquals("铁观音", ((TextView) goods.findViewById(R.id.title)).getText().toString());
        assertEquals("￥66", ((TextView) goods.findViewById(R.id.tv_price)).getText().toString());
        View needs = list.getChildAt(1);
        assertEquals("求购老茶饼", ((TextView) needs.findViewById(R.id.title)).getText().toString());
        assertEquals("¥ 300", ((TextView) needs.findViewById(R.id.tv_price)).getText().toString());
        goods.performClick();
        Intent page = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Contacts.goods_details + "?data={\"id\":\"31\",\"no\":\"\",\"saleId\":\"9\"}", page.getStringExtra("uri"));
    }

    // A web page asks for a chat with account (bridge route user/im/talk); the chat screen it opens.
    private static P2PMessageActivity talk(String account, String scene, String extra) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("uri", Contacts.HomeWeb).putExtra("full", "true")).setup().get();
        WebView webView = web.mAgentWeb.getWebCreator().getWebView();
        AndroidInterfaceWeb bridge = (AndroidInterfaceWeb) Shadows.shadowOf(webView).getJavascriptInterface("_jh");
        String meta = "{\"scene\":\"" + scene + "\",\"im_id\":\"" + account + "\",\"nick_name\":\"李掌柜\""
                + (extra == null ? "" : ",\"extra\":" + JSONObject.quote(extra)) + "}";
        String request = "{\"RequestId\":\"1\",\"MethodName\":\"nativeActivity\",\"Params\":{\"mode\":\"push\","
                + "\"uri\":\"native://user/im/talk\",\"full\":\"true\",\"meta\":" + JSONObject.quote(meta) + "}}";
        bridge.api(Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        Intent intent = Shadows.shadowOf(web).getNextStartedActivity();
        return Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
    }

    private static String title(Activity chat) {
        return ((TextView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static ViewGroup actions(Activity chat) {
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> recents() {
        List<String> ids = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                result.forEach(contact -> ids.add(contact.getContactId()));
            }
        });
        return ids;
    }
}
