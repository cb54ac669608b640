/*
 * Maps the recommended and god user lists, which share one shape. Each entry holds the user's
 * identity and gender at the top level, a list of category names, and a nested user_info with the
 * profile text, photo keys and verification. Compared with NearBean the same values sit one level
 * deeper, so age is read as getUser_info().getAge().
 */
package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of user_info_recommend / user_info_god: {"code","msg","data":[{no, thumb_img, vip,
 * nick_name, gender, user_category:[{category:{name}}], user_info:{user_real:{is_real}|null, active,
 * zodiac, distance, age, files:[{key}], default_cover}}]}.
 */
public class RecomBean {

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
        /**
         * Each category name sits two objects down:
         * getUser_category().get(i).getCategory().getName().
         */
        private List<UserCategoryBean> user_category;
        /**
         * Null if the reply omits user_info, so every profile read needs a guard first.
         */
        private UserInfoBean user_info;

        public String getNo() { return no; }
        public String getThumb_img() { return thumb_img; }
        public String getVip() { return vip; }
        public String getNick_name() { return nick_name; }
        public int getGender() { return gender; }
        public List<UserCategoryBean> getUser_category() { return user_category; }
        public UserInfoBean getUser_info() { return user_info; }

        public static class UserCategoryBean {
            private CategoryBean category;

            public CategoryBean getCategory() { return category; }

            public static class CategoryBean {
                private String name;

                public String getName() { return name; }
            }
        }

        public static class UserInfoBean {
            /**
             * The reply allows this to be null, so check it before calling getIs_real.
             */
            private UserRealBean user_real;
            private String active;
            private String zodiac;
            private String distance;
            private String age;
            /**
             * files holds bare keys; default_cover is a separate string next to them.
             */
            private List<FilesBean> files;
            private String default_cover;

            public UserRealBean getUser_real() { return user_real; }
            public String getActive() { return active; }
            public String getZodiac() { return zodiac; }
            public String getDistance() { return distance; }
            public String getAge() { return age; }
            public List<FilesBean> getFiles() { return files; }
            public String getDefault_cover() { return default_cover; }

            public static class UserRealBean {
                /** 1 = verified. */
                private int is_real;

                public int getIs_real() { return is_real; }
            }

            public static class FilesBean {
                private String key;

                public String getKey() { return key; }
            }
        }
    }
}
