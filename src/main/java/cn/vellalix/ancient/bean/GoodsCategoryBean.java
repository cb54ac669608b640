/*
 * Maps a seller's category list reply, where each entry wraps its category one level down, so
 * callers read getCategory().getName() for each entry.
 */
package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of a seller's goods categories: {"code","msg","data":[{category:{id, name}}]}.
 */
public class GoodsCategoryBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private CategoryBean category;

        public CategoryBean getCategory() { return category; }

        public static class CategoryBean {
            /**
             * The id stays a string as sent, unlike the int id in FenleiBean.
             */
            private String id;
            private String name;

            public String getId() { return id; }
            public String getName() { return name; }
        }
    }
}
