// Stands in for the backend's user-centre lists under /ugc/uc/: msg/myrecivelist, likeinfo/mylist, comment/mylistall.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists of the user behind {@code sign}, newest first, {@link #PAGE_SIZE} rows a page
 * ({@code page} from 1), in the UGC envelope {code "ok", msg, data:[…]} that entity/BaseData reads.
 * A missing or expired sign answers code "no" with the reason.
 */
public final class MineHandler implements Handler {

    static final String MSG_PATH = "/ugc/uc/msg/myrecivelist";
    static final String LIKE_PATH = "/ugc/uc/likeinfo/mylist";
    static final String COMMENT_PATH = "/ugc/uc/comment/mylistall";
    static final int PAGE_SIZE = 10;

    private final State state;

    MineHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        State.Session session = state.session(req.param("sign"));
        JsonObject failure = OcApiHandler.checkSession(session);
        if (failure != null) {
            return Reply.json(failure);
        }
        List<JsonObject> rows = new ArrayList<>();
        if (req.path.equals(MSG_PATH)) {
            // data/messages.json: the messages sent to each user (ToUserID).
            for (JsonElement m : state.data("messages.json").getAsJsonArray()) {
                if (m.getAsJsonObject().get("ToUserID").getAsString().equals(session.userId)) {
                    rows.add(m.getAsJsonObject());
                }
            }
            rows.sort((a, b) -> b.get("CreateDate").getAsString().compareTo(a.get("CreateDate").getAsString()));
        } else if (req.path.equals(LIKE_PATH)) {
            // State.likes (likeinfo/save), oldest first: each with its document as "article" (entity/LikeEntity).
            for (JsonObject like : state.likes) {
                JsonObject doc = state.doc(like.get("DocId").getAsInt());
                if (like.get("userid").getAsString().equals(session.userId) && doc != null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("DocType", like.get("DocType").getAsInt());
                    row.addProperty("CreateDate", like.get("CreateDate").getAsString());
                    row.add("article", doc);
                    rows.add(0, row);
                }
            }
        } else if (req.path.equals(COMMENT_PATH)) {
            // State.comments (comment/save), in CommentEntity keys: each with its document as "article".
            for (JsonObject comment : state.comments) {
                JsonObject doc = state.doc(comment.get("TableId").getAsInt());
                if (comment.get("userid").getAsString().equals(session.userId) && doc != null) {
                    JsonObject row = comment.deepCopy();
                    row.add("article", doc);
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> b.get("CreateDate").getAsString().compareTo(a.get("CreateDate").getAsString()));
        } else {
            return Reply.notFound(req.path);
        }
        int page = Math.max(1, req.intParam("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            data.add(rows.get(i));
        }
        JsonObject answer = OcApiHandler.answer("ok", "ok");
        answer.add("data", data);
        return Reply.json(answer);
    }
}
