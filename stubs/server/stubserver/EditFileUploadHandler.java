// Stands in for the backend's cover upload of a stored big file, /apc/server/editfileupload.php on every host (the audio post's edit).
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * POST fid (a big file of a form post in {@link State#forms}), code = md5("xczx" + its CreateDate + "123")
 * and the picture as file: keeps the picture in {@link State#uploads} as that file's cover (thumb).
 */
public final class EditFileUploadHandler implements Handler {

    static final String PATH = "/apc/server/editfileupload.php";

    private final State state;

    EditFileUploadHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        JsonObject file = null;
        for (JsonObject form : state.forms.values()) {
            file = file != null ? file : CmsApiHandler.byId(form.getAsJsonArray("bigfiles"), req.param("fid"));
        }
        if (file == null) {
            return Reply.json(OcApiHandler.answer("no", "文件不存在"));
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                ("xczx" + file.get("CreateDate").getAsString() + "123").getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new BigInteger(1, md5)).equals(req.param("code"))) {
            return Reply.json(OcApiHandler.answer("no", "校验失败"));
        }
        Req.Part picture = req.files.get("file");
        if (picture == null || picture.bytes.length == 0) {
            return Reply.json(OcApiHandler.answer("no", "请选择图片"));
        }
        file.addProperty("thumb", state.addUpload(new State.Upload(picture.contentType, picture.bytes)));
        return Reply.json(OcApiHandler.answer("yes", "上传成功"));
    }
}
