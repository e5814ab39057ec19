// Stands in for the notes app's public-account directory (星辰号), notes…/api/mp/mplist on every host, and for the XYun tab's channel list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * api/mp/mplist: the accounts of data/mp.json (GridItemEntity keys), those named by id (a comma
 * list) and/or whose desc holds the keyword desc, paged by limit (default 10) and page (from 1).
 * Answers {code "200", msg, data:[…], total, pages}.
 */
public final class MpHandler implements Handler {

    private final State state;

    MpHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        List<String> ids = new ArrayList<>(Arrays.asList(req.param("id").split(",")));
        ids.removeIf(s -> s.trim().isEmpty());
        String keyword = req.param("desc").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.data("mp.json").getAsJsonArray()) {
            JsonObject mp = e.getAsJsonObject();
            if ((ids.isEmpty() || ids.contains(mp.get("id").getAsString()))
                    && mp.get("desc").getAsString().toLowerCase().contains(keyword)) {
                found.add(mp);
            }
        }
        int limit = Math.max(1, req.intParam("limit", 10));
        int from = (int) Math.min(found.size(), (long) (Math.max(1, req.intParam("page", 1)) - 1) * limit);
        JsonArray data = new JsonArray();
        found.subList(from, (int) Math.min(found.size(), (long) from + limit)).forEach(data::add);
        JsonObject answer = OcApiHandler.answer("200", data.size() == 0 ? "没有找到" : "ok");
        answer.add("data", data);
        answer.addProperty("total", found.size());
        answer.addProperty("pages", (int) ((found.size() + (long) limit - 1) / limit));
        return Reply.json(answer);
    }

    /**
     * The XYun tab's channels (ugc/uc/user/favlist, or the config's xYunEntity.mysubscribe, asked with all=1 and
     * no sign): the accounts of data/mp.json that have a page → {code "ok", msg, data:{Fav1_List:[{ChannelId,
     * ChannelName, LinkUrl}]}}, SubscribeWrapper's keys.
     */
    Reply channels(Req req) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.data("mp.json").getAsJsonArray()) {
            JsonObject mp = e.getAsJsonObject();
            if (!mp.get("link").getAsString().isEmpty()) {
                JsonObject channel = new JsonObject();
                channel.add("ChannelId", mp.get("id"));
                channel.add("ChannelName", mp.get("desc"));
                channel.add("LinkUrl", mp.get("link"));
                list.add(channel);
            }
        }
        JsonObject data = new JsonObject();
        data.add("Fav1_List", list);
        JsonObject answer = OcApiHandler.answer("ok", "");
        answer.add("data", data);
        return Reply.json(answer);
    }
}
