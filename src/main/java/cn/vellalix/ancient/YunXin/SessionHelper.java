/*
 * Registers the app's IM pieces once at start, then builds a session customization for each chat.
 * init links the custom attachment parser with the goods and needs view holders, sends location
 * requests to AMapActivity, and installs a default customization with no top view. startP2PSession
 * builds a fresh customization for the goods it is given, so only that chat shows the goods bar.
 * LocationAction depends on init, because it asks whichever provider was registered there.
 */
package cn.vellalix.ancient.YunXin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.vellalix.ancient.YunXin.extension.CustomAttachParser;
import cn.vellalix.ancient.YunXin.extension.GoodsAttachment;
import cn.vellalix.ancient.YunXin.extension.NeedsAttachment;
import cn.vellalix.ancient.YunXin.view.TopWindowView;
import cn.vellalix.ancient.YunXin.viewHolder.MsgViewHolderGoods;
import cn.vellalix.ancient.YunXin.viewHolder.MsgViewHolderNeeds;
import cn.vellalix.ancient.activity.AMapActivity;
import cn.vellalix.ancient.bean.GoodsChatBean;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.CameraAction;
import com.netease.nim.uikit.business.session.actions.VoicePhoneAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * Sets up the IM for this app and opens P2P chats with its session actions (camera, voice call,
 * location), optionally with a goods bar (TopWindowView) above the messages.
 */
public class SessionHelper {

    /** Called once by the Application: IM context, custom messages and their views, location picking, default actions. */
    public static void init(Context context) {
        // Set before the IM starts, so any code that reads DemoCache.getContext from here on has a
        // context.
        DemoCache.setContext(context);
        NimUIKit.init(context);
        // The parser must be registered so that received goods and needs messages turn back into
        // their attachment classes; the view holders then draw them by class.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerMsgItemViewHolder(GoodsAttachment.class, MsgViewHolderGoods.class);
        NimUIKit.registerMsgItemViewHolder(NeedsAttachment.class, MsgViewHolderNeeds.class);
        NimUIKit.setLocationProvider(new LocationProvider() {
            @Override
            public void requestLocation(Context context, Callback callback) {
                AMapActivity.start(context, callback);
            }
        });
        // With null goods, createTopView returns null, so chats opened without this helper show no
        // goods bar but still get the same three actions.
        NimUIKit.setCommonP2PSessionCustomization(customization(null));
    }

    public static void startP2PSession(Context context, String account, GoodsChatBean goodsChatBean) {
        startP2PSession(context, account, null, goodsChatBean);
    }

    public static void startP2PSession(Context context, String account, String nick, GoodsChatBean goodsChatBean) {
        NimUIKit.startP2PSession(context, account, nick, customization(goodsChatBean));
    }

    private static SessionCustomization customization(final GoodsChatBean goodsChatBean) {
        SessionCustomization customization = new SessionCustomization() {
            @Override
            public View createTopView(Activity activity, String account) {
                // The anonymous class captures goodsChatBean, so each customization keeps the
                // goods of the chat it was built for.
                return goodsChatBean == null ? null : TopWindowView.getView(activity, account, goodsChatBean);
            }
        };
        customization.actions.add(new CameraAction());
        customization.actions.add(new VoicePhoneAction());
        customization.actions.add(new LocationAction());
        return customization;
    }

    /** Picks a place through the registered location provider and sends it as a location message. */
    static class LocationAction extends BaseAction {

        LocationAction() {
            super(android.R.drawable.ic_menu_mylocation, 0);
        }

        @Override
        public CharSequence getTitle() {
            return "位置";
        }

        @Override
        public void onClick() {
            NimUIKit.getLocationProvider().requestLocation(getActivity(), new LocationProvider.Callback() {
                @Override
                public void onSuccess(double longitude, double latitude, String address) {
                    // The callback gives longitude first, but the builder takes latitude first, so
                    // the two are swapped in this call.
                    sendMessage(MessageBuilder.createLocationMessage(getAccount(), getSessionType(), latitude, longitude, address));
                }
            });
        }
    }
}
