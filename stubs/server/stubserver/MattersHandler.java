// Stands in for the NAS (网盘) upload service, /api/matters on nas.* hosts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * The three-step upload that the note screens make, each step authenticated by the xPan token
 * (header x-token) that synAuthApi handed out:
 * <ol>
 * <li>POST /api/matters with JSON {name, sid, size, type} creates the matter and answers
 * {code 0, data {alias, uploader {upURL, upHeaders}}};</li>
 * <li>PUT &lt;upURL&gt; with the file and the upHeaders (they carry a one-time upload token);</li>
 * <li>PATCH /api/matters/&lt;alias&gt;/done answers {code 0, data {url}}, where a GET returns the
 * stored bytes.</li>
 * </ol>
 * A refused step answers a non-zero code with msg.
 */
public final class MattersHandler implements Handler {

    static final String PATH = "/api/matters";
    private static final String UPLOAD_TOKEN = "X-Upload-Token";

    private final State state;

    MattersHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) {
        String[] parts = req.path.substring(PATH.length()).split("/");
        if (parts.length <= 1) {
            return "POST".equals(req.method) ? create(req) : Reply.notFound(req.path);
        }
        State.Matter matter = state.matters.get(parts[1]);
        String step = parts.length > 2 ? parts[2] : "";
        if (matter == null) {
            return Reply.notFound(req.path);
        }
        if ("object".equals(step) && "PUT".equals(req.method)) {
            if (!matter.uploadToken.equals(req.headers.getFirst(UPLOAD_TOKEN)) || matter.done) {
                return Reply.json(answer(403, "上传凭证无效"));
            }
            matter.bytes = req.body;
            return Reply.json(answer(0, "ok"));
        }
        if ("object".equals(step) && "GET".equals(req.method)) {
            return matter.done ? Reply.bytes(matter.type, matter.bytes) : Reply.notFound(req.path);
        }
        if ("done".equals(step) && "PATCH".equals(req.method)) {
            State.Session session = state.sessionByToken(tokenOf(req), false);
            if (session == null || !session.userId.equals(matter.userId)) {
                return Reply.json(answer(401, "x-token无效或已过期"));
            }
            if (matter.bytes == null) {
                return Reply.json(answer(400, "文件还未上传"));
            }
            matter.done = true;
            JsonObject data = new JsonObject();
            data.addProperty("alias", matter.alias);
            data.addProperty("url", url(req, matter));
            JsonObject a = answer(0, "ok");
            a.add("data", data);
            return Reply.json(a);
        }
        return Reply.notFound(req.path);
    }

    private Reply create(Req req) {
        State.Session session = state.sessionByToken(tokenOf(req), false);
        if (session == null) {
            return Reply.json(answer(401, "x-token无效或已过期"));
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json(answer(400, "参数错误"));
        }
        String name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString() : "";
        if (name.isEmpty()) {
            return Reply.json(answer(400, "缺少文件名"));
        }
        String type = body.has("type") && !body.get("type").isJsonNull() ? body.get("type").getAsString() : "application/octet-stream";
        State.Matter matter = new State.Matter(state.token().substring(0, 12), session.userId, name, type, state.token());
        state.matters.put(matter.alias, matter);
        JsonObject headers = new JsonObject();
        JsonArray contentType = new JsonArray();
        contentType.add(type);
        headers.add("Content-Type", contentType);
        headers.addProperty(UPLOAD_TOKEN, matter.uploadToken);
        JsonObject uploader = new JsonObject();
        uploader.addProperty("upURL", url(req, matter));
        uploader.add("upHeaders", headers);
        JsonObject data = new JsonObject();
        data.addProperty("alias", matter.alias);
        data.addProperty("name", name);
        data.add("uploader", uploader);
        JsonObject a = answer(0, "ok");
        a.add("data", data);
        return Reply.json(a);
    }

    private static String tokenOf(Req req) {
        String token = req.headers.getFirst("x-token");
        return token == null ? "" : token;
    }

    private static String url(Req req, State.Matter matter) {
        return req.origin() + PATH + "/" + matter.alias + "/object";
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
