// Stands in for the notes app's subscription store, notes…/api/subscribe on every host.
package stubserver;

import com.google.gson.JsonObject;

/**
 * api/subscribe with appid, usertoken (the note token handed out at login), id (the note user id)
 * and username: GET answers {code 200, msg, data:{subscribe:"id,id,…"}} ("" before any save); POST
 * with subscribe=ids stores them in {@link State#subscriptions} and answers the same. A token that
 * is not the live one of that user gives code 401.
 */
public final class SubscribeHandler implements Handler {

    private final State state;

    SubscribeHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) {
        State.Session session = null;
        for (State.Session s : state.sessions.values()) {
            if (s.noteToken.equals(req.param("usertoken")) && !s.expired()) {
                session = s;
            }
        }
        if (session == null || !session.userId.equals(req.param("id"))) {
            JsonObject refused = new JsonObject();
            refused.addProperty("code", 401);
            refused.addProperty("msg", "usertoken 无效");
            return Reply.json(refused);
        }
        if ("POST".equals(req.method)) {
            state.subscriptions.put(session.userId, req.param("subscribe").trim());
        }
        JsonObject data = new JsonObject();
        data.addProperty("subscribe", state.subscriptions.getOrDefault(session.userId, ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "POST".equals(req.method) ? "保存成功" : "ok");
        answer.add("data", data);
        return Reply.json(answer);
    }
}
