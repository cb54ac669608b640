/*
 * Drives the one-to-one chat screen in Robolectric, opened the way a web page opens it through the
 * bridge, and checks what LocalNim records as sent. Each test resets LocalNim, logs in through the
 * app and builds the chat with talk(). The tests then read views by their place in the layout and
 * compare them with the messages and recent contacts LocalNim holds. The helpers title() and
 * actions() find their views by child position under the content view, so reordering those
 * children breaks them. Accounts end in System.nanoTime(), which gives each test its own peer.
 */
package cn.vellalix.ancient.YunXin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.YunXin.extension.GoodsAttachment;
import cn.vellalix.ancient.activity.AMapActivity;
import cn.vellalix.ancient.activity.WebViewActivity;
import cn.vellalix.ancient.util.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImSessionTest {

    /**
     * Runs once before any test in the class; its return value is not kept because these tests
     * only read LocalNim and the views.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.server();
    }

    @Before
    public void loggedIn() {
        // Clears LocalNim, logs in through the app, then blocks until LocalNim reports an account,
        // so every chat built afterwards has a logged-in session.
        LocalNim.reset();
        TestSupport.loginThroughApp();
        TestSupport.waitFor(() -> LocalNim.account() != null);
    }

    @Test
    public void shopDetailTalkShowsTheGoodsBarThatSendsTheGoodsCard() {
        String seller = "g" + System.nanoTime();
        // The shopDetail scene carries the goods as a JSON string in extra; talk() quotes it once
        // more inside meta.
        P2PMessageActivity chat = talk(seller, "shopDetail",
                "{\"goods_name\":\"紫砂壶\",\"goods_id\":\"88\",\"imgurl\":\"\",\"price\":\"128.00\",\"sale_id\":\"5\"}");
        assertEquals("李掌柜", title(chat));
        // The goods bar has no id of its own here, so it is reached as the parent of its
        // thumbnail.
        View bar = (View) chat.findViewById(R.id.iv_goods_thumb).getParent();
        assertEquals("紫砂壶", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        // The price view prepends ￥ to the extra's price, turning "128.00" into "￥128.00".
        assertEquals("￥128.00", ((TextView) bar.findViewById(R.id.tv_price)).getText().toString());
        bar.findViewById(R.id.tv_send).performClick();
        // Sending hides the bar; the card is checked through LocalNim below rather than through
        // the chat list.
        assertEquals(View.GONE, bar.getVisibility());
        List<IMMessage> sent = LocalNim.messagesWith(seller);
        // The first message to the seller carries a GoodsAttachment whose fields are copied from
        // the extra JSON, for example goods_id "88" and sale_id "5".
        GoodsAttachment goods = (GoodsAttachment) sent.get(0).getAttachment();
        assertEquals("88", goods.getGoods_id());
        assertEquals("紫砂壶", goods.getGoods_name());
        assertEquals("128.00", goods.getPrice());
        assertEquals("5", goods.getSale_id());
        // After the send, the seller is the first recent contact returned by recents().
        assertEquals(seller, recents().get(0));
        // The bar's own click listener still runs after it is hidden, and here it finishes the
        // chat.
        bar.performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void defaultTalkOpensThePlainChatWithTheSessionActions() {
        String other = "d" + System.nanoTime();
        P2PMessageActivity chat = talk(other, "default", null);
        assertEquals("李掌柜", title(chat));
        // Without an extra, no goods bar is built, so tv_send cannot be found.
        assertEquals(null, chat.findViewById(R.id.tv_send));
        // camera: the device's camera app answers with a photo, sent as an image message
        ViewGroup actions = actions(chat);
        // The order matters: children 0, 1 and 2 are clicked below as camera, voice call and
        // location.
        assertEquals(Arrays.asList("拍照", "语音通话", "位置"), TestSupport.texts(actions, false));
        actions.getChildAt(0).performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result is simulated with a 4×4 bitmap under the "data" extra.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        // LocalNim shows an image message with "[图片]" as its content.
        assertEquals("[图片]", LocalNim.messagesWith(other).get(0).getContent());
        // voice call without a network
        Shadows.shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        actions.getChildAt(1).performClick();
        assertEquals(chat.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        // location: the map picker
        actions.getChildAt(2).performClick();
        // The location action starts AMapActivity; only the started intent is checked here.
        assertEquals(AMapActivity.class.getName(), Shadows.shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsAndWantedCardsShowInTheChatAndGoodsOpensItsPage() {
        String seller = "c" + System.nanoTime();
        // Custom messages are received before the chat opens: type 1 is a goods card and type 2 is
        // a wanted card, and they appear at list positions 0 and 1 in that order.
        LocalNim.receiveCustom(seller, "{\"type\":1,\"data\":{\"goods_id\":\"31\",\"goods_name\":\"铁观音\",\"imgurl\":\"\",\"price\":\"66\",\"sale_id\":\"9\"}}");
        LocalNim.receiveCustom(seller, "{\"type\":2,\"data\":{\"note\":\"求购老茶饼\",\"imgurl\":\"http://127.0.0.1:9/cake.jpg\",\"price\":\"300\"}}");
        P2PMessageActivity chat = talk(seller, "default", null);
        // Takes the first RecyclerView in the window and lays it out, so that getChildAt returns
        // rendered cards.
        RecyclerView list = TestSupport.laidOut((RecyclerView) TestSupport.find(chat.getWindow().getDecorView(), v -> v instanceof RecyclerView));
        View goods = list.getChildAt(0);
        assertEquals("铁观音", ((TextView) goods.findViewById(R.id.title)).getText().toString());
        assertEquals("￥66", ((TextView) goods.findViewById(R.id.tv_price)).getText().toString());
        View needs = list.getChildAt(1);
        assertEquals("求购老茶饼", ((TextView) needs.findViewById(R.id.title)).getText().toString());
        // The two card types format the price differently: "￥66" with no space, and "¥ 300" with a
        // space.
        assertEquals("¥ 300", ((TextView) needs.findViewById(R.id.tv_price)).getText().toString());
        // its picture is loaded (Glide keeps the request on the view)
        assertTrue(needs.findViewById(R.id.link_image).getTag() instanceof Request);
        // Only the goods card is clicked; it opens a web page.
        goods.performClick();
        Intent page = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page uri is Contacts.goods_details plus a data query built from the card: id from
        // goods_id "31", an empty no, and saleId from sale_id "9".
        assertEquals(Contacts.goods_details + "?data={\"id\":\"31\",\"no\":\"\",\"saleId\":\"9\"}", page.getStringExtra("uri"));
    }

    // A web page asks for a chat with account (bridge route user/im/talk); the chat screen it opens.
    private static P2PMessageActivity talk(String account, String scene, String extra) {
        // Builds the meta JSON by hand. With extra == null the "extra" key is left out; otherwise
        // the extra is quoted, so it arrives as a JSON string and not as a nested object.
        String meta = "{\"scene\":\"" + scene + "\",\"im_id\":\"" + account + "\",\"nick_name\":\"李掌柜\""
                + (extra == null ? "" : ",\"extra\":" + JSONObject.quote(extra)) + "}";
        Intent intent = TestSupport.startedByWebPage("{\"mode\":\"push\",\"uri\":\"native://user/im/talk\",\"full\":\"true\",\"meta\":"
                + JSONObject.quote(meta) + "}");
        // setup() runs the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
    }

    private static String title(Activity chat) {
        // The title is the first child of the first child of the content view's root.
        return ((TextView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static ViewGroup actions(Activity chat) {
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        // The action row is the last child of that same root.
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    private static List<String> recents() {
        List<String> ids = new ArrayList<>();
        // ids is filled inside the callback, so the list returned holds entries only if LocalNim
        // delivers the result before setCallback returns.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                result.forEach(contact -> ids.add(contact.getContactId()));
            }
        });
        return ids;
    }
}
