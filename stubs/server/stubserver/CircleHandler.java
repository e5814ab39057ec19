// Stands in for the backend's circle (quan) API, /index.php?d=api on every host: the classAction, fileAction and contAction of the circle publish screen.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * a=quanlist lists the circles of data/circles.json to a live sign; a=upload keeps "file" in
 * {@link State#uploads} and answers its id as idlist; a=add stores the post (hid, title, text and the
 * items of the Base64 JSON filelist) in {@link State#circlePosts}.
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
                return Reply.json(answer);
            }
            case "upload": {
                Req.Part file = req.files.get("file");
                if (file == null || file.bytes.length == 0) {
                    return Reply.json(OcApiHandler.answer("no", "请选择文件"));
                }
                JsonObject answer = OcApiHandler.answer("yes", "上传成功");
                answer.addProperty("idlist", String.valueOf(state.addUpload(new State.Upload(file.contentType, file.bytes))));
                return Reply.json(answer);
            }
            case "add": {
                if (req.param("title").isEmpty() || req.intParam("hid", -1) < 0) {
                    return Reply.json(OcApiHandler.answer("no", "请选择圈子并填写标题"));
                }
                JsonObject post = new JsonObject();
                post.addProperty("hid", req.param("hid"));
                post.addProperty("userid", session.userId);
                post.addProperty("title", req.param("title"));
                post.addProperty("text", req.param("text"));
                String files = req.param("filelist");
                post.add("filelist", files.isEmpty() ? new JsonArray() : JsonParser.parseString(
                        new String(Base64.getMimeDecoder().decode(files), StandardCharsets.UTF_8)).getAsJsonArray());
                state.circlePosts.add(post);
                return Reply.json(OcApiHandler.answer("yes", "发表成功"));
            }
            default:
                return Reply.notFound("a " + req.param("a"));
        }
    }
}
