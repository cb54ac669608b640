/*
 * Holds one address in fields that have only setters: it is filled one setter at a time and then
 * serialised with Gson. With no getters, the serialised form is its only output. The keys mirror
 * AddressListBean.DataBean field for field, so the page receives the same names that addr_list
 * uses.
 */
package cn.vellalix.ancient.createbean;

/**
 * The address picked for a page's selectUserAddress request, serialised with Gson and sent back
 * to the page: the same keys as an addr_list entry.
 */
public class SelectUserAddress {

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
    /**
     * Stays 0 unless setIs_default is called, so an address sent without that call is not marked
     * default.
     */
    private int is_default;

    /**
     * A key carries a value only if its setter is called; a string field that is skipped stays
     * null.
     */
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setProvince_name(String province_name) { this.province_name = province_name; }
    public void setProvince_short(String province_short) { this.province_short = province_short; }
    public void setProvince_code(String province_code) { this.province_code = province_code; }
    public void setCity_name(String city_name) { this.city_name = city_name; }
    public void setCity_short(String city_short) { this.city_short = city_short; }
    public void setCity_code(String city_code) { this.city_code = city_code; }
    public void setCounty_name(String county_name) { this.county_name = county_name; }
    public void setCounty_short(String county_short) { this.county_short = county_short; }
    public void setCounty_code(String county_code) { this.county_code = county_code; }
    public void setAddress(String address) { this.address = address; }
    public void setIs_default(int is_default) { this.is_default = is_default; }
}
