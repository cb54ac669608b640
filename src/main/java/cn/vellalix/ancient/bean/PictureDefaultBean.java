package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * A web page's "media/image" request for plain pictures as the bridge receives it:
 * {"Params":{"meta":{"scene":"default","index":N,"data":[url, ...]}}}.
 */
public class PictureDefaultBean {

    private ParamsBean Params;

    public ParamsBean getParams() { return Params; }

    public static class ParamsBean {
        private MetaBean meta;

        public MetaBean getMeta() { return meta; }

        public static class MetaBean {
            private String scene;
            private int index;
            private List<String> data;

            public int getIndex() { return index; }
            public List<String> getData() { return data; }
        }
    }
}
