package cn.vellalix.ancient.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.UIHelper;

import com.just.agentweb.AgentWeb;
import com.lljjcoder.style.citylist.Toast.ToastUtils;

import net.DialogCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Ready-made confirm dialogs: the login reminder, address deletion and the web page's own dialog.
 */
public class DialogEditNotice {

    /**
     * Login reminder; "去登录" opens the login screen.
     */
    public static void showNoLoginDialog(final Context context) {
        DialogHelper.showContextConnerDialog(context, "登录提醒", "检测您还未登录系统，请先登录", "取消", "去登录", true, new DialogCallBack() {
            @Override
            public void Confirm() {
                UIHelper.showLoginActivity(context);
            }

            @Override
            public void Cancel() {
            }
        });
    }

    /**
     * Asks before deleting the address addr_id. Once the server accepts, address lists are told to
     * reload (event code 11) and the editing screen closes.
     */
    public static void showDelectAddressDialog(final Activity activity, final String addr_id) {
        DialogHelper.showContextConnerDialog(activity, "删除地址", "确定要删除该收货地址吗？", "取消", "删除", true, new DialogCallBack() {
            @Override
            public void Confirm() {
                Map<String, String> params = new HashMap<>();
                params.put("addr_id", addr_id);
                OkgoRequest.OkgoPostWay(activity, Contacts.addr_delete, params, new OkgoCallback() {
                    @Override
                    public void onSuccess(String jsonData, String msg) {
                        ToastUtils.showShortToast(activity, msg);
                        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(11));
                        activity.finish();
                    }
                }, 2);
            }

            @Override
            public void Cancel() {
            }
        });
    }

    /**
     * The web page's "mustLoginDlg". The page hears the answer as hybrid.notify(request_id,
     * Base64("confirm" or "cancel")); confirming "去登录" also opens the login screen. The bridge
     * calls this off the main thread, so the dialog is shown from the main thread.
     */
    public static void showCustomDialog(final Context context, final String request_id, final AgentWeb agent, final String title,
                                        final String message, final String cancel, final String confirm) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                DialogHelper.showContextConnerDialog(context, title, message, cancel, confirm, true, new DialogCallBack() {
                    @Override
                    public void Confirm() {
                        if ("去登录".equals(confirm)) {
                            UIHelper.showLoginActivity(context);
                        }
                        agent.getJsAccessEntrace().quickCallJs("hybrid.notify", request_id, Base64Utils.encodeToString("confirm"));
                    }

                    @Override
                    public void Cancel() {
                        agent.getJsAccessEntrace().quickCallJs("hybrid.notify", request_id, Base64Utils.encodeToString("cancel"));
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
