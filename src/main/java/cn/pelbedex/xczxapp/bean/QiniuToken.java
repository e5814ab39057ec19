package cn.pelbedex.xczxapp.bean;

/**
 * The mag circle's upload token for Qiniu storage (api/qiniu.php).
 */
public class QiniuToken {

    private String token;

    public String getToken() {
        return token;
    }
}
