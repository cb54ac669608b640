package cn.vellalix.ancient.bean;

import java.util.List;

/**
 * Reply of common_city: {"code","msg","data":[{fullname, area_code}]}, the regions under one code
 * ("0" = provinces).
 */
public class AreaBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String fullname;
        private String area_code;

        public String getFullname() { return fullname; }
        public String getArea_code() { return area_code; }
    }
}
