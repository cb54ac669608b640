package cn.vellalix.ancient.util;

import android.app.Activity;
import android.content.Context;

import cn.vellalix.ancient.bean.ShareBean;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {
    /**
     * The application context of the last shareStart call's activity, so no closed activity is
     * kept. The listener's toasts use it, so it is null if shareOpen is called before any
     * shareStart.
     */
    private static Context appContext;

    //分享
    public static void shareStart(Activity activity, int type, ShareBean item){
        appContext = activity.getApplicationContext();
        ShareBean.ParamsBean.MetaBean bean = item.getParams().getMeta();
        // Only type 0 shares; any other type does nothing.
        if (type == 0){
            shareOpen(activity,bean.getLink(),bean.getTitle(),bean.getLogo(),bean.getDescription());
        }

    }

    public static void shareOpen(Context context,String link,String title,String logo,String description){
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setThumb(new UMImage(context, logo));
        web.setDescription(description);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE)
                .setCallback(shareListener).open();
    }

    /**
     * One static listener serves every share. Its messages show on the stored context, not on the
     * one passed to shareOpen.
     */
    public static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
            //分享开始的回调

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showShortToast(appContext, "分享成功");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showShortToast(appContext, t.getMessage());

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showShortToast(appContext, "分享取消");

        }
    };
}
