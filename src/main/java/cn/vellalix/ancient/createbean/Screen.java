package cn.vellalix.ancient.createbean;

/**
 * The "screen" object of the bridge's getDeviceInfo reply: {status_bar_height (dp), nav_height (dp),
 * width (px), height (px), density_dpi}.
 */
public class Screen {

    private String status_bar_height;
    private String nav_height;
    private String width;
    private String height;
    private String density_dpi;

    public Screen(String status_bar_height, String nav_height, String width, String height, String density_dpi) {
        this.status_bar_height = status_bar_height;
        this.nav_height = nav_height;
        this.width = width;
        this.height = height;
        this.density_dpi = density_dpi;
    }
}
