/*
 * Parses a page's pay request and exposes only signData, which holds the values a WeChat pay call
 * needs. channel is parsed but has no getter. Every sign field stays a string as sent, timestamp
 * included.
 */
package cn.vellalix.ancient.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A web page's appPay request as the bridge receives it: {"RequestId","MethodName":"appPay",
 * "Params":{"channel":"wechat","signData":{appid, partnerid, prepayid, noncestr, timestamp, package, sign}}}.
 */
public class WeChatPayBean {

    private ParamsBean Params;

    public ParamsBean getParams() { return Params; }

    public static class ParamsBean {
        private String channel;
        private SignDataBean signData;

        public SignDataBean getSignData() { return signData; }

        public static class SignDataBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            private String noncestr;
            private String timestamp;
            /**
             * package is a Java keyword, so the field takes another name and this Gson annotation
             * maps the JSON "package" key onto it.
             */
            @SerializedName("package")
            private String packageX;
            private String sign;

            public String getAppid() { return appid; }
            public String getPartnerid() { return partnerid; }
            public String getPrepayid() { return prepayid; }
            public String getNoncestr() { return noncestr; }
            public String getTimestamp() { return timestamp; }
            public String getPackageX() { return packageX; }
            public String getSign() { return sign; }
        }
    }
}
