// Stands in for the backend's account centre, /OcApi/ and /OcApi/login.php?action=... on every host.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;

/**
 * One handler for the OcApi family, switched on the action parameter. Answers use the envelope
 * {code "yes"|"no", msg, sign, rect:{user, userinfo, xnote}} that entity/BaseData and
 * entity/RectModel read; the G1 screens read the same keys with org.json.
 */
public final class OcApiHandler implements Handler {

    /** Where avatars are served; MsgAdapter builds the same URL. */
    static final String AVATAR_URL = "https://u.portal.example/OcApi/login.php?action=getheadimg&img_type=%s&uid=%s";

    private final State state;

    OcApiHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        switch (req.param("action")) {
            case "synLoginApi":
                return login(req);
            case "synGetuserApi":
            case "synUserToken":
            case "synAuthApi":
                return user(req);
            case "synLogoutApi":
                return logout(req);
            case "editheadimg":
                return editAvatar(req);
            case "getheadimg":
                return avatar(req);
            case "syngetIp":
                JsonObject ip = answer("yes", "ok");
                ip.addProperty("ip", req.remoteIp);
                return Reply.json(ip);
            case "synUnionLogin":
                return unionLogin(req);
            default:
                return Reply.json(answer("no", "未知的请求: " + req.param("action")));
        }
    }

    private Reply login(Req req) {
        String username = req.param("username").trim();
        String userpass = req.param("userpass");
        if (username.isEmpty() || userpass.isEmpty()) {
            return Reply.json(answer("no", "请输入用户名和密码"));
        }
        JsonObject user = state.userByName(username);
        if (user == null) {
            return Reply.json(answer("no", "用户不存在"));
        }
        if (!Passwords.matches(userpass, "1".equals(req.param("issafe")), user.get("password").getAsString())) {
            return Reply.json(answer("no", "密码错误"));
        }
        State.Session session = state.login(user.get("userid").getAsString());
        return Reply.json(withUser(answer("yes", "登录成功"), session, true));
    }

    /** synGetuserApi, synUserToken (also renews the sign) and synAuthApi: the user behind a sign. */
    private Reply user(Req req) {
        State.Session session = state.session(req.param("sign"));
        JsonObject failure = checkSession(session);
        if (failure != null) {
            return Reply.json(failure);
        }
        if ("synUserToken".equals(req.param("action"))) {
            session.expiresAt = System.currentTimeMillis() + state.signMillis;
        }
        boolean withNote = !"synGetuserApi".equals(req.param("action")) || "1".equals(req.param("syntoken"));
        return Reply.json(withUser(answer("yes", "ok"), session, withNote));
    }

    private Reply logout(Req req) {
        State.Session session = state.sessions.remove(req.param("sign"));
        return Reply.json(session == null ? answer("no", "用户未登录") : answer("yes", "退出成功"));
    }

    private Reply editAvatar(Req req) {
        State.Session session = state.session(req.param("sign"));
        JsonObject failure = checkSession(session);
        if (failure != null) {
            return Reply.json(failure);
        }
        if (!session.userId.equals(req.param("uid"))) {
            return Reply.json(answer("no", "只能修改自己的头像"));
        }
        Req.Part file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.json(answer("no", "请选择图片"));
        }
        String type = file.contentType;
        if (type == null || !type.startsWith("image/")) {
            type = guessImageType(file.fileName);
        }
        if (type == null) {
            return Reply.json(answer("no", "头像只能是图片"));
        }
        state.avatars.put(session.userId, new State.Upload(type, file.bytes));
        JsonObject images = new JsonObject();
        images.addProperty("big", String.format(AVATAR_URL, "Big", session.userId));
        images.addProperty("medium", String.format(AVATAR_URL, "Medium", session.userId));
        images.addProperty("small", String.format(AVATAR_URL, "Small", session.userId));
        JsonObject rect = new JsonObject();
        rect.add("images", images);
        JsonObject answer = answer("yes", "头像修改成功");
        answer.add("rect", rect);
        return Reply.json(answer);
    }

    /** The uploaded avatar, or a plain square in a colour of the user's own when none was uploaded. */
    private Reply avatar(Req req) throws Exception {
        String uid = req.param("uid");
        if (!state.users.containsKey(uid)) {
            return Reply.notFound("avatar of user " + uid);
        }
        State.Upload upload = state.avatars.get(uid);
        if (upload != null) {
            return Reply.bytes(upload.contentType, upload.bytes);
        }
        int size = "Big".equalsIgnoreCase(req.param("img_type")) ? 200 : "Small".equalsIgnoreCase(req.param("img_type")) ? 48 : 100;
        Color color = Color.getHSBColor((uid.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        return Reply.bytes("image/png", Files.png(size, size, color, 0));
    }

    /**
     * The page that WeChat/QQ sign-in opens: finds the user bound to the platform id (or binds it to
     * the signed-in user, or registers a new one), opens a session and hands the sign to the app
     * through the page's JS bridge (Blink.loginNotice), which then calls synGetuserApi.
     */
    private Reply unionLogin(Req req) {
        String type = req.param("type");
        String id = req.param("unionid").isEmpty() || "null".equals(req.param("unionid")) ? req.param("key") : req.param("unionid");
        if (id.isEmpty() || !(type.equals("wx") || type.equals("qq"))) {
            return Reply.html(page("登录失败", "缺少第三方账号信息", null));
        }
        String bindKey = "bind_" + type;
        JsonObject user = null;
        for (JsonObject u : state.users.values()) {
            if (u.has(bindKey) && u.get(bindKey).getAsString().equals(id)) {
                user = u;
            }
        }
        State.Session current = state.session(req.param("sign"));
        if (user == null && current != null && !current.expired()) {
            user = state.users.get(current.userId);
            user.addProperty(bindKey, id);
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("username", type + "_" + id);
            user.addProperty("password", state.token());
            user.addProperty("phone", "");
            user.addProperty("realname", "");
            String nickname = req.param("nickname");
            user.addProperty("nickname", nickname.isEmpty() ? (type.equals("wx") ? "微信用户" : "QQ用户") : nickname);
            user.addProperty("gendar", "0");
            user.addProperty("age", "");
            user.addProperty("occupational", "");
            user.addProperty("sign", "");
            user.addProperty(bindKey, id);
            state.addUser(user);
        }
        State.Session session = state.login(user.get("userid").getAsString());
        JsonObject notice = new JsonObject();
        notice.addProperty("sign", session.sign);
        notice.addProperty("step", 2);
        return Reply.html(page("登录成功", user.get("nickname").getAsString() + "，已登录", notice.toString()));
    }

    private static String page(String title, String text, String loginNotice) {
        String script = loginNotice == null ? "" : "<script>if (window.Blink && window.Blink.loginNotice) { window.Blink.loginNotice('"
                + loginNotice.replace("'", "\\'") + "'); }</script>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text.replace("<", "&lt;") + "</p>" + script + "</body></html>";
    }

    /** Null when the sign belongs to a live session, else the failure answer. */
    static JsonObject checkSession(State.Session session) {
        if (session == null) {
            return answer("no", "用户未登录");
        }
        if (session.expired()) {
            return answer("no", "登录已过期，请重新登录");
        }
        return null;
    }

    static JsonObject answer(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** Adds the sign and rect {sign, user, userinfo[, xnote]} of the session's user. */
    private JsonObject withUser(JsonObject answer, State.Session session, boolean withNote) {
        JsonObject u = state.users.get(session.userId);
        String id = session.userId;
        JsonObject user = new JsonObject();
        user.addProperty("userid", id);
        user.addProperty("username", u.get("username").getAsString());
        user.addProperty("phone", u.get("phone").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("userid", id);
        for (String key : new String[]{"realname", "nickname", "sign", "gendar", "occupational", "age"}) {
            info.addProperty(key, u.get(key).getAsString());
        }
        info.addProperty("avatar1", String.format(AVATAR_URL, "Big", id));
        info.addProperty("avatarmedium1", String.format(AVATAR_URL, "Medium", id));
        info.addProperty("avatarsmall1", String.format(AVATAR_URL, "Small", id));
        JsonObject rect = new JsonObject();
        rect.addProperty("sign", session.sign);
        rect.add("user", user);
        rect.add("userinfo", info);
        if (withNote) {
            JsonObject pan = new JsonObject();
            pan.addProperty("xpan_id", "pan" + id);
            pan.addProperty("xpan_token", session.xPanToken);
            JsonObject note = new JsonObject();
            note.addProperty("token", session.noteToken);
            note.addProperty("userid", Integer.parseInt(id));
            note.addProperty("username", u.get("username").getAsString());
            note.add("xpan", pan);
            rect.add("xnote", note);
        }
        answer.addProperty("sign", session.sign);
        answer.add("rect", rect);
        return answer;
    }

    private static String guessImageType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return null;
    }
}
