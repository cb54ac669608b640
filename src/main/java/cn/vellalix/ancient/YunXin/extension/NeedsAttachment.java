/*
 * Note, image URL and price of a needs post, kept as strings. Gson serializes them through
 * CustomAttachParser, with the field names as the JSON keys.
 */
package cn.vellalix.ancient.YunXin.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A needs (求购) post sent in a chat: its note, image URL and price.
 */
public class NeedsAttachment implements MsgAttachment {

    private String note;
    private String imgurl;
    private String price;

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }

    @Override
    public String toJson(boolean send) {
        // Tagged TYPE_NEEDS so the parser rebuilds this class; the send flag is not used.
        return CustomAttachParser.packData(CustomAttachParser.TYPE_NEEDS, this);
    }
}
