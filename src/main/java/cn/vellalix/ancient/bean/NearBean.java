/*
 * Maps the nearby-users reply. Each entry is one user with profile text, photo keys, an optional
 * verification object and a list of category names nested two levels down. Unlike RecomBean, the
 * profile fields sit directly on the entry rather than under user_info, so the two replies need
 * separate types even though they carry the same values.
 */
package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of user_info_nearby: {"code","msg","data":[{no, thumb_img, vip, nick_name, gender, zodiac,
 * active, distance, age, default_cover, files:[{key}], user_real:{is_real}|null,
 * user_category:[{category:{name}}]}]}.
 */
public class NearBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String no;
        private String thumb_img;
        private String vip;
        private String nick_name;
        /** 2 = female. */
        private int gender;
        private String zodiac;
        private String active;
        /**
         * distance, age and active stay strings as sent; no unit or format is fixed here.
         */
        private String distance;
        private String age;
        private String default_cover;
        /**
         * Null if the reply omits files. Each item gives only a key.
         */
        private List<FilesBean> files;
        /**
         * The reply allows user_real to be null, so check it before calling getIs_real.
         */
        private UserRealBean user_real;
        private List<UserCategoryBean> user_category;

        public String getNo() { return no; }
        public String getThumb_img() { return thumb_img; }
        public String getVip() { return vip; }
        public String getNick_name() { return nick_name; }
        public int getGender() { return gender; }
        public String getZodiac() { return zodiac; }
        public String getActive() { return active; }
        public String getDistance() { return distance; }
        public String getAge() { return age; }
        public String getDefault_cover() { return default_cover; }
        public List<FilesBean> getFiles() { return files; }
        public UserRealBean getUser_real() { return user_real; }
        /**
         * A category name is reached through getUser_category().get(i).getCategory().getName().
         */
        public List<UserCategoryBean> getUser_category() { return user_category; }

        public static class FilesBean {
            private String key;

            public String getKey() { return key; }
        }

        public static class UserRealBean {
            /** 1 = verified. */
            private int is_real;

            public int getIs_real() { return is_real; }
        }

        public static class UserCategoryBean {
            private CategoryBean category;

            public CategoryBean getCategory() { return category; }

            public static class CategoryBean {
                private String name;

                public String getName() { return name; }
            }
        }
    }
}
