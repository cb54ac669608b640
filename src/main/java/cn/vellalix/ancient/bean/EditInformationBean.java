/*
 * Maps the profile edit reply onto fields that have no setters, so they are filled only from the
 * parsed JSON. Most values, height and weight included, stay strings as sent; only gender is an
 * int.
 */
package cn.vellalix.ancient.bean;

/**
 * Reply of profile_edit: {"code","msg","data":{nick_name, no, gender, address, birthday, height,
 * weight, personality, thumb_img, vip}}; gender 1 male, 2 female, anything else not set.
 */
public class EditInformationBean {

    private String code;
    private String msg;
    private DataBean data;

    /**
     * Null when the reply has no data object.
     */
    public DataBean getData() { return data; }

    public static class DataBean {
        private String nick_name;
        private String no;
        /**
         * An absent gender reads as 0, which falls under "not set".
         */
        private int gender;
        private String address;
        private String birthday;
        private String height;
        private String weight;
        private String personality;
        private String thumb_img;
        private String vip;

        public String getNick_name() { return nick_name; }
        public String getNo() { return no; }
        public int getGender() { return gender; }
        public String getAddress() { return address; }
        public String getBirthday() { return birthday; }
        public String getHeight() { return height; }
        public String getWeight() { return weight; }
        public String getPersonality() { return personality; }
        public String getThumb_img() { return thumb_img; }
        public String getVip() { return vip; }
    }
}
