// Stands in for the backend's CMS form API, /view/?act=api on every host: the contAction, viewAction and type list of the wenzheng and form publish screens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

/**
 * m=channel lists the types of data/cms-channels.json under the query's P and A (PID, AID); m=create
 * stores a post (the query's P, A, C and every posted f_* field, col2, and the big files that the Base64
 * JSON bigfiles names) in {@link State#forms}; m=view (ID) gives it back with its files as rel[];
 * m=modify (ID) replaces it. A post needs f_MainTitle and a type (C). Each big file gets the time it was
 * first posted (CreateDate) and keeps it, and its cover (thumb: the thumbnail uploaded with it, or the one {@link EditFileUploadHandler} sets), through
 * later modifies; rel[] tells each file's Ext (from its upload's type), CreateDate and cover (thumbflag, thumbfile: the cover, else the file).
 */
public final class CmsApiHandler implements Handler {

    static final String PATH = "/view/";

    private final State state;

    CmsApiHandler(State state) {
        this.state = state;
    }

    /** The big file with that ID in a post's list, or null. */
    static JsonObject byId(JsonArray files, String id) {
        for (JsonElement e : files) {
            if (e.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stored big file as rel[] (and the big-file list of TxyHandler) tells it: ID, Col1, Domain, Path, Ext, CreateDate, thumbflag, thumbfile. */
    static JsonObject rel(State state, Req req, JsonObject f) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", f.get("ID").getAsString());
        item.addProperty("Col1", f.has("Col1") ? f.get("Col1").getAsString() : "");
        item.addProperty("Domain", req.origin());
        item.addProperty("Path", UploadHandler.PATH + "?uploadileid=" + f.get("ID").getAsString());
        State.Upload upload = state.uploads.get(f.get("ID").getAsInt());
        String type = upload == null ? "" : upload.contentType;
        item.addProperty("Ext", "audio/mpeg".equals(type) ? "mp3" : type.substring(type.indexOf('/') + 1));
        item.addProperty("CreateDate", f.has("CreateDate") ? f.get("CreateDate").getAsString() : "");
        // The cover (set by editfileupload, or uploaded with the file); without one the file is its own thumb (a picture).
        Integer thumb = f.has("thumb") ? Integer.valueOf(f.get("thumb").getAsInt()) : upload == null ? null : upload.thumb;
        item.addProperty("thumbflag", thumb != null);
        item.addProperty("thumbfile", req.origin() + UploadHandler.PATH + "?uploadileid=" + (thumb != null ? thumb : f.get("ID").getAsString()));
        return item;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        switch (req.param("m")) {
            case "channel": {
                JsonArray types = new JsonArray();
                for (JsonElement e : state.data("cms-channels.json").getAsJsonArray()) {
                    JsonObject type = e.getAsJsonObject();
                    if (type.get("PID").getAsString().equals(req.param("P")) && type.get("AID").getAsString().equals(req.param("A"))) {
                        types.add(type);
                    }
                }
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("data", types);
                return Reply.json(answer);
            }
            case "create":
            case "modify": {
                if (req.param("f_MainTitle").isEmpty() || req.param("C").isEmpty()) {
                    return Reply.json(OcApiHandler.answer("no", "请填写标题并选择分类"));
                }
                JsonObject form = new JsonObject();
                if ("modify".equals(req.param("m"))) {
                    form = state.forms.get(req.intParam("ID", -1));
                    if (form == null || !req.param("f_Int1").equals(form.get("f_Int1").getAsString())) {
                        return Reply.json(OcApiHandler.answer("no", "内容不存在"));
                    }
                }
                for (Map.Entry<String, String> p : req.params.entrySet()) {
                    if (p.getKey().startsWith("f_") || p.getKey().equals("col2")
                            || p.getKey().equals("P") || p.getKey().equals("A") || p.getKey().equals("C")) {
                        form.addProperty(p.getKey(), p.getValue());
                    }
                }
                String files = req.param("bigfiles");
                JsonArray bigfiles = files.isEmpty() ? new JsonArray() : JsonParser.parseString(
                        new String(Base64.getMimeDecoder().decode(files), StandardCharsets.UTF_8)).getAsJsonArray();
                for (JsonElement e : bigfiles) {
                    JsonObject file = e.getAsJsonObject();
                    JsonObject before = form.has("bigfiles") ? byId(form.getAsJsonArray("bigfiles"), file.get("ID").getAsString()) : null;
                    file.addProperty("CreateDate", before != null ? before.get("CreateDate").getAsString()
                            : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    State.Upload upload = state.uploads.get(file.get("ID").getAsInt());
                    if (before != null && before.has("thumb")) {
                        file.add("thumb", before.get("thumb"));
                    } else if (upload != null && upload.thumb != null) {
                        file.addProperty("thumb", upload.thumb);
                    }
                }
                form.add("bigfiles", bigfiles);
                if ("create".equals(req.param("m"))) {
                    state.addForm(form);
                }
                return Reply.json(OcApiHandler.answer("yes", "提交成功"));
            }
            case "view": {
                JsonObject form = state.forms.get(req.intParam("ID", -1));
                if (form == null) {
                    return Reply.json(OcApiHandler.answer("no", "内容不存在"));
                }
                JsonObject data = new JsonObject();
                String[][] names = {{"MainTitle", "f_MainTitle"}, {"TextCont", "f_HtmlCont"}, {"TrueName", "f_TrueName"},
                        {"Phone", "f_Phone"}, {"Address", "f_Address"}, {"PID", "P"}, {"AID", "A"}, {"CID", "C"}};
                for (String[] n : names) {
                    data.addProperty(n[0], form.has(n[1]) ? form.get(n[1]).getAsString() : "");
                }
                JsonArray rel = new JsonArray();
                for (JsonElement e : form.getAsJsonArray("bigfiles")) {
                    rel.add(rel(state, req, e.getAsJsonObject()));
                }
                data.add("rel", rel);
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("data", data);
                answer.add("rel", rel);
                return Reply.json(answer);
            }
            default:
                return Reply.notFound("m " + req.param("m"));
        }
    }
}
