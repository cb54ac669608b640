/*
 * Collects a feedback note and up to three images, uploads each picked image straight to object
 * storage with a signed form post, then submits the note and the uploaded keys to feedback_add.
 * initView fetches the upload credentials that onActivityResult puts into every upload form, so
 * each upload depends on that response having arrived first. Two lists are kept: thumbToken, with
 * a generated key for each picked image, and keyList, with only the keys whose uploads succeeded,
 * always sorted by their position in thumbToken. onItemClose and onMove update both lists so the
 * grid, the keys and the submitted order stay in step. onClick joins keyList with commas and sends
 * it only when the note is non-empty and at least one upload succeeded.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.CategorySelectBean;
import cn.vellalix.ancient.bean.OssAuthBean;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.widget.RecyclerTouch.ItemTouchHelperCallback;
import cn.vellalix.ancient.widget.pictureselector.GridImageAdapter;
import cn.vellalix.ancient.widget.pictureselector.PictureSelectorHelper;

import com.google.gson.Gson;
import com.kongzue.dialog.v2.DialogSettings;
import com.kongzue.dialog.v2.WaitDialog;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

public class AdviceFeedbackActivity extends BaseUtilsActivity implements View.OnClickListener, GridImageAdapter.OnItemCloseListener, GridImageAdapter.OnItemMoveListener {

    private RecyclerView mRecyclerViewGoods;
    private GridImageAdapter goodsAdapter;
    /**
     * Shared with goodsAdapter through setList. Picked media are appended here in
     * onActivityResult.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Caps the grid through setSelectMax, and limits the picker to the slots that remain.
     */
    private int maxSelectNum = 3;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Filled in onActivityResult before any upload of the batch starts, so every success can sort
     * keyList against it.
     */
    private List<String> thumbToken = new ArrayList<>();
    private CategorySelectBean categoryBean = new CategorySelectBean();
    private EditText et_note;
    /**
     * These four values come from the oss_auth response and stay null until it arrives.
     */
    private String OSSAccessKeyId;
    private String policy;
    private String signature;
    private String dir;
    private TextView tv_confirm;
    /**
     * Object keys of uploads that succeeded, in grid order. A key is added only from
     * the upload success callback.
     */
    private List<String> keyList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advice_feedback;
    }

    @Override
    protected void initData() {
        // A three-column grid, which fits the limit of three images in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerViewGoods.setLayoutManager(gridLayoutManager);
        goodsAdapter = new GridImageAdapter(this, onAddPicClickListener, PictureMimeType.ofImage());
        goodsAdapter.setList(selectList);
        goodsAdapter.setSelectMax(maxSelectNum);
        mRecyclerViewGoods.setAdapter(goodsAdapter);
        // Lets the user drag items to reorder them; the adapter reports each move back through
        // onMove.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(GridLayoutManager.HORIZONTAL, goodsAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerViewGoods);
        goodsAdapter.setOnItemCloseListener(this);
        goodsAdapter.setOnItemMoveListener(this);
        goodsAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping an image previews it, and tapping a video plays it; with nothing
                // selected a tap does nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int mimeType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mimeType) {
                        case PictureConfig.TYPE_IMAGE:
                            PictureSelector.create(AdviceFeedbackActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            PictureSelector.create(AdviceFeedbackActivity.this).externalPictureVideo(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        // A global style setting, so it also shapes the WaitDialog shown during uploads.
        DialogSettings.style = DialogSettings.STYLE_IOS;
        setTitle("意见反馈");
        mRecyclerViewGoods = findViewById(R.id.recyclerview_goods);
        tv_confirm = findViewById(R.id.tv_confirm);
        et_note = findViewById(R.id.et_note);
        tv_confirm.setOnClickListener(this);
        /*获取oss权限*/
        OkgoRequest.OkgoPostWay(this, Contacts.oss_auth, new HashMap<String, String>(), new OkgoCallback() {
            @Override
            public void onSuccess(String jsonStr, String msg) {
                OssAuthBean bean = new Gson().fromJson(jsonStr, OssAuthBean.class);
                policy = bean.getData().getPolicy();
                OSSAccessKeyId = bean.getData().getAccessid();
                signature = bean.getData().getSignature();
                dir = bean.getData().getDir();
            }
        }, 0);
    }

    //添加上传图片
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Remaining slots are maxSelectNum minus those already picked; for example, with one
            // image picked, 3 − 1 = 2 more may be chosen.
            int imgCount = selectList == null ? 0 : selectList.size();
            PictureSelectorHelper.getInstance().setMaxSelectNum(3).setCropWay(true)
                    .setWithAspectRatio(3, 2).setCategory(categoryBean, maxSelectNum - imgCount)
                    .showPop(AdviceFeedbackActivity.this, PictureMimeType.ofImage());
        }
    };

    @Override
    public void onItemClose(int position) {
        // Positions that have no generated key are ignored, so the lists are left as they are.
        if (position >= thumbToken.size()) {
            return;
        }
        // The grid position's key leaves what is sent, too.
        keyList.remove(thumbToken.get(position));
        // The key is read before this removal; removing by index keeps thumbToken aligned with the
        // grid.
        thumbToken.remove(position);
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Moves that involve a position with no key leave both lists unchanged.
        if (fromPosition >= thumbToken.size() || toPosition >= thumbToken.size()) {
            return;

        }
        Collections.swap(thumbToken, fromPosition, toPosition);
        // Re-sorting carries the grid move into keyList. Example: thumbToken [a,b,c] and keyList
        // [a,c]; swapping positions 0 and 2 gives [c,b,a], so keyList sorts to [c,a].
        keyList.sort(Comparator.comparingInt(thumbToken::indexOf));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    // Appended before the uploads start; the grid is refreshed with the whole list
                    // at the end of this case.
                    selectList.addAll(images);
                    // Uploads of this batch not yet finished, and those that failed.
                    final int[] batch = {images.size(), 0};
                    for (int i = 0; i < images.size(); i++) {
                        // length is 32 or 33.
                        int length = new Random().nextInt(2) + 32;
                        File file = new File(images.get(i).getPath());
                        // Captured so that only the first upload of the batch opens the wait
                        // dialog.
                        final int finalIndex = i;
                        Map<String, String> map = new HashMap<>();
                        String path = images.get(i).getPath();
                        // The key is dir, then the random text, then the file extension taken
                        // after the last dot; "/x/a.jpg" gives "jpg". A path with no dot would use
                        // the whole path as the extension.
                        String key_name = dir + Base64Utils.genRandomNum(length) + "." + path.substring(path.lastIndexOf(".") + 1);
                        // thumbToken holds one key per grid position, in grid order.
                        thumbToken.add(key_name);
                        // Signed form fields for the post. name and key both carry the generated
                        // key, and the credentials come from oss_auth.
                        map.put("name", key_name);
                        map.put("key", key_name);
                        map.put("policy", policy);
                        map.put("OSSAccessKeyId", OSSAccessKeyId);
                        // Asks the storage service to answer a successful post with status 200.
                        map.put("success_action_status", "200");
                        map.put("signature", signature);
                        OkGo.post(Contacts.aliyuncs).params(map)
                                .params("file", file)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        keyList.add(key_name);
                                        // Uploads can finish in any order, so each success
                                        // re-sorts by grid position. Example: thumbToken [a,b] and
                                        // b finishes first, giving [b]; then a finishes, giving
                                        // [b,a], which sorts to [a,b].
                                        keyList.sort(Comparator.comparingInt(thumbToken::indexOf));
                                        // Uploads run concurrently. The last of the batch to
                                        // finish closes the dialog and tells how the batch went.
                                        if (--batch[0] == 0) {
                                            WaitDialog.dismiss();
                                            // The success message appears only if no upload in the
                                            // batch failed. With three images and one failure, the
                                            // last one to finish shows the failure message.
                                            ToastUtils.showShortToast(AdviceFeedbackActivity.this, batch[1] == 0 ? "上传成功！" : "上传失败！");
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        // A failed image's key never reaches keyList, so it is
                                        // not sent.
                                        batch[1]++;
                                        if (--batch[0] == 0) {
                                            WaitDialog.dismiss();
                                            ToastUtils.showShortToast(AdviceFeedbackActivity.this, "上传失败！");
                                        }
                                    }

                                    @Override
                                    public void onBefore(BaseRequest request) {
                                        super.onBefore(request);
                                        // Only the first upload shows the dialog, so a batch opens
                                        // it once; the last upload to finish closes it.
                                        if (finalIndex == 0) {
                                            WaitDialog.show(AdviceFeedbackActivity.this, "上传中...");
                                        }
                                    }
                                });
                    }
                    goodsAdapter.setList(selectList);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // Joins the keys with commas and no trailing comma; [a,b,c] becomes "a,b,c".
                StringBuilder builder = new StringBuilder();
                if (keyList.size() > 0) {
                    for (int i = 0; i < keyList.size(); i++) {
                        if (i == (keyList.size() - 1)) {
                            builder.append(keyList.get(i));
                        } else {
                            builder.append(keyList.get(i) + ",");
                        }
                    }
                }
                // The note is checked before the images, so an empty note is reported even when no
                // image was uploaded.
                if (TextUtils.isEmpty(et_note.getText().toString())) {
                    ToastUtils.showShortToast(this, "请填写您要反馈的内容");
                } else {
                    // Only successfully uploaded keys count here; picked images whose uploads
                    // failed or are still running do not satisfy this check.
                    if (keyList.size() > 0) {
                        Map<String, String> map = new HashMap<>();
                        map.put("note", et_note.getText().toString());
                        map.put("file_image", builder.toString());
                        OkgoRequest.OkgoPostWay(this, Contacts.feedback_add, map, new OkgoCallback() {
                            @Override
                            public void onSuccess(String jsonStr, String msg) {
                                ToastUtils.showShortToast(AdviceFeedbackActivity.this, msg);
                                // The screen closes only after the server accepts the feedback,
                                // and shows the server's own message first.
                                finish();
                            }

                            @Override
                            public void onFaildJson(String jsonStr) {
                                super.onFaildJson(jsonStr);
                            }
                        }, 2);
                    } else {
                        ToastUtils.showShortToast(this, "请选择上传的图片");
                    }
                }
                break;
        }
    }
}
