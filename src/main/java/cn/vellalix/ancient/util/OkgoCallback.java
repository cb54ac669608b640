/*
 * Hooks for OkgoRequest replies: onSuccess must be written and gets the raw body and msg; the
 * other hooks do nothing unless overridden.
 */
package cn.vellalix.ancient.util;

public abstract class OkgoCallback {
    abstract public void onSuccess(String jsonData,String Msg);
    public void before(){};
    public void after(){};
    public void onFaild(String Msg){}
    public void onFaildCode(String Code,String Msg){}
    public void onFaildJson(String jsonData){
    }
}
