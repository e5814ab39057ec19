// Stands in for the backend's big-file upload, /apc/server/appfileupload.php on every host: the fileAction that web pages name.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Takes the multipart part "file" (and "thumbnail" where sent, kept as the file's cover), keeps the bytes in
 * {@link State#uploads} and answers {code "yes", msg, data_back:{uploadileid, filename, size}}; sent with the
 * document_news_id of a stored form post, the file joins that post's big files and data_back also names it as
 * rel:{ID, CreateDate}. A GET
 * with uploadileid serves the stored file back.
 */
public final class UploadHandler implements Handler {

    static final String PATH = "/apc/server/appfileupload.php";

    private final State state;

    UploadHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) {
        if ("GET".equals(req.method)) {
            State.Upload upload = state.uploads.get(req.intParam("uploadileid", -1));
            return upload == null ? Reply.notFound("upload " + req.param("uploadileid")) : Reply.bytes(upload.contentType, upload.bytes);
        }
        Req.Part file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.json(OcApiHandler.answer("no", "请选择文件"));
        }
        String type = file.contentType == null ? "application/octet-stream" : file.contentType;
        State.Upload upload = new State.Upload(type, file.bytes);
        int id = state.addUpload(upload);
        JsonObject back = new JsonObject();
        back.addProperty("uploadileid", id);
        back.addProperty("filename", file.fileName);
        back.addProperty("size", file.bytes.length);
        back.addProperty("url", req.origin() + PATH + "?uploadileid=" + id);
        Req.Part thumb = req.files.get("thumbnail");
        if (thumb != null && thumb.bytes.length > 0) {
            upload.thumb = state.addUpload(new State.Upload(thumb.contentType, thumb.bytes));
            back.addProperty("thumbid", upload.thumb);
        }
        JsonObject form = state.forms.get(req.intParam("document_news_id", -1));
        if (form != null) {
            // Sent for a stored post (the audio edit's new recording): the file joins its big files, named as rel.
            JsonObject rel = new JsonObject();
            rel.addProperty("ID", String.valueOf(id));
            rel.addProperty("CreateDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            form.getAsJsonArray("bigfiles").add(rel);
            back.add("rel", rel.deepCopy());
        }
        JsonObject answer = OcApiHandler.answer("yes", "上传成功");
        answer.add("data_back", back);
        return Reply.json(answer);
    }
}
