package cn.pelbedex.xczxapp.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

import app.util.LogUtils;
import app.util.StringUtils;
import cn.pelbedex.ndklibrary.NdkHelper;

/**
 * APK签名校验
 * <p>
 * The expected signing certificate comes only from the native library (NdkHelper.getCer). The
 * installed APK's signing certificate must match it: the native value is compared, ignoring case
 * and ':' separators, with the certificate's MD5, SHA-1 and SHA-256 fingerprints (the forms a
 * certificate fingerprint is written in). When the native library cannot be loaded, returns
 * nothing or the APK has no certificate, the check fails.
 */
public class SignatureUtils {

    public static SignatureUtils instance;

    public static SignatureUtils getInstance() {
        if (instance == null) {
            synchronized (SignatureUtils.class) {
                if (instance == null) {
                    instance = new SignatureUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 校验签名
     *
     * @return 与预期签名一致时返回true
     */
    public boolean checkSignature(Activity activity) {
        String expected;
        try {
            expected = NdkHelper.getCer();
        } catch (Throwable e) {
            // UnsatisfiedLinkError on the first use, NoClassDefFoundError after it.
            LogUtils.logError("------签名校验：native库不可用------" + e);
            return false;
        }
        if (StringUtils.isEmpty(expected)) {
            return false;
        }
        expected = normalize(expected);
        for (Signature signature : getSignatures(activity)) {
            byte[] cert = signature.toByteArray();
            if (expected.equals(fingerprint(cert, "MD5")) || expected.equals(fingerprint(cert, "SHA-1"))
                    || expected.equals(fingerprint(cert, "SHA-256"))) {
                return true;
            }
        }
        return false;
    }

    private Signature[] getSignatures(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo != null) {
                    Signature[] signers = info.signingInfo.getApkContentsSigners();
                    return signers != null ? signers : new Signature[0];
                }
                return new Signature[0];
            }
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return info.signatures != null ? info.signatures : new Signature[0];
        } catch (Exception e) {
            e.printStackTrace();
            return new Signature[0];
        }
    }

    private static String fingerprint(byte[] cert, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(cert);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String normalize(String value) {
        return value.replace(":", "").trim().toLowerCase(Locale.US);
    }
}
