package cn.vellalix.ancient.bean;

import java.io.Serializable;

/**
 * The goods a chat is about (shown above the P2P session and sent as a goods message). Built by
 * the web bridge from MetaBean and handed to the session, so it is Serializable.
 */
public class GoodsChatBean implements Serializable {

    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean implements Serializable {
        private String goods_name;
        private String goods_id;
        private String imgurl;
        private String price;
        private String sale_id;
        private String unit;

        public String getGoods_name() { return goods_name; }
        public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
        public String getGoods_id() { return goods_id; }
        public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
        public String getImgurl() { return imgurl; }
        public void setImgurl(String imgurl) { this.imgurl = imgurl; }
        public String getPrice() { return price; }
        public void setPrice(String price) { this.price = price; }
        public String getSale_id() { return sale_id; }
        public void setSale_id(String sale_id) { this.sale_id = sale_id; }
        public String getUnit() { return unit; }
    }
}
