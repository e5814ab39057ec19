// Stands in for the backend's comments, …/ugc/uc/comment/save and …/ugc/uc/comment/list on every host.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Header state 1 (comments) on both calls; another state code answers "error".
 * <ul>
 * <li>save: sign, SiteId, ChannelId, TableId (the document), Subject (the writer's avatar URL),
 * TableType, Content, DocType → adds a comment to {@link State#comments} → {code "ok", msg}; no
 * live sign "nologin", empty Content or an unknown document "error".</li>
 * <li>list: SiteId, ChannelId, TableId, page (from 1; {@link #PAGE_SIZE} a page) → the document's
 * comments, newest first, as CommentEntity keys {code "ok", msg, data:[…], total, pages}.</li>
 * </ul>
 */
public final class CommentHandler implements Handler {

    static final int PAGE_SIZE = 20;

    private final State state;

    CommentHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        String kind = req.headers.getFirst("state");
        if (kind != null && !kind.trim().equals("1")) {
            return Reply.json(OcApiHandler.answer("error", "state 参数错误"));
        }
        return req.path.endsWith("/save") ? save(req) : list(req);
    }

    private Reply save(Req req) throws Exception {
        State.Session session = state.liveSession(req.param("sign"));
        if (session == null) {
            return Reply.json(OcApiHandler.answer("nologin", "请先登录"));
        }
        String content = req.param("Content").trim();
        if (content.isEmpty()) {
            return Reply.json(OcApiHandler.answer("error", "评论内容不能为空"));
        }
        JsonObject doc = state.doc(req.intParam("TableId", 0));
        if (doc == null || doc.get("SiteId").getAsInt() != req.intParam("SiteId", -1)
                || doc.get("ChannelId").getAsInt() != req.intParam("ChannelId", -1)) {
            return Reply.json(OcApiHandler.answer("error", "文章不存在"));
        }
        JsonObject user = state.users.get(session.userId);
        String nickname = UgcDocHandler.text(user, "nickname");
        JsonObject comment = new JsonObject();
        synchronized (state.comments) {
            comment.addProperty("id", state.comments.size() + 1);
            comment.addProperty("userid", session.userId);
            comment.addProperty("UserName", nickname.isEmpty() ? UgcDocHandler.text(user, "username") : nickname);
            comment.addProperty("Subject", req.param("Subject"));
            comment.addProperty("Content", content);
            comment.addProperty("SiteId", doc.get("SiteId").getAsInt());
            comment.addProperty("ChannelId", doc.get("ChannelId").getAsInt());
            comment.addProperty("TableId", doc.get("DocumentNewsId").getAsInt());
            comment.addProperty("DocType", req.intParam("DocType", doc.get("DocType").getAsInt()));
            comment.addProperty("TableType", req.param("TableType"));
            comment.addProperty("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            comment.addProperty("AgreeCount", 0);
            state.comments.add(comment);
        }
        return Reply.json(OcApiHandler.answer("ok", "评论成功"));
    }

    private Reply list(Req req) {
        int docId = req.intParam("TableId", 0);
        int site = req.intParam("SiteId", -1);
        int channel = req.intParam("ChannelId", -1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : state.comments) {
            if (c.get("TableId").getAsInt() == docId && c.get("SiteId").getAsInt() == site
                    && c.get("ChannelId").getAsInt() == channel) {
                found.add(0, c);
            }
        }
        int from = (int) Math.min(found.size(), (long) (Math.max(1, req.intParam("page", 1)) - 1) * PAGE_SIZE);
        JsonArray data = new JsonArray();
        found.subList(from, Math.min(found.size(), from + PAGE_SIZE)).forEach(data::add);
        JsonObject answer = OcApiHandler.answer("ok", data.size() == 0 ? "暂无评论" : "ok");
        answer.add("data", data);
        answer.addProperty("total", found.size());
        answer.addProperty("pages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return Reply.json(answer);
    }
}
