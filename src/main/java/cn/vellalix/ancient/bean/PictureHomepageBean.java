/*
 * Parses a homepage picture request from a web page. Unlike the plain picture request, each data
 * entry pairs an id with its url instead of being a bare string. scene has no getter, so it cannot
 * be read from this object.
 */
package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * A web page's "media/image" request for homepage pictures as the bridge receives it:
 * {"Params":{"meta":{"scene":"homepage","index":N,"data":[{id, url}]}}}.
 */
public class PictureHomepageBean {

    /**
     * The capital-P name matches the "Params" key by name; renaming it breaks the mapping.
     */
    private ParamsBean Params;

    public ParamsBean getParams() { return Params; }

    public static class ParamsBean {
        private MetaBean meta;

        public MetaBean getMeta() { return meta; }

        public static class MetaBean {
            private String scene;
            private int index;
            private List<DataBean> data;

            public int getIndex() { return index; }
            public List<DataBean> getData() { return data; }

            public static class DataBean {
                private String id;
                private String url;

                public String getId() { return id; }
                public String getUrl() { return url; }
            }
        }
    }
}
