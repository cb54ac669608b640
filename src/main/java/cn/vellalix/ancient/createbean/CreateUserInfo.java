package cn.vellalix.ancient.createbean;

/**
 * The logged-in user as the web bridge hands it to a page (getUserProfile), serialised with Gson:
 * {no, nick_name, token, thumb, im_id, im_token, mobile, money}.
 */
public class CreateUserInfo {

    private String no;
    private String nick_name;
    private String token;
    private String thumb;
    private String im_id;
    private String im_token;
    private String mobile;
    private String money;

    public CreateUserInfo(String no, String nick_name, String token, String thumb, String im_id,
                          String im_token, String mobile, String money) {
        this.no = no;
        this.nick_name = nick_name;
        this.token = token;
        this.thumb = thumb;
        this.im_id = im_id;
        this.im_token = im_token;
        this.mobile = mobile;
        this.money = money;
    }
}
