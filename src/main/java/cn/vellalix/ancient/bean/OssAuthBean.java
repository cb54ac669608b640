package cn.vellalix.ancient.bean;

/**
 * Reply of oss_auth: {"code","msg","data":{policy, accessid, signature, dir}}, the form fields of a
 * direct upload to the OSS bucket.
 */
public class OssAuthBean {

    private String code;
    private String msg;
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String policy;
        private String accessid;
        private String signature;
        private String dir;

        public String getPolicy() { return policy; }
        public String getAccessid() { return accessid; }
        public String getSignature() { return signature; }
        public String getDir() { return dir; }
    }
}
