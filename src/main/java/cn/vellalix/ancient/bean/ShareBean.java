/*
 * Parses a page's share request and keeps only Params.meta: link, title, logo and description.
 * RequestId, MethodName and uri have no fields here, so none of them is kept.
 */
package cn.vellalix.ancient.bean;

/**
 * A web page's share request as the bridge receives it:
 * {"RequestId","MethodName","Params":{"uri":"native://app/share","meta":{link, title, logo, description}}}.
 */
public class ShareBean {

    /**
     * Named to match the "Params" key exactly.
     */
    private ParamsBean Params;

    public ParamsBean getParams() { return Params; }

    public static class ParamsBean {
        private MetaBean meta;

        public MetaBean getMeta() { return meta; }

        public static class MetaBean {
            private String link;
            private String title;
            private String logo;
            private String description;

            public String getLink() { return link; }
            public String getTitle() { return title; }
            public String getLogo() { return logo; }
            public String getDescription() { return description; }
        }
    }
}
