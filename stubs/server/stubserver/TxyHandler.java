// Stands in for the backend's news-tip (txy) calls, /v/default.php?mod=txy on every host, and the big-attachment list /default.php?mod=document_news.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * m=getchannel lists the channels of the G1 config; m=uploadfiles keeps the picture "fileToUpload" in
 * {@link State#uploads} and answers its upload_file_id; m=txysubmit stores the tip with the attachments
 * named by the Base64 JSON imgfiles / bigfiles ([{ID, Col1}]) in {@link State#tips}; m=getone,
 * m=getimagelist and a=async_list_bigatta give back what was stored (the latter also a form post's files); m=tgmodify replaces it.
 */
public final class TxyHandler implements Handler {

    static final String PATH = "/v/default.php";
    static final String LIST_PATH = "/default.php";

    private final State state;

    TxyHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        if ("document_news".equals(req.param("mod")) && "async_list_bigatta".equals(req.param("a"))) {
            return attachments(req, "bigfiles", "rel");
        }
        if (!"txy".equals(req.param("mod"))) {
            return Reply.notFound("mod " + req.param("mod"));
        }
        switch (req.param("m")) {
            case "getchannel": {
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("data", state.data("config-g1g2.json").getAsJsonObject().get("newsChannelList"));
                return Reply.json(answer);
            }
            case "uploadfiles": {
                Req.Part file = req.files.get(req.param("file_element_name"));
                if (file == null || file.bytes.length == 0) {
                    return Reply.json(OcApiHandler.answer("no", "请选择图片"));
                }
                JsonObject answer = OcApiHandler.answer("yes", "上传成功");
                answer.addProperty("upload_file_id", state.addUpload(new State.Upload(file.contentType, file.bytes)));
                return Reply.json(answer);
            }
            case "txysubmit":
            case "tgmodify": {
                if (req.param("userid").isEmpty() || req.param("documentnewstitle").isEmpty()) {
                    return Reply.json(OcApiHandler.answer("no", "请登录并填写标题"));
                }
                JsonObject tip = new JsonObject();
                if ("tgmodify".equals(req.param("m"))) {
                    tip = state.tips.get(req.intParam("documentnewsid", -1));
                    if (tip == null || !req.param("userid").equals(tip.get("userid").getAsString())) {
                        return Reply.json(OcApiHandler.answer("no", "文稿不存在"));
                    }
                }
                for (String name : new String[]{"author", "name", "userid", "documentchannelid", "documentnewstitle",
                        "documentnewscontent", "pos", "addr", "type"}) {
                    tip.addProperty(name, req.param(name));
                }
                tip.add("imgfiles", files(req.param("imgfiles")));
                tip.add("bigfiles", files(req.param("bigfiles")));
                if ("txysubmit".equals(req.param("m"))) {
                    state.addTip(tip);
                }
                return Reply.json(OcApiHandler.answer("yes", "提交成功，请等待审核"));
            }
            case "getone": {
                JsonObject tip = state.tips.get(req.intParam("document_news_id", -1));
                State.Session session = state.liveSession(req.param("sign"));
                if (tip == null || session == null || !session.userId.equals(tip.get("userid").getAsString())) {
                    return Reply.json(OcApiHandler.answer("no", "文稿不存在"));
                }
                JsonObject result = new JsonObject();
                result.addProperty("DocumentNewsTitle", tip.get("documentnewstitle").getAsString());
                result.addProperty("DocumentNewsText", tip.get("documentnewscontent").getAsString());
                result.addProperty("ChannelId", tip.get("documentchannelid").getAsString());
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("result", result);
                return Reply.json(answer);
            }
            case "getimagelist":
                return attachments(req, "imgfiles", "result");
            default:
                return Reply.notFound("m " + req.param("m"));
        }
    }

    /** The stored attachments of the tip, each pointing at its upload on this host. */
    private Reply attachments(Req req, String kind, String listName) {
        String id = req.param("documentnewsid").isEmpty() ? req.param("document_news_id") : req.param("documentnewsid");
        JsonObject tip = state.tips.containsKey(parse(id)) ? state.tips.get(parse(id)) : state.forms.get(parse(id));
        if (tip == null) {
            return Reply.json(OcApiHandler.answer("no", "文稿不存在"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : tip.getAsJsonArray(kind)) {
            JsonObject item = CmsApiHandler.rel(state, req, e.getAsJsonObject());
            item.add("UploadFileId", item.get("ID"));
            item.add("UploadFileTitle", item.get("Col1"));
            item.add("UploadFileThumbPath1", item.get("Path"));
            list.add(item);
        }
        JsonObject answer = OcApiHandler.answer("yes", "");
        answer.addProperty("domain", req.origin());
        answer.add(listName, list);
        return Reply.json(answer);
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The [{ID, Col1, …}] list that a Base64 JSON form field holds; empty when there is none. */
    private static JsonArray files(String base64) {
        if (base64.isEmpty()) {
            return new JsonArray();
        }
        return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8)).getAsJsonArray();
    }
}
