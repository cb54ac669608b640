/*
 * Binds one recommended-user card per item of a BaseQuickAdapter list, mixing the typed bean with
 * a raw JSON string and a position-keyed scale map that setNewJson hands in. setNewJson must run
 * before rows bind, since convert uses context, json and map_Scale without null checks. The
 * verified-badge style is read by re-parsing the raw JSON at the row's position; the remaining
 * text, images and click target come from the bean. Sizes that depend on measured widths are set
 * in one-shot global layout listeners. The vip listener stores the badge width in one field shared
 * by all rows, and the cover listener reads whatever value that field holds when it runs.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.RecomBean;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DensityUtils;
import cn.vellalix.ancient.util.GlideUtils;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.util.ViewDrawUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendItemAdapter extends BaseQuickAdapter<RecomBean.DataBean, BaseViewHolder> {
    /**
     * Raw response text whose "data" array is indexed by row position, so its order must match the
     * adapter's items.
     */
    private String json;
    private int width_vip;
    private Context context;
    /**
     * Keys are row positions as decimal strings, e.g. "3". Value 0 picks the 0.7 cover factor and
     * the wider info margin, 1 picks 1.0; any other value leaves the cover unloaded and the margin
     * unset on that row.
     */
    private HashMap<String, Integer> map_Scale;


    public HomeRecommendItemAdapter() {
        // Items themselves are supplied through BaseQuickAdapter's own data methods.
        super(R.layout.item_home_bottom);

    }

    /**
     * Stores the references only; the next bind reads them, so call this before or together with
     * setting new data.
     */
    public void setNewJson(Context context, String json, HashMap<String, Integer> map_Scale) {
        this.context = context;
        this.json = json;
        this.map_Scale = map_Scale;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecomBean.DataBean item) {
        try {
            // The whole JSON string is parsed again for every row that binds.
            JSONObject jsonObject = new JSONObject(json);

            String code = jsonObject.getString("code");
            // Only code "1000" touches the badge; for any other code the recycled view keeps its
            // earlier badge style.
            if (code.equals("1000")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                // helper.getPosition() indexes the raw array, so a row with no matching JSON entry
                // throws JSONException and skips the badge.
                String user_info = jsonArray.getJSONObject(helper.getPosition()).getString("user_info");
                com.alibaba.fastjson.JSONObject userInfo = JSON.parseObject(user_info);
                // An empty or missing user_real in the raw JSON gives grey. Otherwise the bean
                // decides: is_real 0 gives grey, while any other value or a null bean user_real
                // gives orange.
                if (TextUtils.isEmpty(userInfo.getString("user_real"))) {
                    helper.setBackgroundRes(R.id.ll_user_real, R.drawable.new_2_d9d9d9_null);
                    helper.setTextColor(R.id.tv_user_real, context.getResources().getColor(R.color.color_8C8C8C));
                } else {
                    if (item.getUser_info().getUser_real() != null && item.getUser_info().getUser_real().getIs_real() == 0) {
                        helper.setBackgroundRes(R.id.ll_user_real, R.drawable.new_2_d9d9d9_null);
                        helper.setTextColor(R.id.tv_user_real, context.getResources().getColor(R.color.color_8C8C8C));
                    } else {
                        helper.setBackgroundRes(R.id.ll_user_real, R.drawable.new_2_fda14c_null);
                        helper.setTextColor(R.id.tv_user_real, context.getResources().getColor(R.color.color_ffffff));
                    }

                }

            }

        } catch (JSONException e) {
            // JSON failures are only printed, and binding continues with the bean fields below.
            e.printStackTrace();
        }

        GlideUtils.roundTrans(item.getThumb_img(), helper.getView(R.id.iv_thumb_img), 2, context);

        helper.setText(R.id.tv_vip, "Lv." + item.getVip());

        helper.setText(R.id.tv_nick_name, item.getNick_name());

        // Only gender 2 gets the female icon and pink background; every other value, 0 included,
        // gets the male style.
        if (item.getGender() == 2) {
            helper.setImageResource(R.id.iv_gender, R.mipmap.ic_women_white);
            helper.setBackgroundRes(R.id.ll_gender, R.drawable.new_2_f19ec2_null);
        } else {
            helper.setImageResource(R.id.iv_gender, R.mipmap.ic_men_white);
            helper.setBackgroundRes(R.id.ll_gender, R.drawable.new_2_1296db_null);
        }

        // Fires once after tv_vip is measured, then unregisters itself.
        helper.getView(R.id.tv_vip).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width_vip = helper.getView(R.id.tv_vip).getMeasuredWidth();
                helper.getView(R.id.tv_vip).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (item.getUser_info() != null) {
            try {
                // Fetches the first file's image over the network and drops the returned size. Any
                // exception, such as an empty or null file list, is caught, so binding goes on.
                getImgWH(item.getUser_info().getFiles().get(0).getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.setText(R.id.tv_active, item.getUser_info().getActive());
            helper.setText(R.id.tv_zodiac, item.getUser_info().getZodiac());
            helper.setText(R.id.tv_distance, item.getUser_info().getDistance() + "Km");
            helper.setText(R.id.tv_age, item.getUser_info().getAge() + "岁");

            if (item.getUser_info().getFiles() != null && item.getUser_info().getFiles().size() > 0) {

                // Precondition: map_Scale holds this row's key, because a missing key gives null
                // and unboxing it throws.
                if (map_Scale.get(String.valueOf(helper.getPosition())) == 0) {
                    ((ImageView) helper.getView(R.id.iv_default_cover)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Factor 0.7 with center crop for scale 0; scale 1 below loads the same key at
                    // 1.0.
                    GlideUtils.roundTransUpLeftRight(item.getUser_info().getFiles().get(0).getKey(), helper.getView(R.id.iv_default_cover), 4, 0.7);

                } else if (map_Scale.get(String.valueOf(helper.getPosition())) == 1) {
                    GlideUtils.roundTransUpLeftRight(item.getUser_info().getFiles().get(0).getKey(), helper.getView(R.id.iv_default_cover), 4, 1.0);

                }


            } else {
                // With no files, the default cover loads at factor 1.0 and the layout listener
                // treats it like scale 1.
                GlideUtils.roundTransUpLeftRight(item.getUser_info().getDefault_cover(), helper.getView(R.id.iv_default_cover), 4, 1.0);


            }


            // Widths are 0 until layout, so sizing waits for the cover container's first layout
            // pass.
            helper.getView(R.id.rl_default_cover).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = helper.getView(R.id.rl_default_cover).getMeasuredWidth();
                    final ViewGroup.LayoutParams layoutParams = helper.getView(R.id.iv_thumb_img).getLayoutParams();
                    // The thumbnail becomes a square one third of the cover width, e.g. width 300
                    // gives 100 by 100 and tempWidth 50.
                    layoutParams.width = width / 3;
                    layoutParams.height = width / 3;
                    helper.getView(R.id.iv_thumb_img).setLayoutParams(layoutParams);
                    final int tempWidth = layoutParams.width / 2;


                    Log.d("getPosition", "--->" + helper.getPosition());
                    if (item.getUser_info().getFiles() != null && item.getUser_info().getFiles().size() > 0) {

                        if (map_Scale.get(String.valueOf(helper.getPosition())) == 0) {
                            // For width 300 and tempWidth 50, scale 0 gives right margin 300*10/7
                            // - 50 = 428 - 50 = 378 (integer division), and scale 1 gives 300 - 50
                            // = 250.
                            ViewDrawUtils.setViewMargin(helper.getView(R.id.ll_information), 0, 0, width * 10 / 7 - tempWidth, 0);
                        } else if (map_Scale.get(String.valueOf(helper.getPosition())) == 1) {
                            ViewDrawUtils.setViewMargin(helper.getView(R.id.ll_information), 0, 0, width - tempWidth, 0);
                        }

                    } else {

                        ViewDrawUtils.setViewMargin(helper.getView(R.id.ll_information), 0, 0, width - tempWidth, 0);
                    }


                    // For width 300 and tempWidth 50: tempRight = 350 - dp2px(13) and tempLeft =
                    // 150 + 50 - width_vip + dp2px(3).
                    int tempRight = width + tempWidth - DensityUtils.dp2px(13.0F);
                    int tempLeft = width / 2 + tempWidth - width_vip + DensityUtils.dp2px(3.0F);
                    ViewDrawUtils.setViewMargin(helper.getView(R.id.tv_vip), tempLeft, 0, tempRight, 0);


                    // Removing the listener stops the margins from being recomputed on every later
                    // layout pass.
                    helper.getView(R.id.rl_default_cover).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }


        // Names are joined with commas and no trailing comma, e.g. "A,B". An empty list hides
        // tv_category, while a null list leaves its visibility as the recycled view had it.
        if (item.getUser_category() != null) {
            StringBuilder category_name = new StringBuilder();
            for (int i = 0; i < item.getUser_category().size(); i++) {
                if (i == item.getUser_category().size() - 1) {
                    category_name.append(item.getUser_category().get(i).getCategory().getName());
                } else {
                    category_name.append(item.getUser_category().get(i).getCategory().getName() + ",");
                }
            }
            if (!TextUtils.isEmpty(category_name.toString())) {
                helper.setText(R.id.tv_category, "代言：" + category_name.toString());
                helper.getView(R.id.tv_category).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_category).setVisibility(View.GONE);
            }

        }


        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is Contacts.user_homepage followed by the item's number.
                UIHelper.showWebViewActivity(helper.itemView.getContext(), Contacts.user_homepage + item.getNo(), "true");
            }
        });


    }


    /**
     * Opens an HTTP connection, decodes the whole body into a bitmap, returns {width, height} and
     * recycles the bitmap. A body that cannot be decoded leaves bitmap null and throws; the
     * finally block still closes the stream and disconnects.
     */
    public static int[] getImgWH(String url_img) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url_img)
                .openConnection();// 打开网络连接通道
        conn.setDoInput(true);
        conn.connect();// 建立连接
        InputStream is = conn.getInputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(is);// 将实例化的输入流转换为位图
            int[] srcWH = {bitmap.getWidth(), bitmap.getHeight()};// 位图的宽度和高度
            // The two ints are added before string concatenation, so 100 by 50 logs "150".
            Log.e("srcWidthsrcHeight", srcWH[0] + srcWH[1] + "");
            bitmap.recycle();// 释放位图内存空间
            return srcWH;
        } finally {
            is.close();// 关闭输入流
            conn.disconnect();// 断开连接
        }
    }
}
