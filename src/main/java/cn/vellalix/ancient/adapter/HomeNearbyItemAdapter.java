/*
 * Fills one nearby-user card in the item_home_bottom layout from a NearBean.DataBean, with
 * BaseQuickAdapter calling convert once per bound row. setNewJson must run first: it supplies the
 * Context, the raw response text and a position-to-scale map, all of which convert reads. For each
 * row, the raw JSON is parsed again to pick the verification badge style, then the texts, the
 * gender colours, the cover image and the category line are set. Two one-shot layout listeners
 * then measure the VIP label and the cover, and use those widths to size the thumbnail and place
 * the info block and the VIP label. A click opens the user's homepage.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.NearBean;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DensityUtils;
import cn.vellalix.ancient.util.GlideUtils;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.util.ViewDrawUtils;
import cn.vellalix.ancient.widget.RoundedCornersTransform;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNearbyItemAdapter extends BaseQuickAdapter<NearBean.DataBean, BaseViewHolder> {

    private Context context;
    /**
     * Raw response text, parsed again on every convert call; its data array is indexed by adapter
     * position.
     */
    private String json;
    /**
     * Keys are adapter positions written as decimal strings ("0", "1", ...), and values 0 or 1
     * choose the cover scale. The value is unboxed directly, so each position whose item has files
     * needs an entry.
     */
    private HashMap<String, Integer> map_Scale;
    /**
     * Shared by all rows: it holds the width most recently measured by any row's VIP listener, and
     * is 0 before the first measurement.
     */
    private int width_vip;

    public HomeNearbyItemAdapter() {
        super(R.layout.item_home_bottom);
    }

    /**
     * All three values are read during binding, so call this before the list is shown or
     * refreshed.
     */
    public void setNewJson(Context context, String json, HashMap<String, Integer> map_Scale) {
        this.context = context;
        this.json = json;
        this.map_Scale = map_Scale;
    }

    @Override
    protected void convert(BaseViewHolder helper, NearBean.DataBean item) {
        try {
            // The badge style comes from the raw JSON, not the bean, so the data array must be in
            // the same order as the adapter's items.
            JSONObject jsonObject = new JSONObject(json);

            // When code is anything other than "1000", the badge background and text colour are
            // not touched here.
            if (jsonObject.getString("code").equals("1000")){
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                // getString turns a JSON null into the text "null", so a missing verification
                // object is given the grey badge.
                if (jsonArray.getJSONObject(helper.getPosition()).getString("user_real").equals("null")) {
                    helper.setBackgroundRes(R.id.ll_user_real, R.drawable.new_2_d9d9d9_null);
                    helper.setTextColor(R.id.tv_user_real, context.getResources().getColor(R.color.color_8C8C8C));
                } else {
                    // is_real 0 means grey with grey text, and any other value means orange with
                    // white text.
                    if (item.getUser_real().getIs_real()==0){
                        helper.setBackgroundRes(R.id.ll_user_real, R.drawable.new_2_d9d9d9_null);
                        helper.setTextColor(R.id.tv_user_real, context.getResources().getColor(R.color.color_8C8C8C));

                    }else {
                        helper.setBackgroundRes(R.id.ll_user_real, R.drawable.new_2_fda14c_null);
                        helper.setTextColor(R.id.tv_user_real, context.getResources().getColor(R.color.color_ffffff));

                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed, and binding carries on with the bean fields below.
            e.printStackTrace();
        }
        GlideUtils.roundTrans(item.getThumb_img(), helper.getView(R.id.iv_thumb_img), 2, context);

        helper.setText(R.id.tv_vip, "Lv." + item.getVip());
        helper.setText(R.id.tv_nick_name, item.getNick_name());
        // Gender 2 gets the pink background and women icon, and every other value gets the blue
        // background and men icon.
        if (item.getGender() == 2) {
            helper.setImageResource(R.id.iv_gender, R.mipmap.ic_women_white);
            helper.setBackgroundRes(R.id.ll_gender, R.drawable.new_2_f19ec2_null);
        } else {
            helper.setImageResource(R.id.iv_gender, R.mipmap.ic_men_white);
            helper.setBackgroundRes(R.id.ll_gender, R.drawable.new_2_1296db_null);
        }
        helper.setText(R.id.tv_zodiac, item.getZodiac());
        helper.setText(R.id.tv_active, item.getActive());
        helper.setText(R.id.tv_distance, item.getDistance() + "Km");
        helper.setText(R.id.tv_age, item.getAge() + "岁");

        RoundedCornersTransform multi = new RoundedCornersTransform(context, DensityUtils.dp2px(4));
        multi.setNeedCorner(true, true, false, false);

        //Glide选项配置
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.color_ffffff)
                .transform(multi);
        options.placeholder(R.mipmap.bg_default_cover)
                //指定图片未成功Load前的占位图
                .fallback(R.mipmap.bg_default_cover)
                //指定Url为空时显示的图片
                .error(R.mipmap.bg_default_cover);
        // With files, the first file's key is the cover: flag 0 also sets CENTER_CROP and passes
        // 0.7, and flag 1 passes 1. Without files, the default cover is used with 1.
        if (item.getFiles() != null && item.getFiles().size() > 0) {
            if (map_Scale.get(String.valueOf(helper.getPosition())) == 0) {
                ((ImageView) helper.getView(R.id.iv_default_cover)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideUtils.roundTransUpLeftRight(item.getFiles().get(0).getKey(), helper.getView(R.id.iv_default_cover),4,0.7);

            } else if (map_Scale.get(String.valueOf(helper.getPosition())) == 1) {
                GlideUtils.roundTransUpLeftRight(item.getFiles().get(0).getKey(), helper.getView(R.id.iv_default_cover),4,1);

            }
        } else {
            GlideUtils.roundTransUpLeftRight(item.getDefault_cover(), helper.getView(R.id.iv_default_cover),4,1);
        }

        // Names are joined with commas and no trailing comma, e.g. [A, B] gives "代言：A,B". An empty
        // list leaves the builder empty, which hides the label, and a null list leaves its
        // visibility unchanged.
        if (item.getUser_category() != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < item.getUser_category().size(); i++) {
                if (i == item.getUser_category().size() - 1) {
                    builder.append(item.getUser_category().get(i).getCategory().getName());
                } else {
                    builder.append(item.getUser_category().get(i).getCategory().getName() + ",");
                }
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                helper.setText(R.id.tv_category, "代言：" + builder.toString());
                helper.setVisible(R.id.tv_category, true);
            } else {
                helper.setVisible(R.id.tv_category, false);
            }
        }
        // The listener removes itself after its first callback. Because convert runs on every
        // bind, each bind adds a new listener.
        helper.getView(R.id.tv_vip).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width_vip = helper.getView(R.id.tv_vip).getMeasuredWidth();
                helper.getView(R.id.tv_vip).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        helper.getView(R.id.rl_default_cover).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Worked example with coverWidth 300: the thumbnail becomes 100×100 and width_l is
                // 50. Flag 0 gives x = 3000/7 = 428 in integer math, so the right margin is 378.
                // Flag 1 and the no-files case both give 250.
                final int coverWidth = helper.getView(R.id.rl_default_cover).getMeasuredWidth();

                ViewGroup.LayoutParams params = helper.getView(R.id.iv_thumb_img).getLayoutParams();
                params.width = coverWidth / 3;
                params.height = params.width;
                helper.getView(R.id.iv_thumb_img).setLayoutParams(params);
                int width_l = params.width / 2;
                Log.d("map_Scale", "map_Scale--->" + String.valueOf(map_Scale) + "--->position:" + helper.getPosition());
                if (item.getFiles() != null && item.getFiles().size() > 0) {
                    if (map_Scale.get(String.valueOf(helper.getPosition())) == 0) {

                        int x = coverWidth * 10 / 7;
                        int y = 0;
                        int margin_right = x - width_l;
                        int margin_left = 0;
                        ViewDrawUtils.setViewMargin(helper.getView(R.id.ll_information),
                                margin_left, y, margin_right, 0);

                    } else if (map_Scale.get(String.valueOf(helper.getPosition())) == 1) {

                        int x = coverWidth;
                        int y = 0;
                        int margin_right = x - width_l;
                        int margin_left = 0;
                        ViewDrawUtils.setViewMargin(helper.getView(R.id.ll_information),
                                margin_left, y, margin_right, 0);

                    }
                } else {
                    ViewDrawUtils.setViewMargin(helper.getView(R.id.ll_information),
                            0, 0, coverWidth - width_l, 0);

                }

                // Both VIP margins depend on width_vip, which is whatever the VIP listener last
                // stored, so the order in which the two listeners fire affects the result.
                int margin_right_vip = coverWidth + width_l - DensityUtils.dp2px(13);
                int left_vip = coverWidth / 2 + width_l - width_vip + DensityUtils.dp2px(3);
                ViewDrawUtils.setViewMargin(helper.getView(R.id.tv_vip),
                        left_vip, 0, margin_right_vip, 0);
                // Removing the listener keeps these margins from being recomputed on every later
                // layout pass.
                helper.getView(R.id.rl_default_cover).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's number is appended to the homepage address, and "true" is passed
                // through to the web view screen.
                UIHelper.showWebViewActivity(context, Contacts.user_homepage + item.getNo(), "true");
            }
        });
    }
}
