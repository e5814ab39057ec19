// Stands in for the backend's user-center menus (the configuration's innermenusBean.url, /menus/inner/).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The user center's menu entries from data/menus.json ("inner") for the user of a live sign, as
 * {code:"yes", MENUS:[{name, leadtitle, image, url, turn}]} (also as "data"); a missing, unknown or
 * expired sign, or a userid that is not the sign's user, gets code "no".
 */
public final class InnerMenusHandler implements Handler {

    private final State state;

    InnerMenusHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        State.Session session = state.session(req.param("sign"));
        if (session == null) {
            return Reply.json(OcApiHandler.answer("no", "用户未登录"));
        }
        if (session.expired()) {
            return Reply.json(OcApiHandler.answer("no", "登录已过期，请重新登录"));
        }
        String userId = req.param("userid");
        if (!userId.isEmpty() && !userId.equals(session.userId)) {
            return Reply.json(OcApiHandler.answer("no", "用户不匹配"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.data("menus.json").getAsJsonObject().getAsJsonArray("inner")) {
            list.add(e);
        }
        JsonObject answer = OcApiHandler.answer("yes", "ok");
        answer.add("MENUS", list);
        answer.add("data", list);
        return Reply.json(answer);
    }
}
