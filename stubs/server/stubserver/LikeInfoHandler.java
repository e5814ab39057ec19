// Stands in for the backend's likes, …/ugc/uc/likeinfo/save on every host.
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * likeinfo/save: header state 2 (a like; the older TiktokAdapter sends none), sign, SiteId,
 * ChannelId, DocId, DocType. Records one like per user and document in {@link State#likes}; a
 * second save of the same like changes nothing. Answers {code "ok", msg, data:{DocId, AgreeCount,
 * isLike}}; no live sign gives code "nologin", an unknown document or another state code "error".
 */
public final class LikeInfoHandler implements Handler {

    private final State state;

    LikeInfoHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        String kind = req.headers.getFirst("state");
        if (kind != null && !kind.trim().equals("2")) {
            return Reply.json(OcApiHandler.answer("error", "state 参数错误"));
        }
        State.Session session = state.liveSession(req.param("sign"));
        if (session == null) {
            return Reply.json(OcApiHandler.answer("nologin", "请先登录"));
        }
        int docId = req.intParam("DocId", 0);
        JsonObject doc = state.doc(docId);
        if (doc == null || doc.get("SiteId").getAsInt() != req.intParam("SiteId", -1)
                || doc.get("ChannelId").getAsInt() != req.intParam("ChannelId", -1)) {
            return Reply.json(OcApiHandler.answer("error", "文章不存在"));
        }
        boolean had;
        synchronized (state.likes) {
            had = state.likes.stream().anyMatch(l -> l.get("userid").getAsString().equals(session.userId)
                    && l.get("DocId").getAsInt() == docId);
            if (!had) {
                JsonObject like = new JsonObject();
                like.addProperty("userid", session.userId);
                like.addProperty("SiteId", doc.get("SiteId").getAsInt());
                like.addProperty("ChannelId", doc.get("ChannelId").getAsInt());
                like.addProperty("DocId", docId);
                like.addProperty("DocType", doc.get("DocType").getAsInt());
                like.addProperty("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                state.likes.add(like);
            }
        }
        long count = state.likes.stream().filter(l -> l.get("DocId").getAsInt() == docId).count();
        JsonObject data = new JsonObject();
        data.addProperty("DocId", docId);
        data.addProperty("AgreeCount", doc.get("AgreeCount").getAsInt() + count);
        data.addProperty("isLike", true);
        JsonObject answer = OcApiHandler.answer("ok", had ? "已经赞过了" : "点赞成功");
        answer.add("data", data);
        return Reply.json(answer);
    }
}
