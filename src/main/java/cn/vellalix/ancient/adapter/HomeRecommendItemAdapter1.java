/*
 * Plain RecyclerView adapter for recommended-user cards, driven directly by the list passed to the
 * constructor. onBindViewHolder reads each bean by position to style the verified badge, fill the
 * text fields, load the thumbnail and cover, and list category names. add() appends new beans into
 * that same list and notifies only the inserted range. Clicks open the user's homepage with the
 * row's number.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.RecomBean;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DensityUtils;
import cn.vellalix.ancient.util.GlideUtils;
import cn.vellalix.ancient.util.StringUtiles;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.widget.RoundedCornersTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class HomeRecommendItemAdapter1 extends RecyclerView.Adapter<HomeRecommendItemAdapter1.ViewHolder> {

    private Context context;
    /**
     * The caller's own list object; add() appends into it, so the caller sees the new items too.
     */
    private List<RecomBean.DataBean> recomNearBeanlist;
    /**
     * Only forwarded to StringUtiles.loadimg for the cover.
     */
    private int widthPixels;
    /**
     * One builder for the adapter, replaced on each bind.
     */
    private StringBuilder category_name;


    public HomeRecommendItemAdapter1(Context context, List<RecomBean.DataBean> recomNearBeanlist, int widthPixels) {
        this.context = context;
        this.recomNearBeanlist = recomNearBeanlist;
        this.widthPixels = widthPixels;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView supplies the layout
        // params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_newhome_bottom, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        // A null user_info or user_real, or is_real 0, gives the grey style; anything else gives
        // orange.
        if(recomNearBeanlist.get(position).getUser_info() == null || recomNearBeanlist.get(position).getUser_info().getUser_real() == null){

            viewHolder.ll_user_real.setBackgroundResource(R.drawable.new_2_d9d9d9_null);
            viewHolder.tv_user_real.setTextColor(context.getResources().getColor(R.color.color_8C8C8C));
        }else {
            if(recomNearBeanlist.get(position).getUser_info().getUser_real().getIs_real() == 0){

                viewHolder.ll_user_real.setBackgroundResource(R.drawable.new_2_d9d9d9_null);
                viewHolder.tv_user_real.setTextColor(context.getResources().getColor(R.color.color_8C8C8C));
            }else {
                viewHolder.ll_user_real.setBackgroundResource(R.drawable.new_2_fda14c_null);
                viewHolder.tv_user_real.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            }
        }


        // Thumbnail corner radius is 2.
        GlideUtils.roundTrans(recomNearBeanlist.get(position).getThumb_img(), viewHolder.iv_thumb_img, 2, context);

        viewHolder.tv_vip.setText("Lv." + recomNearBeanlist.get(position).getVip());

        viewHolder.tv_nick_name.setText(recomNearBeanlist.get(position).getNick_name());

        // Only gender 2 gets the female style; every other value gets the male one.
        if (recomNearBeanlist.get(position).getGender() == 2) {
            viewHolder.iv_gender.setImageResource(R.mipmap.ic_women_white);
            viewHolder.ll_gender.setBackgroundResource(R.drawable.new_2_f19ec2_null);
        } else {
            viewHolder.iv_gender.setImageResource(R.mipmap.ic_men_white);
            viewHolder.ll_gender.setBackgroundResource(R.drawable.new_2_1296db_null);
        }


        if (recomNearBeanlist.get(position).getUser_info() != null) {

            viewHolder.tv_active.setText(recomNearBeanlist.get(position).getUser_info().getActive());

            viewHolder.tv_zodiac.setText(recomNearBeanlist.get(position).getUser_info().getZodiac());

            viewHolder.tv_distance.setText(recomNearBeanlist.get(position).getUser_info().getDistance() + "Km");

            viewHolder.tv_age.setText(recomNearBeanlist.get(position).getUser_info().getAge() + "岁");


            // Cover corner radius is 4dp; only the first two corner flags are set.
            RoundedCornersTransform transform = new RoundedCornersTransform(context, DensityUtils.dp2px(4.0F));
            transform.setNeedCorner(true, true, false, false);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.color_ffffff)
                    .transform(transform);

            // These calls change the same options object, so bg_default_cover replaces the white
            // placeholder and also shows for a null model (fallback) and a failed load (error).
            options.placeholder(R.mipmap.bg_default_cover)
                    .fallback(R.mipmap.bg_default_cover)
                    .error(R.mipmap.bg_default_cover);

            if (recomNearBeanlist.get(position).getUser_info().getFiles() != null && recomNearBeanlist.get(position).getUser_info().getFiles().size() > 0) {
                // The cover is requested twice with the same options, first through
                // StringUtiles.loadimg and then through Glide, so the Glide request is issued
                // last.
                StringUtiles.loadimg(context, recomNearBeanlist.get(position).getUser_info().getFiles().get(0).getKey(), widthPixels, viewHolder.iv_default_cover, options);

                Glide.with(context)
                        .asBitmap()
                        .load(recomNearBeanlist.get(position).getUser_info().getFiles().get(0).getKey())
                        .apply(options)
                        .into(viewHolder.iv_default_cover);

            } else {
                // With no files, the user's default cover is loaded instead, again through both
                // paths.
                StringUtiles.loadimg(context, recomNearBeanlist.get(position).getUser_info().getDefault_cover(), widthPixels, viewHolder.iv_default_cover, options);

                Glide.with(context)
                        .asBitmap()
                        .load(recomNearBeanlist.get(position).getUser_info().getDefault_cover())
                        .apply(options)
                        .into(viewHolder.iv_default_cover);
            }
        }
        // A new builder each bind stops names from a previous row carrying over.
        category_name = new StringBuilder();



        // getUser_category() must not be null here. Names are appended with no separator, so "A"
        // and "B" show as "代言:AB"; an empty list hides the view.
        if (recomNearBeanlist.get(position).getUser_category().size() == 0) {
            viewHolder.content.setVisibility(View.GONE);
        } else {
            for (RecomBean.DataBean.UserCategoryBean user_category : recomNearBeanlist.get(position).getUser_category()) {
                category_name .append(user_category.getCategory().getName());
            }
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText("代言:"+category_name.toString());

        }

        // position is the one captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showWebViewActivity(context,
                        Contacts.user_homepage + recomNearBeanlist.get(position).getNo(),
                        "true");
            }
        });

    }


    /**
     * Inserts at the old end and notifies just that range, e.g. 10 existing plus 5 new gives
     * notifyItemRangeInserted(10, 5).
     */
    public void add(List<RecomBean.DataBean> datas) {
        int position = recomNearBeanlist.size();
        recomNearBeanlist.addAll(position, datas);
        notifyItemRangeInserted(position, datas.size());
    }

    @Override
    public int getItemCount() {
        return recomNearBeanlist.size();
    }


    /**
     * Looks up every child view once, when the holder is created, so binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_thumb_img;
        private TextView tv_vip;
        private TextView tv_nick_name;
        private TextView tv_active;
        private TextView tv_distance;
        private TextView tv_zodiac;
        private TextView tv_age;
        private LinearLayout ll_gender;
        private ImageView iv_gender;
        private LinearLayout ll_user_real;
        private TextView tv_user_real;
        private ImageView iv_default_cover;
        private TextView content;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_thumb_img = itemView.findViewById(R.id.iv_thumb_img);
            tv_vip = itemView.findViewById(R.id.tv_vip);
            tv_nick_name = itemView.findViewById(R.id.tv_nick_name);
            tv_active = itemView.findViewById(R.id.tv_active);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_zodiac = itemView.findViewById(R.id.tv_zodiac);
            tv_age = itemView.findViewById(R.id.tv_age);
            ll_gender = itemView.findViewById(R.id.ll_gender);
            iv_gender = itemView.findViewById(R.id.iv_gender);
            ll_user_real = itemView.findViewById(R.id.ll_user_real);
            tv_user_real = itemView.findViewById(R.id.tv_user_real);
            iv_default_cover = itemView.findViewById(R.id.iv_default_cover);
            content = itemView.findViewById(R.id.content);
        }
    }
}
