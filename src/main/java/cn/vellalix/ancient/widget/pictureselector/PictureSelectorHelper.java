/*
 * Configures and launches the PictureSelector gallery or camera for an activity. Callers take a
 * fresh helper from getInstance and chain setters that fill its fields. They then call
 * showPopSelect to open the gallery directly, or showPop to show a bottom sheet offering album and
 * camera. The sheet dims the activity window while visible; its dismiss listener undoes the
 * dimming and clears the pop field, and every tap on the sheet ends in closePopupWindow. Results
 * come back through the activity's onActivityResult under PictureConfig.CHOOSE_REQUEST.
 */
package cn.vellalix.ancient.widget.pictureselector;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.CategorySelectBean;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectorHelper {

    /**
     * The sheet currently shown by showPop, or null when none is.
     */
    private PopupWindow pop;
    /**
     * Holds only the latest helper; getInstance replaces it on each call.
     */
    private static PictureSelectorHelper mInstance;

    private int maxSelectNum = 9;

    private int aspect_ratio_x = 1;
    private int aspect_ratio_y = 1;
    private boolean isCrop = false;
    private boolean isGallery = false;
    /**
     * showPop compares this with 2 to pick the camera row's label; any other value gives the other
     * text.
     */
    private int types = 1;

    private CategorySelectBean categoryBean;
    private int galleryMax = 0;

    /**
     * Builds a new helper on every call, so settings from an earlier chain never carry over.
     */
    public static PictureSelectorHelper getInstance() {
        mInstance = new PictureSelectorHelper();
        return mInstance;
    }

    /**
     * Setters return this so they can be chained before a show call.
     */
    public PictureSelectorHelper setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectorHelper setTypes(int types) {
        this.types = types;
        return this;
    }

    public PictureSelectorHelper setCropWay(boolean flag) {
        this.isCrop = flag;
        return this;
    }

    public PictureSelectorHelper setWithAspectRatio(int x, int y) {
        this.aspect_ratio_x = x;
        this.aspect_ratio_y = y;
        return this;
    }

    /**
     * Also switches to gallery mode, in which showPop hides the album and camera icons.
     */
    public PictureSelectorHelper setCategory(CategorySelectBean categoryBean, int galleryMax) {
        this.categoryBean = categoryBean;
        this.galleryMax = galleryMax;
        // Only the remaining slots are offered to the picker.
        this.maxSelectNum = galleryMax;
        this.isGallery = true;
        return this;
    }

    /**
     * Opens the gallery straight away with no pop-up. quality is the output quality (0 to 100),
     * minimumCompressSize is the size in KB below which images are not compressed, and mimeType is
     * the media type.
     */
    public void showPopSelect(Activity activity, int quality, int minimumCompressSize, int mimeType) {
        // A limit of one pick selects single mode, otherwise multiple: the default 9 gives
        // MULTIPLE, while setCategory(bean, 1) gives SINGLE.
        int mode = (maxSelectNum == 1) ? PictureConfig.SINGLE : PictureConfig.MULTIPLE;
        PictureSelector.create(activity)
                .openGallery(mimeType)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .selectionMode(mode)// 单选.PictureConfig.SINGLE  多选.PictureConfig.MULTIPLE
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .compress(true)// 是否压缩
                .cropCompressQuality(quality)//图片压缩后输出质量 0~ 100
                .minimumCompressSize(minimumCompressSize)// 小于kb的图片大小不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST); //结果回调onActivityResult code
    }

    public void showPop(final Activity activity, final int type) {
        View bottomView = View.inflate(activity, R.layout.layout_bottom_dialog, null);
        TextView dialogCancel = bottomView.findViewById(R.id.tv_cancel);
        RelativeLayout rl_album = bottomView.findViewById(R.id.rl_album);
        RelativeLayout rl_camera = bottomView.findViewById(R.id.rl_camera);

        ImageView album_icon = bottomView.findViewById(R.id.iv_album);
        ImageView camera_icon = bottomView.findViewById(R.id.iv_camera);
        TextView tv_camera = bottomView.findViewById(R.id.tv_camera);

        // Label of the camera row, chosen by the types field.
        String str = (types == 2) ? "拍摄" : "拍照";
        tv_camera.setText(str);

        album_icon.setVisibility(isGallery ? View.GONE : View.VISIBLE);
        camera_icon.setVisibility(isGallery ? View.GONE : View.VISIBLE);

        // Full width, with height fitted to the inflated layout.
        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The background drawable, plus the outside-touchable and focusable settings, let a tap
        // outside the sheet or the back key close it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // Dims the whole activity to half opacity while the sheet is open; onDismiss sets it back
        // to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                // However it closed, the window (and the activity it holds) is let go.
                pop = null;
            }
        });
        // 设置popWindow的显示和消失动画
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        // 在底部显示
        pop.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        // One listener serves album, camera and cancel; cancel matches no case and only closes the
        // sheet.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode;
                switch (v.getId()) {
                    case R.id.rl_album://相册
                        // Same single/multiple rule as showPopSelect, but without its compression
                        // quality and minimum size settings.
                        mode = (maxSelectNum == 1) ? PictureConfig.SINGLE : PictureConfig.MULTIPLE;
                        PictureSelector.create(activity)
                                .openGallery(type)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .selectionMode(mode)// 单选.PictureConfig.SINGLE  多选.PictureConfig.MULTIPLE
                                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .previewImage(true)// 是否可预览图片
                                .isCamera(true)// 是否显示拍照按钮
                                .compress(true)// 是否压缩
                                .forResult(PictureConfig.CHOOSE_REQUEST); //结果回调onActivityResult code
                        break;
                    case R.id.rl_camera:// 相机
                        // The camera opens only after camera and storage permissions are granted;
                        // a denial shows a toast instead.
                        PermissionsUtil.requestPermission(activity, new PermissionListener() {
                                    @Override
                                    public void permissionGranted(@NonNull String[] strings) {
                                        // Camera capture is always single selection, whatever
                                        // maxSelectNum holds.
                                        PictureSelector.create(activity)
                                                .openCamera(type)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                                .selectionMode(PictureConfig.SINGLE)// 单选.PictureConfig.SINGLE  多选.PictureConfig.MULTIPLE
                                                .isCamera(true)// 是否显示拍照按钮
                                                .compress(true)// 是否压缩
                                                .forResult(PictureConfig.CHOOSE_REQUEST); //结果回调onActivityResult code
                                    }

                                    @Override
                                    public void permissionDenied(@NonNull String[] strings) {
                                        ToastUtils.showShortToast(activity, "请先开启权限");
                                    }
                                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                        break;
                }
                // Runs for every tap, so the sheet closes whether the gallery opened, the
                // permission request started or cancel was tapped.
                closePopupWindow();
            }
        };
        rl_album.setOnClickListener(onClickListener);
        rl_camera.setOnClickListener(onClickListener);

        dialogCancel.setOnClickListener(onClickListener);
    }

    /**
     * Does nothing when no sheet is showing; dismiss fires the onDismiss listener, which restores
     * the window alpha.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }
}
