/*
 * Shows the messaging tab: it embeds a conversation list fragment and, in a header above it, shows
 * round avatars for up to three recent conversations with users who are not friends, or a no-news
 * view when there are none. Each refresh clears the shared listHead field, waits, queries recent
 * contacts from the IM SDK, and keeps only non-friends. It then hands the list to notifyImageHead,
 * which removes duplicates and fills the image views. Refreshes start when the activity is
 * created, on resume, on friend or recent-contact changes, and on a login event. Observers and the
 * EventBus registration set up in onActivityCreated are removed in onDestroy; the recent-contact
 * observer is added in onResume and removed in onStop.
 */
package cn.vellalix.ancient.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.YunXin.Activity.NearbyMsActivity;
import cn.vellalix.ancient.YunXin.DemoCache;
import cn.vellalix.ancient.YunXin.YxFragmentHelper;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.GlideRoundTransform;
import cn.vellalix.ancient.util.PreferencesUtil;
import cn.vellalix.ancient.util.UIHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.business.preference.LocationProvider;
import com.netease.nim.uikit.business.recent.holder.RecentViewHolder;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import net.DialogCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMFragment extends TFragment{

    private View inflate;

    private RelativeLayout rl_im_header ;

    private LinearLayout ll_nearby ;

    //自定义头像展示，最多三张
    private ArrayList<RecentContact> listHead = new ArrayList<>();
    /**
     * The three avatar slots fill in reverse: img3_head shows the first contact, img2_head the
     * second and img1_head the third.
     */
    private ImageView img1_head ;
    private ImageView img2_head ;
    private ImageView img3_head ;
    private RelativeLayout rlyt_imghead ;

    /**
     * Hidden whenever at least one non-friend conversation is found, shown when the list is empty,
     * on UNLOGIN status or on event code 15.
     */
    private TextView rlyt_no_news ;

    /**
     * Preferences file "notiImgH"; its "emptyNearby" key is read in onResume, where "Yes" skips
     * the query, and notifyImageHead stores "No" in it.
     */
    SharedPreferences notiImgH;

    private long startClickTime = 0L;

    /**
     * Puts the argument into the fragment's arguments bundle under the key "ARGS".
     */
    public static Fragment newInstance(String arg) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", arg);
        Fragment fragment = new IMFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the view; it is kept in a
        // field so onActivityCreated can look up its children.
        inflate = inflater.inflate(R.layout.fragment_im , container, false);
        return inflate;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are bound here rather than in onCreateView, so the activity exists for
        // getActivity() calls in initView and locatinGps.
        super.onActivityCreated(savedInstanceState);
        initView(inflate);

        Log.i("测试头像刷新问题" , "onActivityCreated");
        //监听好友变动，进行头像实时更新
        requestNoFriend(true);
        // Registered with true here and removed with false in onDestroy; the same pairing holds
        // for the friend-change observer below.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, true);

        locatinGps();
        // Subscribes onEventBusCome and onStickyEventBusCome; a sticky MessageEvent posted earlier
        // is delivered right away.
        EventBusUtil.register(this);
    }

    private void initView (View inflate){

        rl_im_header = inflate.findViewById(R.id.rl_im_header);
        ll_nearby = inflate.findViewById(R.id.llyt_nearby);
        img1_head = inflate.findViewById(R.id.img1_head);
        img2_head = inflate.findViewById(R.id.img2_head);
        img3_head = inflate.findViewById(R.id.img3_head);
        rlyt_imghead = inflate.findViewById(R.id.rlyt_imghead);
        rlyt_no_news = inflate.findViewById(R.id.rlyt_no_news);

        //兼容水滴屏适配
        LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) rl_im_header.getLayoutParams();
        // The cast requires the header's parent to be a LinearLayout. The top margin becomes the
        // status bar height from ImmersionBar, so the header starts below the bar.
        linearParam.topMargin = ImmersionBar.getStatusBarHeight(getActivity());
        rl_im_header.setLayoutParams(linearParam);

        ll_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty saved token counts as logged in. Otherwise a dialog offers to cancel
                // or go to login; Confirm opens the login screen and Cancel does nothing.
                if (!TextUtils.isEmpty(PreferencesUtil.getToken(getActivity()))) {
                    startActivity(new Intent(getContext(), NearbyMsActivity.class));
                } else {
                    DialogHelper.showContextConnerDialog(getContext(), "登录提醒", "检测您还未登录系统，请先登录", "取消", "去登录", true, new DialogCallBack() {
                        @Override
                        public void Confirm() {
                            UIHelper.showLoginActivity(getContext());
                        }

                        @Override
                        public void Cancel() {

                        }
                    });
                }
            }
        });

        // Places the conversation list fragment inside the im_message_fragment container.
        YxFragmentHelper.addMessageFragment(getActivity() , R.id.im_message_fragment);

    }



    //延迟查询最近会话，筛选出非好友的会话
    private void requestNoFriend(final boolean delay) {

        // The list is cleared at call time, not in the callback, so the callback appends to an
        // empty list unless another refresh started within the delay.
        listHead.clear();
        // The Handler uses the current thread's looper; with delay true the query starts after 250
        // ms, otherwise on the next loop pass.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {

                        // On failure or a null list, the header views are left as they were.
                        if (code == ResponseCode.RES_SUCCESS && recents != null) {

                            boolean isMyFriend = false;

                            // Each contact is checked against the friend list, and non-friends are
                            // appended in the order the query returned them.
                            for (int i = 0; i < recents.size(); i++) {

                                isMyFriend = NIMClient.getService(FriendService.class).isMyFriend(recents.get(i).getContactId());
                                if (!isMyFriend)
                                    listHead.add(recents.get(i));
                            }


                            for (int i = 0; i < listHead.size(); i++) {

                                Log.i("测试头像刷新问题" , listHead.get(i).getContactId());
                            }

                            // This runs on the SDK callback; the refresh ends by updating the
                            // header views.
                            notifyImageHead(listHead);
                        }
                    }
                });
            }
        }, delay ? 250L : 0L);
    }

    /**
     * The blocks below add up rather than exclude each other. Take four contacts a, b, c, d: the
     * two-or-more block loads a into img3 and b into img2, then the three-or-more block loads a,
     * b, c into img3, img2, img1; d is never shown.
     */
    private void notifyImageHead(ArrayList<RecentContact> listHead) {

        // Duplicates are removed by contact id, and the result keeps the order of the list. For
        // example, contacts b, a, b become b, a.
        listHead = removeDuplicteUsers(listHead);

        if (listHead != null && !listHead.isEmpty()) {

            if (listHead.size() > 0) {
                rlyt_no_news.setVisibility(View.GONE);

                try {

                    // commit writes synchronously. Any exception, such as getActivity() returning
                    // null after detach, is only printed.
                    notiImgH = getActivity().getSharedPreferences("notiImgH" , Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = notiImgH.edit();
                    editor.putString("emptyNearby"  , "No");
                    editor.commit();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Exactly one contact: only the rightmost slot, img3_head, is visible.
            if (listHead.size() == 1) {

                rlyt_imghead.setVisibility(View.VISIBLE);
                img3_head.setVisibility(View.VISIBLE);
                img2_head.setVisibility(View.GONE);
                img1_head.setVisibility(View.GONE);

                // The UIKit provider returns null for users it has no info for; img3_head then
                // stays visible with whatever drawable it held before.
                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(listHead.get(0).getContactId());
                if (userInfo != null) {

                    try {
                        String imgUrl = userInfo.getAvatar();

                        // An avatar is loaded only if the contact is still not a friend at this
                        // moment.
                        boolean isMyFriend = NIMClient.getService(FriendService.class).isMyFriend(listHead.get(0).getContactId());
                        if (!isMyFriend) {

                            loadImg(imgUrl, img3_head);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // Two or more contacts: img1_head is hidden here, and the next block shows it again
            // when there are three or more.
            if (listHead.size() >= 2) {

                rlyt_imghead.setVisibility(View.VISIBLE);
                img3_head.setVisibility(View.VISIBLE);
                img2_head.setVisibility(View.VISIBLE);
                img1_head.setVisibility(View.GONE);

                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(listHead.get(0).getContactId());
                UserInfo userInfo2 = NimUIKit.getUserInfoProvider().getUserInfo(listHead.get(1).getContactId());

                try {
                    // Here friendship is checked by userInfo.getAccount(), while the one- and
                    // three-contact paths use the contact id.
                    if (userInfo != null && !NIMClient.getService(FriendService.class).isMyFriend(userInfo.getAccount())) {

                        loadImg(userInfo.getAvatar(), img3_head);
                    }
                    if (userInfo2 != null) {

                        if (!NIMClient.getService(FriendService.class).isMyFriend(userInfo2.getAccount())) {

                            loadImg(userInfo2.getAvatar(), img2_head);
                        }

                        // If the first two users have the same non-null avatar URL, img2_head is
                        // hidden so the picture is not shown twice. For example, if both avatars
                        // are "p.png", only img3_head remains.
                        if (userInfo != null && userInfo.getAvatar() != null && userInfo.getAvatar().equals(userInfo2.getAvatar())) {

                            img2_head.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }
            }

            // Three or more contacts: all three slots are made visible, which also shows img2_head
            // again after a same-avatar hide in the block above.
            if (listHead.size() >= 3) {

                rlyt_imghead.setVisibility(View.VISIBLE);
                img1_head.setVisibility(View.VISIBLE);
                img2_head.setVisibility(View.VISIBLE);
                img3_head.setVisibility(View.VISIBLE);
                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(listHead.get(0).getContactId());
                UserInfo userInfo2 = NimUIKit.getUserInfoProvider().getUserInfo(listHead.get(1).getContactId());
                UserInfo userInfo3 = NimUIKit.getUserInfoProvider().getUserInfo(listHead.get(2).getContactId());
                try {
                    if (userInfo != null && !NIMClient.getService(FriendService.class).isMyFriend(listHead.get(0).getContactId())) {

                        loadImg(userInfo.getAvatar(), img3_head);
                    }

                    if (userInfo2 != null && !NIMClient.getService(FriendService.class).isMyFriend(listHead.get(1).getContactId())) {

                        loadImg(userInfo2.getAvatar(), img2_head);
                    }
                    if (userInfo3 != null && !NIMClient.getService(FriendService.class).isMyFriend(listHead.get(2).getContactId())) {

                        loadImg(userInfo3.getAvatar(), img1_head);
                    }

                } catch (Exception e) {

                }
            }
        } else {

            // Empty or null list: show no-news and hide the avatar row and each slot.
            rlyt_no_news.setVisibility(View.VISIBLE);
            rlyt_imghead.setVisibility(View.GONE);

            img1_head.setVisibility(View.GONE);
            img2_head.setVisibility(View.GONE);
            img3_head.setVisibility(View.GONE);
        }
    }

    private void loadImg(String url, ImageView targetImg) {

        // GlideRoundTransform is given a radius of 180 to round the image. The placeholder shows
        // while loading and the fallback when the URL is null; a different drawable is used when
        // loading fails.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new GlideRoundTransform(targetImg.getContext(), 180));
        requestOptions.placeholder(R.mipmap.icon_head_default)
                .fallback(R.mipmap.icon_head_default)
                .error(R.mipmap.ic_occupation_square);
        Glide.with(targetImg.getContext())
                .load(url)
                .apply(requestOptions)
                .into(targetImg);
    }

    /**
     * Works like requestNoFriend(true) without the logging; it always waits 250 ms. It is called
     * on resume, on friend or recent-contact changes, and on login.
     */
    private void getData() {

        // If two calls land within 250 ms, both clear the list first and both callbacks then
        // append, so listHead can hold each contact twice. notifyImageHead removes those
        // duplicates by contact id.
        listHead.clear();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {

                        if (code == ResponseCode.RES_SUCCESS && recents != null) {

                            for (int i = 0; i < recents.size(); i++) {

                                boolean isMyFriend = NIMClient.getService(FriendService.class).isMyFriend(recents.get(i).getContactId());

                                if (!isMyFriend)
                                    listHead.add(recents.get(i));
                            }

                            notifyImageHead(listHead);

                        }
                    }
                });
            }
        }, 250L);
    }

    private void locatinGps() {

        // Asks for both fine and coarse location; nothing happens if they are denied.
        PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {

                LocationProvider locationProvider = new LocationProvider(getActivity());

                if (locationProvider != null) {

                    try {

                        // Passes the coordinates to RecentViewHolder's static setter. Any
                        // exception, for example a null location, is swallowed and the coordinates
                        // are not set.
                        RecentViewHolder.setLatAndLon(locationProvider.getLocation().getLatitude() , locationProvider.getLocation().getLongitude());
                    } catch (Exception e){

                    }
                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {

            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Any added, updated or deleted friend triggers a refresh, because friendship decides who
     * appears in the header. For example, deleting a friend who has a conversation makes that user
     * eligible for an avatar slot.
     */
    private Observer<FriendChangedNotify> friendChangedNotifyObserver = new Observer<FriendChangedNotify>() {

        @Override
        public void onEvent(FriendChangedNotify friendChangedNotify) {

            // 增加或更新的好友：friendChangedNotify.getAddedOrUpdatedFriends();
            // 删除的好友帐号：friendChangedNotify.getDeletedFriends();
            List<Friend> addedOrUpdatedFriend = friendChangedNotify.getAddedOrUpdatedFriends();
            List<String> deletedFriends = friendChangedNotify.getDeletedFriends();

            if ((deletedFriends != null && !deletedFriends.isEmpty()) || (addedOrUpdatedFriend != null && !addedOrUpdatedFriend.isEmpty()) ) {

                getData();
            }
        }
    };

    /**
     * Statuses for which wontAutoLogin() is true, and NET_BROKEN, are ignored. UNLOGIN logs out of
     * UIKit, clears DemoCache and shows the no-news state; other statuses change nothing.
     */
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {

            if (code.wontAutoLogin() || code == StatusCode.NET_BROKEN) {
                return;
            }

            if (code == StatusCode.UNLOGIN) {
                // 清理缓存并显示无消息状态
                NimUIKit.logout();
                DemoCache.clear();

                rlyt_no_news.setVisibility(View.VISIBLE);
                rlyt_imghead.setVisibility(View.GONE);

                img1_head.setVisibility(View.GONE);
                img2_head.setVisibility(View.GONE);
                img3_head.setVisibility(View.GONE);
            }
        }
    };

    protected void receiveStickyEvent(EventBusUtil.MessageEvent event) {

    }

    /**
     * Delivered on the main thread because receiveEvent touches views; null events are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(EventBusUtil.MessageEvent event) {
        if (event != null) {
            receiveEvent(event);
        }
    }

    /**
     * sticky = true also delivers the last sticky MessageEvent posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEventBusCome(EventBusUtil.MessageEvent event) {

        if (event != null) {
            receiveStickyEvent(event);
        }
    }

    protected void receiveEvent(EventBusUtil.MessageEvent event) {

        // Code 1 refreshes the avatars and code 15 shows no-news; other codes are ignored. Each
        // case reposts a String event, and this class does not subscribe to String events.
        switch (event.getCode()) {

            case 1://登录成功

                getData();
                EventBus.getDefault().post("登录成功");
                break;

            case 15: //退出登录

                // Hiding the container hides all three slots, so their own visibility is not
                // changed here.
                rlyt_no_news.setVisibility(View.VISIBLE);
                rlyt_imghead.setVisibility(View.GONE);

                EventBus.getDefault().post("退出登录");
                break;

        }
    }

    /**
     * Inputs with fewer than two items are returned as the same object through a cast, so the
     * argument must then be an ArrayList. A contact with a null id throws a NullPointerException
     * in the comparator.
     */
    public static ArrayList<RecentContact> removeDuplicteUsers(List<RecentContact> olderUsers) {

        if (olderUsers.size() < 2)
            return (ArrayList<RecentContact>) olderUsers;

        TreeSet<RecentContact> set = new TreeSet<>(new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact o1, RecentContact o2) {
                return o1.getContactId().compareTo(o2.getContactId());
            }
        });

        ArrayList<RecentContact> newUsers = new ArrayList<>();
        for (RecentContact user : olderUsers) {
            // TreeSet.add returns false when the comparator finds an equal contact id, so only the
            // first occurrence is kept.
            if (set.add(user)) {
                newUsers.add(user);
            }
        }
        return newUsers;
    }

    /**
     * Added in onResume and removed in onStop, so changes are handled only while the fragment is
     * started.
     */
    Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {

            // 最近会话变化
            if (!DropManager.getInstance().isTouchable()) {

                for (RecentContact msg : messages) {

                }

                return;
            } else {

                for (RecentContact msg : messages ) {

                    boolean isMyFriend = NIMClient.getService(FriendService.class).isMyFriend(msg.getContactId());
                    if (!isMyFriend) {

                        // Non-friend contacts from the change are passed back to the SDK through
                        // updateRecent.
                        NIMClient.getService(MsgService.class).updateRecent(msg);
                        listHead.add(msg);
                    }
                }

                // getData clears listHead and queries again after 250 ms, so the header is rebuilt
                // from a fresh query.
                getData();

            }
        }
    };

    @Override
    public void onResume() {

        super.onResume();

        Log.i("测试头像刷新问题" , "onResume");
        // Registered on each resume and removed in onStop, so it is never registered twice.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver , true );

        try {
            notiImgH = getActivity().getSharedPreferences("notiImgH" , Context.MODE_PRIVATE);
            // A missing key yields "", which falls through to getData like "No".
            String emptyNearby = notiImgH.getString("emptyNearby" , "");

            if ("Yes".equals(emptyNearby)) {
                rlyt_imghead.setVisibility(View.GONE);
                rlyt_no_news.setVisibility(View.VISIBLE);
            } else {

                Log.i("测试头像刷新问题" , "onResumeGetData");
                getData();
            }

        } catch (Exception e){

        }
    }

    @Override
    public void onStop() {

        super.onStop();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver , false );
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made through EventBusUtil in onActivityCreated.
        EventBus.getDefault().unregister(this);

        // Removes the two observers registered in onActivityCreated.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, false);
        LoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(false);
        super.onDestroy();
    }
}
