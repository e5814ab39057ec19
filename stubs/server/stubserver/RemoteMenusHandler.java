// Stands in for the backend's drawer menus (the configuration's remotemenusBean.url, /menus/remote/).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The side drawer's remote menu entries from data/menus.json ("remote"): entries marked "login" only
 * for a live sign, and the points of the user behind the sign as "integral" ("" without one). The
 * list goes out as "data" (G2 BaseMenuList) and as "MENUS" (G1 drawer), each entry with name,
 * leadtitle, image, url and turn.
 */
public final class RemoteMenusHandler implements Handler {

    private final State state;

    RemoteMenusHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        JsonObject menus = state.data("menus.json").getAsJsonObject();
        State.Session session = state.session(req.param("sign"));
        boolean loggedIn = session != null && !session.expired();
        JsonArray list = new JsonArray();
        for (JsonElement e : menus.getAsJsonArray("remote")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("login") && entry.get("login").getAsBoolean() && !loggedIn) {
                continue;
            }
            entry.remove("login");
            list.add(entry);
        }
        JsonObject answer = OcApiHandler.answer("yes", "ok");
        JsonObject points = menus.getAsJsonObject("points");
        answer.addProperty("integral", loggedIn && points.has(session.userId)
                ? points.get(session.userId).getAsString() : "");
        answer.add("data", list);
        answer.add("MENUS", list);
        return Reply.json(answer);
    }
}
