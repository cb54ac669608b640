package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of a seller's goods page: {"code","msg","data":[{goods_id, name, price, thumb:[url, ...],
 * user_no, unit}]}. The adapter appends later pages into getData().
 */
public class GoodsMerchandiseBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String goods_id;
        private String name;
        private String price;
        private List<String> thumb;
        private String user_no;
        private String unit;

        public String getGoods_id() { return goods_id; }
        public String getName() { return name; }
        public String getPrice() { return price; }
        public List<String> getThumb() { return thumb; }
        public String getUser_no() { return user_no; }
        public String getUnit() { return unit; }
    }
}
