package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of the ads request: {"code","msg","data":[{files:{key}, scene, fid, sales_id, url}]};
 * files.key is the image URL, scene picks where a tap goes.
 */
public class AdvertBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private FilesBean files;
        private int scene;
        private String fid;
        private String sales_id;
        private String url;

        public FilesBean getFiles() { return files; }
        public int getScene() { return scene; }
        public String getFid() { return fid; }
        public String getSales_id() { return sales_id; }
        public String getUrl() { return url; }

        public static class FilesBean {
            private String key;

            public String getKey() { return key; }
        }
    }
}
