/*
 * Binds nearby-user cards into the item_newhome_bottom layout, using a plain RecyclerView adapter
 * over a list the caller owns. Every field shown on the card comes from the bean at the bound
 * position, including the verification state. The cover is handed to StringUtiles.loadimg along
 * with the screen width, and then loaded by Glide with shared placeholder options. Category names
 * are joined without a separator, and a click opens the user's homepage in a web view.
 */
package cn.vellalix.ancient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.NearBean;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DensityUtils;
import cn.vellalix.ancient.util.GlideUtils;
import cn.vellalix.ancient.util.StringUtiles;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.widget.RoundedCornersTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class HomeNearbyItemAdapter1 extends RecyclerView.Adapter<HomeNearbyItemAdapter1.ViewHolder> {


    private Context context;
    /**
     * Kept by reference: getItemCount reads its live size, so the owner must notify the adapter
     * after changing it.
     */
    private List<NearBean.DataBean> nearBeanlist;
    /**
     * Screen width from the caller, passed on to StringUtiles.loadimg when the cover is loaded.
     */
    private int widthPixels;
    int picwidth=0;
    int picheigh=0;
    private StringBuilder category_name;

    public HomeNearbyItemAdapter1(Context context, List<NearBean.DataBean> nearBeanlist, int widthPixels) {
        this.context = context;
        this.nearBeanlist = nearBeanlist;
        this.widthPixels = widthPixels;
    }


    @NonNull
    @Override
    public HomeNearbyItemAdapter1.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newhome_bottom, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        NearBean.DataBean.UserRealBean user_real = nearBeanlist.get(position).getUser_real();

        Log.e("user_real",user_real+"和"+position);
        // A null verification object, or is_real 0, gives the grey badge with grey text. Any other
        // is_real value gives the orange badge with white text.
        if (user_real ==null){
                    holder.ll_user_real.setBackgroundResource(R.drawable.new_2_d9d9d9_null);
                    holder.tv_user_real.setTextColor(context.getResources().getColor(R.color.color_8C8C8C));
        }else {
            if (nearBeanlist.get(position).getUser_real().getIs_real()==0){
                holder.ll_user_real.setBackgroundResource(R.drawable.new_2_d9d9d9_null);
                holder.tv_user_real.setTextColor(context.getResources().getColor(R.color.color_8C8C8C));

            }else {
                holder.ll_user_real.setBackgroundResource(R.drawable.new_2_fda14c_null);
                holder.tv_user_real.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            }
        }

        // The thumbnail is loaded with a corner radius of 2.
        GlideUtils.roundTrans(nearBeanlist.get(position).getThumb_img(), holder.iv_thumb_img, 2, context);

        holder.tv_vip.setText("Lv." + nearBeanlist.get(position).getVip());
        holder.tv_nick_name.setText(nearBeanlist.get(position).getNick_name());
        // Gender 2 selects the pink background and women icon, and any other value selects the
        // blue one and men icon.
        if (nearBeanlist.get(position).getGender() == 2) {
            holder.iv_gender.setImageResource(R.mipmap.ic_women_white);
            holder.ll_gender.setBackgroundResource(R.drawable.new_2_f19ec2_null);
        } else {
            holder.iv_gender.setImageResource(R.mipmap.ic_men_white);
            holder.ll_gender.setBackgroundResource(R.drawable.new_2_1296db_null);
        }
        holder.tv_zodiac.setText(nearBeanlist.get(position).getZodiac());
        holder.tv_active.setText(nearBeanlist.get(position).getActive());
        holder.tv_distance.setText(nearBeanlist.get(position).getDistance() + "Km");
        holder.tv_age.setText(nearBeanlist.get(position).getAge() + "岁");

        // The transform is created with a 4dp radius, and setNeedCorner picks which of its four
        // corners it rounds.
        RoundedCornersTransform multi = new RoundedCornersTransform(context, DensityUtils.dp2px(4));
        multi.setNeedCorner(true, true, false, false);

        //Glide选项配置
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.color_ffffff)
                .transform(multi);
        // This second placeholder call replaces the white colour set just above. The result is
        // bg_default_cover while loading, when the URL is null (fallback) and when loading fails.
        options.placeholder(R.mipmap.bg_default_cover)
                //指定图片未成功Load前的占位图
                .fallback(R.mipmap.bg_default_cover)
                //指定Url为空时显示的图片
                .error(R.mipmap.bg_default_cover);
        // With at least one file, the first file's key is the cover, and otherwise the bean's
        // default cover is used. The same choice feeds both loadimg and the Glide request.
        if ((nearBeanlist.get(position).getFiles() != null)&&nearBeanlist.get(position).getFiles().size() > 0) {
            //设置图片大小
            StringUtiles.loadimg(context,nearBeanlist.get(position).getFiles().get(0).getKey(),widthPixels,holder.iv_default_cover,options);
            Glide.with(context)
                    .asBitmap()
                    .load(nearBeanlist.get(position).getFiles().get(0).getKey())
                    .apply(options)
                    .into(holder.iv_default_cover);

        } else {
            //设置图片大小
            StringUtiles.loadimg(context,nearBeanlist.get(position).getDefault_cover(),widthPixels,holder.iv_default_cover,options);
            Glide.with(context)
                    .asBitmap()
                    .load(nearBeanlist.get(position).getDefault_cover())
                    .apply(options)
                    .into(holder.iv_default_cover);
        }

        // getUser_category() must not be null, because size() is called on it directly. An empty
        // list hides the label.
        String category_name="";
        if (nearBeanlist.get(position).getUser_category().size() ==0){
            holder.content.setVisibility(View.GONE);
        }else {
            holder.content.setVisibility(View.VISIBLE);
            for (NearBean.DataBean.UserCategoryBean userCategoryBean : nearBeanlist.get(position).getUser_category()) {
                // Names are appended with no separator, so [A, B] gives "代言:AB".
                category_name += userCategoryBean.getCategory().getName();
            }
            holder.content.setText("代言:"+category_name);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time picks the item, so the click uses the item
                // that was at that position when the row was bound.
                UIHelper.showWebViewActivity(context, Contacts.user_homepage + nearBeanlist.get(position).getNo(), "true");

            }
        });


    }

    @Override
    public int getItemCount() {
        return nearBeanlist.size();
    }

    /**
     * Caches each row's child views so that binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_thumb_img;
        TextView tv_vip;
        TextView tv_nick_name;
        TextView tv_active;
        TextView tv_distance;
        TextView tv_zodiac;
        TextView tv_age;
        private LinearLayout ll_gender;
        ImageView iv_gender;
        private LinearLayout ll_user_real;
        TextView tv_user_real;
        ImageView iv_default_cover;
        TextView content;


        /**
         * Each view is looked up once, when the holder is created, and later binds reuse the
         * references.
         */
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
