package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of fen_list (goods categories): {"code","msg","data":[{id, name, parent_id, list_img}]}.
 * DataBean is also built in code for the leading "全部" tab.
 */
public class FenleiBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private String name;
        private int parent_id;
        private String list_img;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public void setParent_id(int parent_id) { this.parent_id = parent_id; }
        public void setList_img(String list_img) { this.list_img = list_img; }
    }
}
