package cn.pelbedex.xczxapp.utils;

import java.util.UUID;

/**
 * Names the objects that the mag circle stores in Qiniu: a fresh key per file, in a video or
 * image folder, keeping the file's extension.
 */
public final class UploadUtils {

    private UploadUtils() {
    }

    public static String createKey(String path, boolean isVideo) {
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        return "mag/" + (isVideo ? "video/" : "image/") + UUID.randomUUID().toString().replace("-", "") + extension;
    }
}
