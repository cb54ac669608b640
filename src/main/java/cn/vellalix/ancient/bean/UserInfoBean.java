/*
 * Maps the user info reply. is_real stays a string, so it is compared with "1" as text, unlike the
 * int is_real in NearBean.
 */
package cn.vellalix.ancient.bean;

/**
 * Reply of user_info: {"code","msg","data":{mobile, role, is_real}}; is_real "1" = verified.
 */
public class UserInfoBean {

    private String code;
    private String msg;
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String mobile;
        private String role;
        private String is_real;

        public String getMobile() { return mobile; }
        public String getRole() { return role; }
        public String getIs_real() { return is_real; }
    }
}
