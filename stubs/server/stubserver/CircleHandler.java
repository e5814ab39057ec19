// Stands in for the backend's circle (quan) API, /index.php?d=api on every host: the classAction, fileAction and contAction of the circle publish screen.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * a=quanlist lists the circles of data/circles.json to a live sign, and as cur the one whose hid is asked (a post's, on its edit);
 * a=upload keeps "file" (a text item sends none) in
 * {@link State#uploads} and answers its id as idlist (G1) and id (G2); a=add stores the post (hid, title, text and the
 * items of the Base64 JSON filelist) in {@link State#circlePosts} under the next id; a=view (id) answers the
 * sign's own post as data{id, hid, title, text_content} and its files (each stored item with the domain and
 * path of its upload); a=edit (id, same owner) replaces the post's hid, title, text and filelist.
 */
public final class CircleHandler implements Handler {

    static final String PATH = "/index.php";

    private final State state;

    CircleHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        if (!"api".equals(req.param("d"))) {
            return Reply.notFound("d " + req.param("d"));
        }
        State.Session session = state.liveSession(req.param("sign"));
        if (session == null) {
            return Reply.json(OcApiHandler.answer("no", "请先登录"));
        }
        switch (req.param("a")) {
            case "quanlist": {
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("data", state.data("circles.json"));
                for (JsonElement circle : answer.getAsJsonArray("data")) {
                    if (circle.getAsJsonObject().get("hid").getAsString().equals(req.param("hid"))) {
                        answer.add("cur", circle);
                    }
                }
                return Reply.json(answer);
            }
            case "upload": {
                // A text item is sent with no file: it gets an id of its own, as an empty attachment.
                Req.Part file = req.files.get("file");
                State.Upload upload = file == null ? new State.Upload("text/plain", new byte[0]) : new State.Upload(file.contentType, file.bytes);
                JsonObject answer = OcApiHandler.answer("yes", "上传成功");
                int id = state.addUpload(upload);
                answer.addProperty("idlist", String.valueOf(id));
                answer.addProperty("id", id);
                return Reply.json(answer);
            }
            case "view": {
                JsonObject post = own(req, session);
                if (post == null) {
                    return Reply.json(OcApiHandler.answer("no", "文章不存在"));
                }
                JsonObject data = new JsonObject();
                data.add("id", post.get("id"));
                data.addProperty("hid", post.get("hid").getAsInt());
                data.add("title", post.get("title"));
                data.add("text_content", post.get("text"));
                JsonArray files = new JsonArray();
                for (JsonElement f : post.getAsJsonArray("filelist")) {
                    JsonObject file = f.getAsJsonObject().deepCopy();
                    file.addProperty("domain", req.origin());
                    file.addProperty("path", UploadHandler.PATH + "?uploadileid=" + file.get("id").getAsString());
                    files.add(file);
                }
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("data", data);
                answer.add("files", files);
                return Reply.json(answer);
            }
            case "add":
            case "edit": {
                if (req.param("title").isEmpty() || req.intParam("hid", -1) < 0) {
                    return Reply.json(OcApiHandler.answer("no", "请选择圈子并填写标题"));
                }
                JsonObject post = "add".equals(req.param("a")) ? new JsonObject() : own(req, session);
                if (post == null) {
                    return Reply.json(OcApiHandler.answer("no", "文章不存在"));
                }
                post.addProperty("hid", req.param("hid"));
                post.addProperty("userid", session.userId);
                post.addProperty("title", req.param("title"));
                post.addProperty("text", req.param("text"));
                String files = req.param("filelist");
                post.add("filelist", files.isEmpty() ? new JsonArray() : JsonParser.parseString(
                        new String(Base64.getMimeDecoder().decode(files), StandardCharsets.UTF_8)).getAsJsonArray());
                if (!post.has("id")) {
                    post.addProperty("id", state.circlePosts.size() + 1);
                    state.circlePosts.add(post);
                }
                return Reply.json(OcApiHandler.answer("yes", "发表成功"));
            }
            default:
                return Reply.notFound("a " + req.param("a"));
        }
    }

    /** The post with the asked id, if the session's user wrote it. */
    private JsonObject own(Req req, State.Session session) {
        for (JsonObject post : state.circlePosts) {
            if (post.get("id").getAsInt() == req.intParam("id", -1) && post.get("userid").getAsString().equals(session.userId)) {
                return post;
            }
        }
        return null;
    }
}
