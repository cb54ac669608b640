package cn.vellalix.ancient.YunXin.extension;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Reads the custom attachments of this app back from their JSON, {"type":..,"data":{..}}:
 * type 1 is a GoodsAttachment, 2 a NeedsAttachment; any other type gives null.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    public static final int TYPE_GOODS = 1;
    public static final int TYPE_NEEDS = 2;

    @Override
    public MsgAttachment parse(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        JsonElement data = object.get("data");
        switch (object.get("type").getAsInt()) {
            case TYPE_GOODS:
                return new Gson().fromJson(data, GoodsAttachment.class);
            case TYPE_NEEDS:
                return new Gson().fromJson(data, NeedsAttachment.class);
            default:
                return null;
        }
    }

    /** The JSON of an attachment: its type and its fields. */
    public static String packData(int type, MsgAttachment attachment) {
        JsonObject object = new JsonObject();
        object.addProperty("type", type);
        object.add("data", new Gson().toJsonTree(attachment));
        return object.toString();
    }
}
