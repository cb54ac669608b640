/*
 * Shows a message screen that embeds the message fragment and, above it, a row of up to three
 * round avatars for recent conversations with non-friends, or a "no messages" label when there are
 * none. Login sync completion, recent-contact updates, friend-list changes and EventBus code 1 all
 * lead to getData. getData waits 250 ms, asks the NIM SDK for recent contacts, keeps the
 * non-friends in the shared listHead and passes that list to notifyImageHead. notifyImageHead
 * removes duplicate contacts and loads the avatars with Glide. initView registers the SDK
 * observers and onDestroy removes them, while onResume and logout events hide the avatar row.
 */
package cn.vellalix.ancient.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.YunXin.Activity.NearbyMsActivity;
import cn.vellalix.ancient.YunXin.YxFragmentHelper;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.v2.CustomDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.business.preference.LocationProvider;
import com.netease.nim.uikit.business.recent.holder.RecentViewHolder;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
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
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view fields are bound in initView, and every SDK observer passed there with true is passed
 * again with false in onDestroy, using the same field instance.
 */
public class SendMessageActivity extends AppCompatActivity {
    private RelativeLayout rl_im_header;
    private LinearLayout llyt_nearby;
    private ImageView img1_head;
    private ImageView img2_head;
    private ImageView img3_head;
    private TextView rlyt_no_news;
    private RelativeLayout rlyt_imghead;
    /**
     * Assigned by showPermissionsDialog and read inside the dialog's own click handler to dismiss
     * it, so it stays null until that method has run.
     */
    private CustomDialog customDialog;
    private TextView nearby_msg;
    /**
     * Built in initView rather than at declaration, so it is null before initView runs; onDestroy
     * hands this same instance back to the SDK with false.
     */
    private Observer<LoginSyncStatus> loginSyncObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_send_message);
        // Registration lets onEventBusCome and onStickyEventBusCome receive MessageEvent posts,
        // and a sticky event that was already posted is delivered at this point; onDestroy
        // unregisters through EventBus.getDefault().
        EventBusUtil.register(this);//消息通知页面的EventBus
        // With translucent system bars the content draws under the status bar, which is why
        // initView pushes the header down by the status-bar height.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Must follow setContentView, because every findViewById in initView depends on the
        // inflated layout.
        initView();
    }

    /**
     * Binds the views, offsets the header, wires the click handlers, registers the sync,
     * recent-contact and friend observers, and finally places the message fragment in its
     * container.
     */
    private void initView() {
        rl_im_header = findViewById(R.id.rl_im_header);
        llyt_nearby = findViewById(R.id.llyt_nearby);
        img1_head = findViewById(R.id.img1_head);
        img2_head = findViewById(R.id.img2_head);
        img3_head = findViewById(R.id.img3_head);
        rlyt_imghead = findViewById(R.id.rlyt_imghead);
        rlyt_no_news = findViewById(R.id.rlyt_no_news);//暂无消息
        nearby_msg = findViewById(R.id.nearby_msg);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();//状态栏字体颜色修改

        //为rl_im_header动态添加上边距
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_im_header.getLayoutParams();
        // For example, a 72 px status bar gives a 72 px top margin, so the header starts just
        // below the translucent bar instead of under it.
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        rl_im_header.setLayoutParams(layoutParams);

        llyt_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SendMessageActivity.this, NearbyMsActivity.class);
                startActivity(intent);
            }
        });
        // This true registration is paired with the false call in onDestroy.
        LoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(true); // 注册数据同步状态监听
        // Only SYNC_COMPLETED triggers a refresh; BEGIN_SYNC and NO_BEGIN just log, so the avatars
        // are not queried while the SDK is still syncing.
        loginSyncObserver = new Observer<LoginSyncStatus>() {
            @Override
            public void onEvent(LoginSyncStatus status) {
                if (status == LoginSyncStatus.BEGIN_SYNC)//SDK正在同步
                {
                    Log.i("EventBUs登录测试", "开始同步/正在同步IM");
                } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
                    Log.i("EventBUs登录测试", "同步完成IM");
                    getData();
                } else if (status == LoginSyncStatus.NO_BEGIN) {
                    Log.i("EventBUs登录测试", "未同步IM");
                }
            }
        };
        // The second argument true registers the observer; onDestroy repeats the call with false.
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, true);
        // New messages and friend changes refresh the avatars too; onDestroy removes both.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, true);
        // The fragment goes into the im_message_fragmentq container inside this activity's layout.
        YxFragmentHelper.addMessageFragment(SendMessageActivity.this, R.id.im_message_fragmentq);
        View backView = findViewById(R.id.rl_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 查询最近会话，把非好友会话显示为头像，可选延迟执行
     */
    private void requestNoFriend(boolean delay) {
        // The list is emptied at once, but it is refilled only when the query callback arrives,
        // after 0 ms when delay is false and 250 ms when it is true.
        listHead.clear();
        // 查询最近会话
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(MsgService.class).queryRecentContacts()
                        .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                            @Override
                            public void onResult(int code, List<RecentContact> recentContacts, Throwable throwable) {
                                // recentContacts即为最近联系人列表（最近会话列表）
                                //非好友账号显示头像
                                if ((code == ResponseCode.RES_SUCCESS) && (recentContacts != null)) {
                                    for (int i = 0; i < recentContacts.size(); i++) {
                                        // Friends are skipped, so, for example, recent contacts [A
                                        // (friend), B, C] leave listHead as [B, C].
                                        if (NIMClient.getService(FriendService.class).isMyFriend(recentContacts.get(i).getContactId())) {
                                        } else { //不是好友就加入头像列表
                                            listHead.add(recentContacts.get(i));
                                        }
                                    }
                                    //无数据的时候显示暂无消息
                                    notifyImageHead(listHead);
                                }
                            }
                        });
            }
        }, (!delay ? 0 : 250));
    }

    /**
     * Deduplicates by contact id, then picks a layout by count. The size blocks are not exclusive:
     * with three or more contacts the size >= 2 block runs first and the size >= 3 block then
     * reloads img3 and img2 and shows img1. One contact fills img3, two fill img3 and img2, and
     * three or more fill all three. Contacts past the third are ignored.
     */
    private void notifyImageHead(ArrayList<RecentContact> listHead) {
        ArrayList<RecentContact> noSameList = removeDuplicteUsers(listHead);
        if (noSameList != null && !noSameList.isEmpty() && noSameList.size() > 0) {
            rlyt_no_news.setVisibility(View.GONE);
            // onResume hides the avatars only when "emptyNearby" is "Yes", and this method only
            // writes "No".
            SharedPreferences sp_notiImgH = this.getSharedPreferences("notiImgH", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_notiImgH.edit();
            editor.putString("emptyNearby", "No");//有附近消息
            editor.commit();

            // A single contact is shown in img3, not img1, and the other two views are hidden.
            if (noSameList.size() == 1) {//有1条消息就展示一个头像
                rlyt_imghead.setVisibility(View.VISIBLE);
                img3_head.setVisibility(View.VISIBLE);
                img2_head.setVisibility(View.GONE);
                img1_head.setVisibility(View.GONE);
                // When the provider returns null, img3 is still made visible but no load is
                // started, so it keeps whatever image it last showed.
                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(noSameList.get(0).getContactId());
                if (userInfo != null) {
                    try {
                        String headIconUrl = userInfo.getAvatar();
                        Log.i("测试头像", headIconUrl + "=====");
                        //不是好友时加载头像
                        if (!NIMClient.getService(FriendService.class).isMyFriend(noSameList.get(0).getContactId())) {
                            RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(img3_head.getContext(), 180));
                            options.placeholder(R.mipmap.icon_head_default)//图片加载出来前，显示的图片
                                    .fallback(R.mipmap.icon_head_default) //url为空的时候,显示的图片
                                    .error(R.mipmap.ic_occupation_square);//图片加载失败后，显示的图片
                            Glide.with(img3_head.getContext()).load(headIconUrl).apply(options).into(img3_head);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (noSameList.size() >= 2) {//有两个以上-展示两个头像
                rlyt_imghead.setVisibility(View.VISIBLE);
                img3_head.setVisibility(View.VISIBLE);
                img2_head.setVisibility(View.VISIBLE);
                img1_head.setVisibility(View.GONE);
                UserInfo userInfo1 = NimUIKit.getUserInfoProvider().getUserInfo(noSameList.get(0).getContactId());
                UserInfo userInfo2 = NimUIKit.getUserInfoProvider().getUserInfo(noSameList.get(1).getContactId());
                try {
                    // This branch checks friendship by the user info's account, while the single
                    // and three-contact branches pass the contact id.
                    if (userInfo1 != null && !NIMClient.getService(FriendService.class).isMyFriend(userInfo1.getAccount())) {
                        RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(img3_head.getContext(), 180));
                        options.placeholder(R.mipmap.icon_head_default)//图片加载出来前，显示的图片
                                .fallback(R.mipmap.icon_head_default) //url为空的时候,显示的图片
                                .error(R.mipmap.ic_occupation_square);//图片加载失败后，显示的图片
                        Glide.with(img3_head.getContext()).load(userInfo1.getAvatar()).apply(options).into(img3_head);
                    }
                    if (userInfo2 != null) {
                        if (!NIMClient.getService(FriendService.class).isMyFriend(userInfo2.getAccount())) {
                            RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(img2_head.getContext(), 180));
                            options.placeholder(R.mipmap.icon_head_default)//图片加载出来前，显示的图片
                                    .fallback(R.mipmap.icon_head_default) //url为空的时候,显示的图片
                                    .error(R.mipmap.ic_occupation_square);//图片加载失败后，显示的图片
                            Glide.with(img2_head.getContext()).load(userInfo2.getAvatar()).apply(options).into(img2_head);
                        }
                        // When both avatar URLs are equal, img2 is hidden so the same picture is
                        // not shown twice. Any exception in this block, such as from a null avatar
                        // URL, is caught silently and the remaining views stay as they were.
                        if (userInfo1.getAvatar().equals(userInfo2.getAvatar())) {
                            img2_head.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Because this runs after the size >= 2 block, it makes img2 visible again, so the
            // equal-avatar hiding above does not last when there are three or more contacts.
            if (noSameList.size() >= 3) {//有3个以上-展示三个头像
                rlyt_imghead.setVisibility(View.VISIBLE);
                img1_head.setVisibility(View.VISIBLE);
                img2_head.setVisibility(View.VISIBLE);
                img3_head.setVisibility(View.VISIBLE);
                UserInfo userInfo1 = NimUIKit.getUserInfoProvider().getUserInfo(noSameList.get(0).getContactId());
                UserInfo userInfo2 = NimUIKit.getUserInfoProvider().getUserInfo(noSameList.get(1).getContactId());
                UserInfo userInfo3 = NimUIKit.getUserInfoProvider().getUserInfo(noSameList.get(2).getContactId());
                try {
                    if (userInfo1 != null && !NIMClient.getService(FriendService.class).isMyFriend(noSameList.get(0).getContactId())) {
                        RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(img3_head.getContext(), 180));
                        options.placeholder(R.mipmap.icon_head_default)//图片加载出来前，显示的图片
                                .fallback(R.mipmap.icon_head_default) //url为空的时候,显示的图片
                                .error(R.mipmap.ic_occupation_square);//图片加载失败后，显示的图片
                        Glide.with(img3_head.getContext()).load(userInfo1.getAvatar()).apply(options).into(img3_head);
                    }
                    if (userInfo2 != null && !NIMClient.getService(FriendService.class).isMyFriend(noSameList.get(1).getContactId())) {
                        RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(img2_head.getContext(), 180));
                        options.placeholder(R.mipmap.icon_head_default)//图片加载出来前，显示的图片
                                .fallback(R.mipmap.icon_head_default) //url为空的时候,显示的图片
                                .error(R.mipmap.ic_occupation_square);//图片加载失败后，显示的图片
                        Glide.with(img2_head.getContext()).load(userInfo2.getAvatar()).apply(options).into(img2_head);
                    }
                    // The third contact goes into img1, so contacts 0, 1 and 2 appear in img3,
                    // img2 and img1 respectively.
                    if (userInfo3 != null && !NIMClient.getService(FriendService.class).isMyFriend(noSameList.get(2).getContactId())) {
                        RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(img1_head.getContext(), 180));
                        options.placeholder(R.mipmap.icon_head_default)//图片加载出来前，显示的图片
                                .fallback(R.mipmap.icon_head_default) //url为空的时候,显示的图片
                                .error(R.mipmap.ic_occupation_square);//图片加载失败后，显示的图片
                        Glide.with(img1_head.getContext()).load(userInfo3.getAvatar()).apply(options).into(img1_head);
                    }
                } catch (Exception exception) {
                }
            }
        } else {//无数据的时候显示暂无消息
            // An empty list, for example when every recent contact is a friend, shows the label
            // and hides the row and all three images.
            rlyt_no_news.setVisibility(View.VISIBLE);
            rlyt_imghead.setVisibility(View.GONE);
            img1_head.setVisibility(View.GONE);
            img2_head.setVisibility(View.GONE);
            img3_head.setVisibility(View.GONE);
        }
    }

    /**
     * 延迟查询最近会话，把非好友会话显示为头像
     */
    private void getData() {
        // Does the same as requestNoFriend(true), always waiting 250 ms, and also logs the count
        // of non-friend contacts found.
        listHead.clear();
        // 查询最近会话
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(MsgService.class).queryRecentContacts()
                        .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                            @Override
                            public void onResult(int code, List<RecentContact> recentContacts, Throwable throwable) {
                                // recentContacts即为最近联系人列表（最近会话列表）
                                //非好友账号显示头像
                                if ((code == ResponseCode.RES_SUCCESS) && (recentContacts != null)) {
                                    for (int i = 0; i < recentContacts.size(); i++) {
                                        if (NIMClient.getService(FriendService.class).isMyFriend(recentContacts.get(i).getContactId())) {
                                        } else { //不是好友就加入头像列表
                                            listHead.add(recentContacts.get(i));
                                        }
                                    }
                                    Log.i("消息页面判断是否登陆成功", listHead.size() + "=====Size");
                                    //无数据的时候显示暂无消息
                                    notifyImageHead(listHead);
                                }
                            }
                        });
            }
        }, 250);
    }

    /**
     * Shared by getData, requestNoFriend and messageObserver. When it has fewer than two entries,
     * removeDuplicteUsers returns it unchanged, so notifyImageHead may work on this very object.
     */
    private ArrayList<RecentContact> listHead = new ArrayList<>();
    /**
     * Whether a contact is a friend decides if it gets an avatar, so any real addition, update or
     * deletion triggers a full refresh through getData.
     */
    private Observer<FriendChangedNotify> friendChangedNotifyObserver = new Observer<FriendChangedNotify>() {
        @Override
        public void onEvent(FriendChangedNotify friendChangedNotify) {
            // 新增或更新的好友
            List<Friend> addedFriends = friendChangedNotify.getAddedOrUpdatedFriends();
            // 删除好友的账号
            List<String> deletedFriends = friendChangedNotify.getDeletedFriends();
            // A notification with both lists null or empty returns early without querying.
            if ((deletedFriends == null || deletedFriends.isEmpty()) && (addedFriends == null || addedFriends.isEmpty())) {
                return;
            }
            getData();
        }
    };


    /**
     * 定位
     */
    private void locatinGps() {
        // Requests fine and coarse location plus audio recording. When they are granted, it reads
        // the current location and stores its latitude and longitude through
        // RecentViewHolder.setLatAndLon; a denial does nothing.
        PermissionsUtil.requestPermission(SendMessageActivity.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        //授权成功后获取定位
                        LocationProvider locationProvider = new LocationProvider(SendMessageActivity.this);
                        if (locationProvider != null) {
                            try {
                                // getLocation is called twice, once per coordinate. If it returns
                                // null or throws, the exception is swallowed and no coordinates
                                // are stored.
                                RecentViewHolder.setLatAndLon(locationProvider.getLocation().getLatitude(), locationProvider.getLocation().getLongitude());
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Shows the item_coustom_gps dialog. Its "set" button opens this app's settings page, and its
     * cancel button closes the whole activity, not just the dialog.
     */
    public void showPermissionsDialog() {
        customDialog = CustomDialog.show(SendMessageActivity.this, R.layout.item_coustom_gps, new CustomDialog.BindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView tv_set = v.findViewById(R.id.tv_set);
                TextView tv_cancel = v.findViewById(R.id.tv_cancel);

                tv_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the settings screen is launched, so it is
                        // gone when the user comes back.
                        customDialog.doDismiss();
                        //跳转到应用详情设置页
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // API 9 and later use the standard app-details action with a package: URI;
                        // API 8 and earlier fall back to the legacy settings component with the
                        // package name as an extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        // Request code 1009 tags this launch for any result callback.
                        startActivityForResult(intent, 1009);
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        // A missing key reads as the empty default, and any value other than "Yes" leaves the
        // views as they are and only logs.
        super.onResume();
        try {
            SharedPreferences sp_notiImgH = this.getSharedPreferences("notiImgH", MODE_PRIVATE);
            String emptyNearby = sp_notiImgH.getString("emptyNearby", "");
            if ("Yes".equals(emptyNearby)) {
                Log.i("测试头像展示问题", "=============1===" + emptyNearby);
                rlyt_imghead.setVisibility(View.GONE);
                rlyt_no_news.setVisibility(View.VISIBLE);
            } else {
                Log.i("测试头像展示问题", "=============1===" + emptyNearby);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Runs on the main thread, so receiveEvent may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(EventBusUtil.MessageEvent messageEvent) {
        if (messageEvent != null) {
            receiveEvent(messageEvent);
        }
    }

    /**
     * 在主线程接收粘性事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEventBusCome(EventBusUtil.MessageEvent messageEvent) {
        // Sticky events reach this method on registration as well as when posted, but
        // receiveStickyEvent currently ignores them.
        if (messageEvent != null) {
            receiveStickyEvent(messageEvent);
        }
    }

    /**
     * Code 1 (login) refreshes the avatars and code 15 (logout) hides them; each then posts a
     * plain String event, which only subscribers taking String receive, not this class's
     * MessageEvent handlers.
     */
    protected void receiveEvent(EventBusUtil.MessageEvent event) {
        switch (event.getCode()) {
            case 1:
                //登录成功
                getData();
                EventBus.getDefault().post("登录成功");
                break;
            case 15:
                //退出登录
                rlyt_imghead.setVisibility(View.GONE);
                rlyt_no_news.setVisibility(View.VISIBLE);
                EventBus.getDefault().post("退出登录");
                break;
            default:
                break;
        }
    }

    protected void receiveStickyEvent(EventBusUtil.MessageEvent event) {

    }

    @Override
    public void onDestroy() {
        // The teardown mirrors initView: EventBus, friend-change, login-sync and recent-contact
        // observers are all released here.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedNotifyObserver, false);//取消好友变化监听
        LoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(false);// 取消注册数据同步状态监听
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
    }

    /**
     * 按联系人账号去除重复会话
     */
    public static ArrayList<RecentContact> removeDuplicteUsers(List<RecentContact> list) {
        // With zero or one element, the input is returned cast to ArrayList, so callers must pass
        // an ArrayList; listHead is one. The TreeSet keeps the first contact seen for each id and
        // sorts ascending by contact id, so [b, a, b] becomes [a, b]. The displayed avatars
        // therefore follow contact-id order, not recency.
        if (list.size() >= 2) {
            Set<RecentContact> set = new TreeSet<>(new Comparator<RecentContact>() {
                @Override
                public int compare(RecentContact o1, RecentContact o2) {
                    // A null contact id would throw from compareTo.
                    return o1.getContactId().compareTo(o2.getContactId());
                }
            });
            set.addAll(list);
            return new ArrayList<>(set);
        } else {
            return (ArrayList<RecentContact>) list;
        }
    }

    /**
     * 用户状态变化
     */
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code.wontAutoLogin()) {
                //被踢出、账号非法、账号失效、账号在其它端登录
            } else {
                if (code == StatusCode.NET_BROKEN) {//无网络
                } else if (code == StatusCode.UNLOGIN) {//未登录
                    rlyt_no_news.setVisibility(View.VISIBLE);
                    //暂无消息不显示头像
                    rlyt_imghead.setVisibility(View.GONE);
                    img1_head.setVisibility(View.GONE);
                    img2_head.setVisibility(View.GONE);
                    img3_head.setVisibility(View.GONE);
                } else if (code == StatusCode.CONNECTING) {//连接中
                } else if (code == StatusCode.LOGINING) {//登录中
                } else if (code == StatusCode.LOGINED) {//已登录
                }
            }
        }
    };
    //消息监听
    Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            // When DropManager reports the list as not touchable, the update is dropped and no
            // refresh happens.
            boolean touchable = DropManager.getInstance().isTouchable();
            if (touchable) {
                for (RecentContact recentContact : recentContacts) {
                    //非好友账号显示头像
                    if (NIMClient.getService(FriendService.class).isMyFriend(recentContact.getContactId())) {
                    } else { //不是好友就加入头像列表
                        // The contacts added here last only briefly, because getData clears
                        // listHead at once and refills it from a new query 250 ms later.
                        listHead.add(recentContact);
                    }
                }
                getData();
            }
        }
    };
}
