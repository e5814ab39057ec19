// Stands in for the mag circle's backend (q.circle.example/magqdd/...): upload token, topics, posts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * For a live Sign only: api/qiniu.php hands out a signed Qiniu upload token for the bucket that
 * QiniuHandler serves (see {@link QiniuHandler#token}); api/circle.php lists the topics of circle_id from data/mag.json;
 * upload/image.php and upload/video.php answer the locations of keys uploaded to QiniuHandler as the JSON text
 * {type, url} that the post's attachment list ([location,...]) holds;
 * api/addcontent.php keeps the post (content, attachment, circle_id) in {@link State#magPosts}.
 * A location's url, {@code file/<key>}, serves the uploaded bytes to anyone.
 */
public final class MagHandler implements Handler {

    static final String PATH = "/magqdd/";
    static final String FILE_PATH = PATH + "file/";

    private final State state;

    MagHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        if (req.path.startsWith(FILE_PATH)) {
            State.Upload file = state.qiniuFiles.get(req.path.substring(FILE_PATH.length()));
            return file == null ? Reply.notFound(req.path) : Reply.bytes(file.contentType, file.bytes);
        }
        State.Session session = state.liveSession(req.param("Sign"));
        if (session == null) {
            return Reply.json(OcApiHandler.answer("nologin", "请先登录"));
        }
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        switch (name) {
            case "qiniu.php": {
                String policy = "{\"scope\":\"" + QiniuHandler.BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                String token = QiniuHandler.token(policy);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                return ok(data);
            }
            case "circle.php":
                for (JsonElement c : state.data("mag.json").getAsJsonObject().getAsJsonArray("circles")) {
                    JsonObject circle = c.getAsJsonObject();
                    if (circle.get("id").getAsString().equals(req.param("circle_id"))) {
                        JsonArray topics = new JsonArray();
                        for (JsonElement topic : circle.getAsJsonArray("topics")) {
                            JsonObject t = new JsonObject();
                            t.add("name", topic);
                            topics.add(t);
                        }
                        JsonObject data = new JsonObject();
                        data.add("topicsList", topics);
                        return ok(data);
                    }
                }
                return Reply.json(OcApiHandler.answer("no", "圈子不存在"));
            case "image.php":
                if (!state.qiniuFiles.containsKey(req.param("key"))) {
                    return Reply.json(OcApiHandler.answer("no", "缺少文件"));
                }
                return okText(location(req, "image", req.param("key")));
            case "video.php": {
                if (!state.qiniuFiles.containsKey(req.param("key")) || !state.qiniuFiles.containsKey(req.param("thumb"))) {
                    return Reply.json(OcApiHandler.answer("no", "缺少文件"));
                }
                JsonObject data = new JsonObject();
                data.addProperty("image", location(req, "image", req.param("thumb")));
                data.addProperty("video", location(req, "video", req.param("key")));
                return ok(data);
            }
            case "addcontent.php": {
                if (req.param("content").trim().isEmpty() && req.param("attachment").isEmpty()) {
                    return Reply.json(OcApiHandler.answer("no", "请添加内容或图片"));
                }
                JsonObject post = new JsonObject();
                post.addProperty("userId", session.userId);
                for (String field : new String[]{"circle_id", "content", "attachment"}) {
                    post.addProperty(field, req.param(field));
                }
                state.magPosts.add(post);
                return Reply.json(OcApiHandler.answer("ok", "发布成功"));
            }
            default:
                return Reply.notFound(req.path);
        }
    }

    /** A stored file as the post's attachment list names it: the JSON text {type, url}. */
    private static String location(Req req, String type, String key) {
        JsonObject file = new JsonObject();
        file.addProperty("type", type);
        file.addProperty("url", req.origin() + FILE_PATH + key);
        return file.toString();
    }

    private static Reply ok(JsonObject data) {
        JsonObject answer = OcApiHandler.answer("ok", "");
        answer.add("data", data);
        return Reply.json(answer);
    }

    private static Reply okText(String data) {
        JsonObject answer = OcApiHandler.answer("ok", "");
        answer.addProperty("data", data);
        return Reply.json(answer);
    }
}
