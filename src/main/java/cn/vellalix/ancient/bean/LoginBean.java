/*
 * Maps a login reply onto read-only fields. Every value, money and vip included, is kept as the
 * string sent, so callers must parse numbers themselves. The data object carries both the request
 * token and a separate im_id and im_token pair.
 */
package cn.vellalix.ancient.bean;

/**
 * Reply of auth_login / auth_wechat_login: {"code","msg","data":{token, no, vip, role, nick_name,
 * money, thumb, im_id, im_token, mobile}}.
 */
public class LoginBean {

    private String code;
    private String msg;
    private DataBean data;

    /**
     * Null when the reply has no data object, so check it before reading the token.
     */
    public DataBean getData() { return data; }

    public static class DataBean {
        private String token;
        private String no;
        private String vip;
        private String role;
        private String nick_name;
        private String money;
        private String thumb;
        private String im_id;
        private String im_token;
        private String mobile;

        public String getToken() { return token; }
        public String getNo() { return no; }
        public String getVip() { return vip; }
        public String getRole() { return role; }
        public String getNick_name() { return nick_name; }
        public String getMoney() { return money; }
        public String getThumb() { return thumb; }
        public String getIm_id() { return im_id; }
        public String getIm_token() { return im_token; }
        public String getMobile() { return mobile; }
    }
}
