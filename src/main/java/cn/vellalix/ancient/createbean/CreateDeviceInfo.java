package cn.vellalix.ancient.createbean;

/**
 * The app part of the bridge's getDeviceInfo reply, serialised with Gson:
 * {platform, version_code, version_name}; "device" and "screen" are added next to them.
 */
public class CreateDeviceInfo {

    private String platform;
    private String version_code;
    private String version_name;

    public CreateDeviceInfo(String platform, String version_code, String version_name) {
        this.platform = platform;
        this.version_code = version_code;
        this.version_name = version_name;
    }
}
