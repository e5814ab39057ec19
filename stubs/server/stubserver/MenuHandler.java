// Stands in for the backend's G1/G2 menu lists, /appmenu/?act=left (the main screen's drawer) and act=center (the account centre).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Answers {code, msg, MENUS:[{name, leadtitle, image, url, turn}]} from data/g1-menus.json: the
 * entries marked "login" only for a sign with a live session, each page address carrying that sign.
 * The G2 drawer reads the same list as data and the points of the sign's user as integral ("" without
 * a live sign).
 */
public final class MenuHandler implements Handler {

    private final State state;

    MenuHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        JsonElement list = state.data("g1-menus.json").getAsJsonObject().get(req.param("act"));
        JsonObject answer = new JsonObject();
        if (list == null) {
            answer.addProperty("code", "no");
            answer.addProperty("msg", "未知的菜单: " + req.param("act"));
            return Reply.json(answer);
        }
        State.Session session = state.session(req.param("sign"));
        boolean signedIn = session != null && !session.expired();
        JsonArray menus = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject menu = e.getAsJsonObject().deepCopy();
            if (menu.has("login") && menu.remove("login").getAsBoolean() && !signedIn) {
                continue;
            }
            if (signedIn) {
                menu.addProperty("url", menu.get("url").getAsString() + "?sign=" + session.sign);
            }
            menu.addProperty("turn", String.valueOf(menu.get("turn").getAsInt()));
            menus.add(menu);
        }
        answer.addProperty("code", "yes");
        answer.addProperty("msg", "ok");
        answer.add("MENUS", menus);
        answer.add("data", menus);
        JsonObject points = state.data("g1-menus.json").getAsJsonObject().getAsJsonObject("points");
        answer.addProperty("integral", signedIn && points.has(session.userId) ? points.get(session.userId).getAsString() : "");
        return Reply.json(answer);
    }
}
