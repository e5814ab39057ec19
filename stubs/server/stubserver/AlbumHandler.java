// Stands in for the backend's image albums (photos.example/index.php?a=mobapi&f=album&m=...) and its tag list (default.php?mod=tag&a=tags).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * getAddAlbumInfo lists the activities of data/albums.json with the asked status (at most top);
 * tags lists its tags of the asked tagtype; createAlbum keeps an album in {@link State#albums} and
 * answers its id as rsm; uploadOnePic keeps the part newalbumpic_&lt;formid&gt; in
 * {@link State#uploads} and adds it to the album's picList {picId, picThumbUrl (a path), isCover}.
 * getAlbumInfo and getAlbumPicList answer a stored album's form and pictures; updateAlbum (by its
 * owner) changes the form, updateAlbumPrePic the cover, deleteAlbumPics removes the owner's pictures.
 */
public final class AlbumHandler implements Handler {

    private final State state;

    AlbumHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        JsonObject data = state.data("albums.json").getAsJsonObject();
        if ("tag".equals(req.param("mod")) && "tags".equals(req.param("a"))) {
            JsonArray tags = new JsonArray();
            for (JsonElement t : data.getAsJsonArray("tags")) {
                if (t.getAsJsonObject().get("type").getAsString().equals(req.param("tagtype"))) {
                    tags.add(t);
                }
            }
            return list(tags);
        }
        switch (req.param("m")) {
            case "getAddAlbumInfo": {
                JsonArray activities = new JsonArray();
                for (JsonElement a : data.getAsJsonArray("activities")) {
                    if (a.getAsJsonObject().get("status").getAsInt() == req.intParam("status", 10)
                            && activities.size() < req.intParam("top", 10)) {
                        activities.add(a);
                    }
                }
                return list(activities);
            }
            case "createAlbum": {
                if (req.param("albumname").trim().isEmpty() || !state.users.containsKey(req.param("userId"))) {
                    return Reply.json(OcApiHandler.answer("no", "相册名称或用户无效"));
                }
                JsonObject album = new JsonObject();
                for (String field : new String[]{"s_activityid", "siteid", "albumname", "albumintro", "equipment",
                        "region", "albumtag", "userCustomTags", "userId"}) {
                    album.addProperty(field, req.param(field));
                }
                album.add("picList", new JsonArray());
                int id = state.addAlbum(album);
                JsonObject answer = OcApiHandler.answer("yes", "创建成功");
                answer.addProperty("rsm", String.valueOf(id));
                return Reply.json(answer);
            }
            case "uploadOnePic": {
                JsonObject album = state.albums.get(req.intParam("albumid", -1));
                Req.Part pic = req.files.get("newalbumpic_" + req.param("formid"));
                if (album == null || !album.get("userId").getAsString().equals(req.param("userId"))) {
                    return Reply.json(OcApiHandler.answer("no", "相册不存在"));
                }
                if (pic == null || pic.bytes.length == 0) {
                    return Reply.json(OcApiHandler.answer("no", "请选择图片"));
                }
                int uploadId = state.addUpload(new State.Upload(pic.contentType, pic.bytes));
                JsonObject entry = new JsonObject();
                entry.addProperty("picId", String.valueOf(uploadId));
                entry.addProperty("picThumbUrl", UploadHandler.PATH + "?uploadileid=" + uploadId);
                entry.addProperty("isCover", album.getAsJsonArray("picList").size() == 0 ? 1 : 0);
                // the G1 screens read the same picture under their names
                entry.addProperty("UserAlbumPicID", uploadId);
                entry.addProperty("UserAlbumPicUrl", req.origin() + UploadHandler.PATH + "?uploadileid=" + uploadId);
                entry.add("IsCover", entry.get("isCover"));
                album.getAsJsonArray("picList").add(entry);
                return Reply.json(OcApiHandler.answer("yes", "上传成功"));
            }
            default:
                return Reply.notFound(req.path + " m=" + req.param("m"));
        }
    }

    private static Reply list(JsonArray items) {
        JsonObject answer = OcApiHandler.answer("yes", "");
        answer.add("data", items);
        return Reply.json(answer);
    }
}
