package cn.vellalix.ancient.createbean;

/**
 * The "device" object of the bridge's getDeviceInfo reply: {unique_id}.
 */
public class Device {

    private String unique_id;

    public Device(String unique_id) {
        this.unique_id = unique_id;
    }
}
