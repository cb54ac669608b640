package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of the agent goods list: {"code","msg","data":[{id, name, thumb, price, bonus, is_agent}]};
 * is_agent is flipped locally after an agent / cancel-agent request.
 */
public class GoodShopBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private String name;
        private String thumb;
        private String price;
        private String bonus;
        private boolean is_agent;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getThumb() { return thumb; }
        public String getPrice() { return price; }
        public String getBonus() { return bonus; }
        public boolean isIs_agent() { return is_agent; }
        public void setIs_agent(boolean is_agent) { this.is_agent = is_agent; }
    }
}
