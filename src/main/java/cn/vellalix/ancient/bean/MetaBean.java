package cn.vellalix.ancient.bean;

/**
 * The "extra" of a web page's shopDetail talk request: {goods_name, goods_id, imgurl, price,
 * sale_id}.
 */
public class MetaBean {

    private String goods_name;
    private String goods_id;
    private String imgurl;
    private String price;
    private String sale_id;

    public String getGoods_name() { return goods_name; }
    public String getGoods_id() { return goods_id; }
    public String getImgurl() { return imgurl; }
    public String getPrice() { return price; }
    public String getSale_id() { return sale_id; }
}
