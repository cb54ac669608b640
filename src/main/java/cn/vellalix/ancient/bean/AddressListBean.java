/*
 * Maps the address list reply onto private fields that have no setters or constructor, so they are
 * filled only by reflection from the parsed JSON. The outer reply exposes just the entries; code
 * and msg have no getters. Each entry keeps province, city and county as three separate name,
 * short and code triples.
 */
package cn.vellalix.ancient.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of addr_list: {"code","msg","data":[{id, name, mobile, province_name, province_short,
 * province_code, city_name, city_short, city_code, county_name, county_short, county_code, address,
 * is_default}]}. An entry travels in an Intent extra, so DataBean is Serializable.
 */
public class AddressListBean {

    private String code;
    private String msg;
    /**
     * Stays null if nothing fills it, for example a reply without "data", so check it before
     * iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    /**
     * The outer AddressListBean is not Serializable, so single entries can go into an extra, but
     * the whole reply object cannot.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String name;
        private String mobile;
        private String province_name;
        private String province_short;
        private String province_code;
        private String city_name;
        private String city_short;
        private String city_code;
        private String county_name;
        private String county_short;
        private String county_code;
        private String address;
        /** 1 = default address. */
        private int is_default;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getMobile() { return mobile; }
        public String getProvince_name() { return province_name; }
        public String getProvince_short() { return province_short; }
        public String getProvince_code() { return province_code; }
        public String getCity_name() { return city_name; }
        public String getCity_short() { return city_short; }
        public String getCity_code() { return city_code; }
        public String getCounty_name() { return county_name; }
        public String getCounty_short() { return county_short; }
        public String getCounty_code() { return county_code; }
        public String getAddress() { return address; }
        /**
         * Returns 0 when the reply omits is_default, because that is the int default, and 0 does
         * not mean default.
         */
        public int getIs_default() { return is_default; }
    }
}
