/*
 * Single-method callback: notifyAllActivity receives an id, a type and data.
 */
package cn.vellalix.ancient.Interface;

public interface IListener {
    void notifyAllActivity(int id, String type, String data);
}
