/*
 * Holds the server addresses as static strings built once when the class is initialised. The
 * upload host and API domain come from the system properties "ancient.upload" and "ancient.api"
 * when they are set, and from the defaults otherwise. Both API domains read the same "ancient.api"
 * property, so setting it makes the online and test domains equal. status picks the online or test
 * API domain, web host and resource folder. Each endpoint is one of these bases plus a path:
 * url_api for data calls, url_official for web pages.
 */
package cn.vellalix.ancient.util;

/**
 * Description: 接口地址
 */
public class Contacts {
    //阿里云主机
    public static String aliyuncs = System.getProperty("ancient.upload", "http://oss.app.example/");
    //接口域名
    public static String onlineAppDomainUrl = System.getProperty("ancient.api", "https://api.app.example/");

    /**
     * Web page host used when status is true; testUrl below is used when it is false.
     */
    public static String onlineUrl = "https://web.app.example/";
    public static String testUrl = "https://dev.web.app.example/";
    //接口域名
    public static String testAppDomainUrl = System.getProperty("ancient.api", "https://test-api.app.example/");
    //正式/测试
    public static boolean status = true;
    //最终域名
    public static String domainAppUrl = status ? onlineAppDomainUrl : testAppDomainUrl;
    public static String url_api = domainAppUrl + "api/";

    //最终域名
    public static String url_official = status ? onlineUrl : testUrl;
    /**
     * Folder prefix for web resources: "dist_res/" when status is true and "offline_res/"
     * otherwise.
     */
    public static String h5url = status ? "dist_res/" : "offline_res/";
    public static String apk_update = url_api + "common/version";//app升级
    public static String send_code = url_api + "auth/sms";//发送验证码
    public static String auth_login = url_api + "auth/login";//登录
    public static String auth_wechat_login = url_api + "auth/wechat";//微信登陆
    public static String auth_logout = url_api + "auth/logout";//退出
    //地址
    public static String addr_list = url_api + "addr/list";//用户地址列表
    public static String common_city = url_api + "common/city";//归属地
    public static String addr_save = url_api + "addr/save";//新增收货地址
    public static String addr_delete = url_api + "addr/delete";//删除地址
    //图片上传
    public static String oss_auth = url_api + "oss/auth";//oss上传授权
    //公共
    public static String feedback_add = url_api + "feedback/add";//问题反馈/意见反馈
    public static String report_create = url_api + "report/create";//提交举报
    public static String article_create = url_api + "article/create";//发布文章
    public static String profile_edit = url_api + "profile/edit";//修改个人信息
    //商品分享者
    public static String user_info_recommend = url_api + "user_info/recommend";    //推荐
    public static String user_info_nearby = url_api + "user_info/nearby";     //附近的神
    public static String user_info_god = url_api + "user_info/god";           //邀您解锁
    //首页Banner
    public static String ads_items = url_api + "ads/items";
    public static String goods_category = url_api + "user_info/category";     //商品分类
    public static String goods_list = url_api + "user_info/goods";            //商品列表
    public static String video_upload = url_api + "user_info/upload";         //视频上传
    //我的
    public static String scan_code = url_api + "scan/code";                   //扫码
    public static String delete_files = url_api + "files/delete";             //删除图片
    public static String user_info = url_api + "user_info/info";
    //==========================官网地址================================
    public static String user_use_protocol = url_official + "user_use_protocol.html";  //服务协议
    public static String user_privacy_protocol = url_official + "user_privacy_protocol.html";//隐私协议
    public static String about_us = url_official + "about_me.html";  //关于我们
    public static String binding_phone = url_official + "binding_phone.html";        //绑定手机号
    public static String real_name_auth = url_official + "real_name_auth.html";      //实名认证
    public static String vip_level = url_official + "vip_level.html";                //VIP等级说明

    public static String HomeWeb = url_official + "home.html";                //首页内层
    public static String classification = url_official + "classification.html";      //分类
    public static String saler_talent = url_official + "saler_talent.html";          //买手达人
    public static String nabob_ranking = url_official + "nabob_ranking.html ";       //巨富排行榜
    /**
     * AdvertHelper.skip opens this page for scene 1; saler_talent above is opened for scene 2.
     */
    public static String good_ranking = url_official + "good_ranking.html";          //传奇排行榜
    public static String leave_msg_ranking = url_official + "leave_msg_ranking.html";  //留言板

    /**
     * Ends with "?userId=", so callers append the user id directly, as AdvertHelper.skip does with
     * an advert's fid.
     */
    public static String user_homepage = url_official + "user_homepage.html?userId="; //用户主页外层 get --- ?userId=xxxx

    public static String search = url_official + "search.html";                      //搜索
    public static String Discover = url_official + "discover.html";                  //朋友圈外层
    public static String discover_follow = url_official + "discover_follow.html";    //朋友圈关注
    public static String discover_recommend = url_official + "discover_recommend.html";//朋友圈推荐
    public static String discover_newest = url_official + "discover_newest.html";    //朋友圈最新
    public static String discover_notice = url_official + "discover_notice.html";    //朋友圈消息页
    public static String PersonalWeb = url_official + "user_center.html";            //我的页面内层
    /**
     * For scene 3, AdvertHelper.skip appends "?data=" and a JSON object to this address.
     */
    public static String goods_details = url_official + "goods_details.html";        //商品详情
    public static String discover_notice_details = url_official + "discover_notice_details.html";//朋友圈详情---xx 互动
    public static String discover_details = url_official + "discover_details.html";   //朋友圈详情---xxx 朋友圈
    /**
     * Ends with a query key, so the order id is appended directly; refund_details below works the
     * same way with the refund value.
     */
    public static String order_details = url_official + "order_details.html?orderid="; //订单交易详情
    public static String refund_details = url_official + "refund_details.html?refund=";//退款详情

    //===========findDalili==============
    public static String fen_list = url_api + "v10/goods/agent/category";            //分类列表
    public static String shop_list = url_api + "v10/goods/agent";                    //代理商品列表
    public static String shop_daili = url_api + "v10/goods/agent/act";               //代理
    public static String shop_qxdaili = url_api + "v10/goods/agent/cancel";          //取消代理
    /**
     * Ends with "?", so callers append the whole query string.
     */
    public static String shop_dailimsg = url_official + "goods_details_agent.html?"; //代理商品详情
    /**
     * Ends with "data=", so callers append the data value.
     */
    public static String shopmsg = url_official + "goods_details.html?data=";         //店铺内商品详情
}
