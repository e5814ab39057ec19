// Stands in for the backend's UGC document lists, …/ugc/uc/doc/{list,listtop,realtop,view} on every host, and the video files the documents name.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The documents of data/docs.json and the cards of data/cards.json (ChannelItemEntity keys), filtered by siteid|SiteId, ChannelId
 * and DocType (comma lists) and keyword (in the title, intro or Keywords), answered as
 * {code "ok", msg, data:[…], lastId, total, pages}.
 * <ul>
 * <li>list: newest first (DocumentNewsId descending); listtop: the pinned ones (Top 1, 2, …) first,
 * then the rest newest first; realtop: by AgreeCount + CommentCount, highest first.</li>
 * <li>Paging: with after_id, the pagesize (default 10) documents that follow the one with that id
 * in this order (after_id_include=1 starts at it; 0 starts at the top; an id not in the list
 * starts at the first older document of a list, else at the top); without it, page (from 1).
 * lastId is the last document's id, or the after_id sent when nothing follows. With a keyword,
 * image and desc describe the topic (the first document's poster, the count).</li>
 * <li>AgreeCount adds the likes in {@link State#likes}, CommentCount the comments written through comment/save; fix_poster=1 puts the title picture in an
 * empty Poster.</li>
 * </ul>
 * view?id= is the article page that LinkUrl names; {@link #MEDIA_PATH}*.mp4 are the videos.
 */
public final class UgcDocHandler implements Handler {

    static final String DOC_PATH = "/ugc/uc/doc/";
    /** The same family as the code spells it in a few URLs. */
    static final String DOC_PATH_SLASHES = "/ugc//uc/doc/";
    static final String MEDIA_PATH = "/ugc/media/";

    private final State state;

    UgcDocHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        if (req.path.startsWith(MEDIA_PATH) && req.path.endsWith(".mp4")) {
            return Reply.bytes("video/mp4", mp4(req.path));
        }
        String kind = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (kind.equals("view")) {
            JsonObject doc = state.doc(req.intParam("id", 0));
            if (doc == null) {
                return Reply.notFound("document " + req.param("id"));
            }
            return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text(doc, "DocumentNewsTitle")
                    + "</title></head><body><h2>" + text(doc, "DocumentNewsTitle") + "</h2><p>" + text(doc, "SourceName") + " "
                    + text(doc, "ShowDate") + "</p><img src=\"" + text(doc, "Poster") + "\" width=\"100%\"><p>"
                    + text(doc, "DocumentNewsIntro") + "</p></body></html>");
        }
        if (!kind.equals("list") && !kind.equals("listtop") && !kind.equals("realtop")) {
            return Reply.json(OcApiHandler.answer("error", "未知的接口: " + kind));
        }
        List<JsonObject> docs = select(req);
        if (kind.equals("list")) {
            docs.sort(Comparator.comparingInt((JsonObject d) -> -d.get("DocumentNewsId").getAsInt()));
        } else if (kind.equals("listtop")) {
            docs.sort(Comparator.comparingInt((JsonObject d) -> d.has("Top") ? d.get("Top").getAsInt() : Integer.MAX_VALUE)
                    .thenComparingInt(d -> -d.get("DocumentNewsId").getAsInt()));
        } else {
            docs.sort(Comparator.comparingInt((JsonObject d) -> -(d.get("AgreeCount").getAsInt() + d.get("CommentCount").getAsInt()))
                    .thenComparingInt(d -> -d.get("DocumentNewsId").getAsInt()));
        }
        int size = Math.max(1, req.intParam("pagesize", 10));
        int from;
        int afterId = req.intParam("after_id", 0);
        if (!req.param("after_id").isEmpty()) {
            from = 0;
            if (afterId != 0) {
                int at = indexOf(docs, afterId);
                if (at >= 0) {
                    from = "1".equals(req.param("after_id_include")) ? at : at + 1;
                } else if (kind.equals("list")) {
                    from = docs.size();
                    for (int i = docs.size() - 1; i >= 0 && docs.get(i).get("DocumentNewsId").getAsInt() < afterId; i--) {
                        from = i;
                    }
                }
            }
        } else {
            from = (int) Math.min(docs.size(), (long) (Math.max(1, req.intParam("page", 1)) - 1) * size);
        }
        List<JsonObject> page = docs.subList(from, (int) Math.min(docs.size(), (long) from + size));
        JsonArray data = new JsonArray();
        page.forEach(data::add);
        JsonObject answer = OcApiHandler.answer("ok", page.isEmpty() ? "没有更多了" : "ok");
        answer.add("data", data);
        answer.addProperty("lastId", page.isEmpty() ? afterId : page.get(page.size() - 1).get("DocumentNewsId").getAsInt());
        answer.addProperty("total", docs.size());
        answer.addProperty("pages", (docs.size() + size - 1) / size);
        if (!req.param("keyword").trim().isEmpty() && !docs.isEmpty()) {
            // A keyword list is a topic: its picture and a line about it head the waterfall screen.
            answer.addProperty("image", text(docs.get(0), "Poster"));
            answer.addProperty("desc", "共" + docs.size() + "条与“" + req.param("keyword").trim() + "”相关的内容");
        }
        return Reply.json(answer);
    }

    /** The documents that pass the request's filters, with live like counts. */
    private List<JsonObject> select(Req req) throws Exception {
        String site = req.params.containsKey("siteid") ? req.param("siteid") : req.param("SiteId");
        List<String> channels = split(req.param("ChannelId"));
        List<String> types = split(req.param("DocType"));
        String keyword = req.param("keyword").trim();
        // The comments written through comment/save: those of data/comments.json are in CommentCount already.
        Map<Integer, Integer> written = new HashMap<>();
        state.comments.forEach(c -> written.merge(c.get("TableId").getAsInt(), 1, Integer::sum));
        state.data("comments.json").getAsJsonArray().forEach(c -> written.merge(c.getAsJsonObject().get("TableId").getAsInt(), -1, Integer::sum));
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = new JsonArray();
        all.addAll(state.data("docs.json").getAsJsonArray());
        all.addAll(state.data("cards.json").getAsJsonArray());
        for (JsonElement e : all) {
            JsonObject d = e.getAsJsonObject();
            if ((!site.isEmpty() && !site.equals(d.get("SiteId").getAsString()))
                    || (!channels.isEmpty() && !channels.contains(d.get("ChannelId").getAsString()))
                    || (!types.isEmpty() && !types.contains(d.get("DocType").getAsString()))
                    || (!keyword.isEmpty() && !(text(d, "DocumentNewsTitle") + text(d, "DocumentNewsIntro") + text(d, "Keywords")).contains(keyword))) {
                continue;
            }
            int id = d.get("DocumentNewsId").getAsInt();
            long likes = state.likes.stream().filter(l -> l.get("DocId").getAsInt() == id).count();
            d.addProperty("AgreeCount", d.get("AgreeCount").getAsInt() + likes);
            d.addProperty("CommentCount", d.get("CommentCount").getAsInt() + written.getOrDefault(id, 0));
            if ("1".equals(req.param("fix_poster")) && text(d, "Poster").isEmpty()) {
                d.addProperty("Poster", text(d, "TitlePic1UploadFilePath"));
            }
            out.add(d);
        }
        return out;
    }

    private static int indexOf(List<JsonObject> docs, int id) {
        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i).get("DocumentNewsId").getAsInt() == id) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>(Arrays.asList(list.trim().split("\\s*,\\s*")));
        out.removeIf(String::isEmpty);
        return out;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A minimal MP4 (ftyp box, then a free box naming the file): small bytes the player can be handed. */
    private static byte[] mp4(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 8 + name.length);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + name.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(name);
        return b.array();
    }
}
