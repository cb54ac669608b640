/*
 * Carries the fields of a goods card as strings. Gson reads and writes them by field name through
 * CustomAttachParser, so the field names are the JSON keys, and renaming one breaks reading cards
 * already sent.
 */
package cn.vellalix.ancient.YunXin.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A goods card sent in a chat: goods id, name, image URL, price, unit and the seller's id.
 */
public class GoodsAttachment implements MsgAttachment {

    private String goods_id;
    private String goods_name;
    private String imgurl;
    private String price;
    private String unit;
    private String sale_id;

    public String getGoods_id() { return goods_id; }
    public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
    public String getGoods_name() { return goods_name; }
    public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getSale_id() { return sale_id; }
    public void setSale_id(String sale_id) { this.sale_id = sale_id; }

    @Override
    public String toJson(boolean send) {
        // The send flag is ignored, so the same JSON is produced for sending and for storage. It
        // is tagged TYPE_GOODS so that parse picks this class.
        return CustomAttachParser.packData(CustomAttachParser.TYPE_GOODS, this);
    }
}
