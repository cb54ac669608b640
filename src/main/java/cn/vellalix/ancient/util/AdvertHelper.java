/*
 * Loads advert entries for a group from the server and shows their images in a Banner carousel,
 * opening a web page when one is tapped. A request goes from multipleView to multipleProgress to
 * requestAdvert. requestAdvert sends a GET through OkgoRequest, parses the reply with Gson into
 * AdvertBean and hands its data list to an AdverHelperCall. That callback registers the click
 * handler, configures and starts the banner, and loads the image keys. Once the banner is laid
 * out, it sets the banner's height from its width and the given ratio. Callers reach the methods
 * through one lazily created instance from getInstance.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.vellalix.ancient.Loader.GlideImageAdvertLoader;
import cn.vellalix.ancient.bean.AdvertBean;

import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertHelper {

    private static AdvertHelper mInstance;


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AdvertHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AdvertHelper();
        }
        return mInstance;
    }

    /**
     * Uses the Glide-based loader, the default page transform and automatic paging with 5000 ms
     * between pages; start is called last, after every setting is applied.
     */
    public void setBanner(Banner banner){
        banner.setImageLoader(new GlideImageAdvertLoader());//图片加载器
        banner.setBannerAnimation(Transformer.Default);//样式
        banner.isAutoPlay(true);//自动播放
        banner.setDelayTime(5000);//延迟
        banner.setIndicatorGravity(6);//指示点对齐方式
        banner.start(); //开始加载
    }

    /**
     * 主页轮播广告
     */
    public void multipleView(Context context, String group, Banner banner, double scale) {
        // Uses the ads/items endpoint from Contacts.
        multipleView(context,Contacts.ads_items,group,banner,scale);
    }

    public void multipleView(Context context, String url,String group, Banner banner,double scale) {
        Map<String, String> params = new HashMap<>();
        // The group is the only request parameter, sent under the key "group".
        params.put("group", group);
        multipleProgress(context, url, params, banner, scale);
    }

    public void multipleProgress(Context context, String url, Map<String, String> params, final Banner banner,final double scale) {
        requestAdvert(context, url, params, new AdverHelperCall() {
            @Override
            public void onSucess(Object data) {
                // The list is whatever requestAdvert passed on, taken from AdvertBean.getData().
                final List<AdvertBean.DataBean> dataBean = (List<AdvertBean.DataBean>) data;
                //点击跳转
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Log.d("position", "" + position);
                        if (dataBean == null)
                            return;
                        // Banner positions follow the order of listImg, which is built from
                        // dataBean in the same order, so position n opens entry n.
                        AdvertBean.DataBean entity = dataBean.get(position);
                        skip(context, entity);
                    }
                });

                // Runs even when the list is null or empty, so in that case the banner is
                // configured and started without images.
                setBanner(banner);

                if (dataBean != null && dataBean.size() > 0) {
                    List<String> listImg = new ArrayList<>();
                    for (AdvertBean.DataBean listBean : dataBean) {
                        // Each page's image is the key of the entry's files object, which is
                        // passed to the image loader.
                        listImg.add(listBean.getFiles().getKey());
                    }
                    //update数据
                    banner.update(listImg);
                    // The width is not known until layout, so the resize waits for the first
                    // pre-draw, and the listener removes itself so the resize runs once.
                    banner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            banner.getViewTreeObserver().removeOnPreDrawListener(this);
                            int width = banner.getWidth();
                            if (scale > 0) {
                                Log.d("scale", "" + scale);
                                // Height is width divided by scale, truncated: width 1080 and
                                // scale 2.5 give 432. A scale of zero or below leaves the height
                                // unchanged.
                                int height = (int) (width / scale);
                                ViewGroup.LayoutParams params = banner.getLayoutParams();
                                params.height = height;
                                banner.setLayoutParams(params);
                                Log.d("banner-view", "widht:" + banner.getWidth() + "--height:" + height);

                            }
                            // Returning true lets the current draw go ahead.
                            return true;
                        }
                    });
                }
            }
        });
    }


    /**
     * 广告
     */
    public abstract class AdverHelperCall {
        public void onSucess(Object data) {
        }
    }

    public void requestAdvert(Context context, String url, Map<String, String> params, final AdverHelperCall adverHelperCall) {
        Map<String, String> map2 = new HashMap<>();
        // The caller's map is copied, so the request gets its own map.
        map2.putAll(params);
        OkgoRequest.OkgoGetWay(context, url, map2, new OkgoCallback() {
            @Override
            public void onSuccess(String re, String mes) {
                Gson gson = new Gson();
                AdvertBean entity = gson.fromJson(re, AdvertBean.class);
                // Only the data list is forwarded; the other fields of the parsed AdvertBean are
                // dropped.
                adverHelperCall.onSucess(entity.getData());
            }
        }, 0);
    }

    /**
     * Chooses the page by scene: 1 the ranking page, 2 the buyer page, 3 goods details, 4 the user
     * homepage, 9 the entry's own URL; any other scene value opens nothing. Each page opens
     * through UIHelper.showWebViewActivity with "true" as the third argument.
     */
    public void skip(Context context, AdvertBean.DataBean entity) {
        int type = entity.getScene();
        switch (type) {
            case 1://传奇排行榜
                UIHelper.showWebViewActivity(context, Contacts.good_ranking, "true");
                break;
            case 2://买手达人
                UIHelper.showWebViewActivity(context, Contacts.saler_talent, "true");
                break;
            case 3://商品
                // Builds a JSON-style data query: for example, fid 7 and sales_id 3 give
                // goods_details?data={"id":"7","no":"","saleId":"3"}.
                UIHelper.showWebViewActivity(context, Contacts.goods_details + "?data={\"id\":\"" + entity.getFid() + "\",\"no\":\"\",\"saleId\":\"" + entity.getSales_id() + "\"}", "true");
                break;
            case 4://好友详情(用户详情)
                // user_homepage ends with "?userId=", so the fid becomes the user id value.
                UIHelper.showWebViewActivity(context, Contacts.user_homepage + entity.getFid(), "true");
                break;
            case 9://跳转url
                UIHelper.showWebViewActivity(context, entity.getUrl(), "true");
                break;
        }
    }
}
