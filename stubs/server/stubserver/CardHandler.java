// Stands in for the backend's card reader API, /card/ on every host (the cardApi of a CARD page).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET /card/?ChannelId=&siteid= → {code "1", msg, data:[ChannelItemEntity…]}: the cards of
 * data/cards.json in that channel (every card without ChannelId); code "0" when the channel has none.
 * view/CardDialog checks code "1".
 */
public final class CardHandler implements Handler {

    private final State state;

    CardHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        int channel = req.intParam("ChannelId", -1);
        int site = req.intParam("siteid", -1);
        JsonArray cards = new JsonArray();
        for (JsonElement e : state.data("cards.json").getAsJsonArray()) {
            JsonObject card = e.getAsJsonObject();
            if ((channel < 0 || card.get("ChannelId").getAsInt() == channel)
                    && (site < 0 || card.get("SiteId").getAsInt() == site)) {
                cards.add(card);
            }
        }
        JsonObject answer = OcApiHandler.answer(cards.size() > 0 ? "1" : "0", cards.size() > 0 ? "ok" : "没有卡片");
        answer.add("data", cards);
        return Reply.json(answer);
    }
}
