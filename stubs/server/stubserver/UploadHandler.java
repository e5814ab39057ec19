// Stands in for the backend's big-file upload, /apc/server/appfileupload.php on every host: the fileAction that web pages name.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Takes the multipart part "file" (and "thumbnail" where sent), keeps the bytes in
 * {@link State#uploads} and answers {code "yes", msg, data_back:{uploadileid, filename, size}}. A GET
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
        int id = state.addUpload(new State.Upload(type, file.bytes));
        JsonObject back = new JsonObject();
        back.addProperty("uploadileid", id);
        back.addProperty("filename", file.fileName);
        back.addProperty("size", file.bytes.length);
        back.addProperty("url", req.origin() + PATH + "?uploadileid=" + id);
        Req.Part thumb = req.files.get("thumbnail");
        if (thumb != null && thumb.bytes.length > 0) {
            state.thumbnails.put(id, state.addUpload(new State.Upload(thumb.contentType, thumb.bytes)));
            back.addProperty("thumbid", state.thumbnails.get(id));
        }
        JsonObject answer = OcApiHandler.answer("yes", "上传成功");
        answer.add("data_back", back);
        return Reply.json(answer);
    }
}
