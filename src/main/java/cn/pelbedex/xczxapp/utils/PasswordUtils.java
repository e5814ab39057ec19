package cn.pelbedex.xczxapp.utils;

/**
 * 登录密码处理
 * <p>
 * Scheme: LoginActivity posts {@code userpass = encrypt(password)} together with {@code issafe=1}
 * to OcApi synLoginApi. encrypt returns the MD5 digest of the UTF-8 password as 32 lower-case hex
 * digits (Md5Util.md5), e.g. "123456" gives "e10adc3949ba59abbe56e057f20f883e". It is a one-way
 * digest: the server checks a login by comparing userpass with md5(stored password), or with the
 * digest it stores. The plain password never leaves the device.
 */
public class PasswordUtils {

    /**
     * @param password 用户输入的密码
     * @return 32位小写MD5，null时返回""
     */
    public static String encrypt(String password) {
        if (password == null) {
            return "";
        }
        return Md5Util.md5(password);
    }
}
