// Stands in for the notes service (随手记), /api/Noteslist, addNotes, editNotes and deletenotes on notes.* hosts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The notes API that activity/note/* call with form fields. Answers use the envelope
 * {code "200"|other, msg, data} that entity/BaseData reads; a note is {id, title, json, content,
 * createtime, updatetime} (entity/NoteItem), json being the note's items as JSON text. Writes need
 * the note token (usertoken) that synAuthApi handed to the user named by userid.
 */
public final class NotesHandler implements Handler {

    private final State state;

    NotesHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) {
        String call = req.path.substring(req.path.lastIndexOf('/') + 1);
        if ("Noteslist".equals(call)) {
            return list(req);
        }
        State.Session session = state.sessionByToken(req.param("usertoken"), true);
        if (session == null || !session.userId.equals(req.param("userid"))) {
            return answer("401", "登录已失效，请重新登录");
        }
        JsonObject note = "addNotes".equals(call) ? new JsonObject() : state.notes.get(req.intParam("id", -1));
        if (note == null || (note.has("userid") && !session.userId.equals(note.get("userid").getAsString()))) {
            return answer("404", "笔记不存在");
        }
        if ("deletenotes".equals(call)) {
            state.notes.remove(note.get("id").getAsInt());
            return answer("200", "删除成功");
        }
        String title = req.param("title").trim();
        if (title.isEmpty()) {
            return answer("400", "请填写标题");
        }
        String json = req.param("json");
        try {
            if (!json.isEmpty() && !JsonParser.parseString(json).isJsonArray()) {
                return answer("400", "笔记内容格式不对");
            }
        } catch (RuntimeException e) {
            return answer("400", "笔记内容格式不对");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        note.addProperty("title", title);
        note.addProperty("json", json.isEmpty() ? "[]" : json);
        note.addProperty("content", req.param("content"));
        note.addProperty("updatetime", now);
        if ("addNotes".equals(call)) {
            note.addProperty("userid", Integer.parseInt(session.userId));
            note.addProperty("username", req.param("username"));
            note.addProperty("createtime", now);
            state.addNote(note);
            return answer("200", "发布成功");
        }
        return answer("200", "修改成功");
    }

    /** The user's notes, last changed first, limit per page (page from 1). */
    private Reply list(Req req) {
        String userId = req.param("userid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : state.notes.values()) {
            if (n.get("userid").getAsString().equals(userId)) {
                mine.add(n);
            }
        }
        mine.sort(Comparator.comparing((JsonObject n) -> n.get("updatetime").getAsString())
                .thenComparing(n -> n.get("id").getAsInt()).reversed());
        int limit = Math.max(1, req.intParam("limit", 10));
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + limit); i++) {
            JsonObject n = mine.get(i).deepCopy();
            n.remove("userid");
            n.remove("username");
            data.add(n);
        }
        JsonObject a = envelope("200", "ok");
        a.add("data", data);
        a.addProperty("total", mine.size());
        return Reply.json(a);
    }

    private static Reply answer(String code, String msg) {
        return Reply.json(envelope(code, msg));
    }

    private static JsonObject envelope(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
