// Stands in for the backend's image albums as the G1 and G2 screens call them (index.php?a=mobapi&f=album&m=..., activity/image/*, ImagePublishActivity, activity/user/*ST*, Album*).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Works on the albums of {@link State#albums} that {@link AlbumHandler} creates and fills, for the G1 screens
 * and, under their names beside (data), the G2 ones:
 * getAlbumInfo/updateAlbum read and change an album's fields, getAlbumPicList lists its pictures (paths
 * relative to the host, as the G1 screens prefix their host), updateAlbumPrePic moves the cover,
 * deleteAlbumPics removes the user's pictures (ids joined by @@), deleteAlbum removes an album. Every
 * other call goes to {@link AlbumHandler}; its activity and tag lists also get the names the G1 screens
 * read (activityList; SiteFoundTagId, SiteFoundTagName, Type).
 */
public final class PhotoHandler implements Handler {

    private final State state;
    private final AlbumHandler albums;

    PhotoHandler(State state, AlbumHandler albums) {
        this.state = state;
        this.albums = albums;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        JsonObject album = state.albums.get(req.intParam("albumId", req.intParam("useralbumid", -1)));
        switch (req.param("m")) {
            case "getAlbumInfo": {
                if (album == null) {
                    return Reply.json(OcApiHandler.answer("no", "相册不存在"));
                }
                JsonObject info = new JsonObject();
                info.addProperty("UserAlbumName", album.get("albumname").getAsString());
                info.addProperty("UserAlbumIntro", album.get("albumintro").getAsString());
                info.addProperty("Region", album.get("region").getAsString());
                info.addProperty("Equipment", album.get("equipment").getAsString());
                info.addProperty("UserAlbumTag", album.get("albumtag").getAsString());
                info.addProperty("userCustomTags", album.get("userCustomTags").getAsString());
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("info", info);
                // the G2 edit screen reads the same form under its names
                JsonObject data = new JsonObject();
                String[][] names = {{"titile", "albumname"}, {"content", "albumintro"}, {"location", "region"},
                        {"equipment", "equipment"}, {"tag", "albumtag"}, {"customTags", "userCustomTags"}};
                for (String[] name : names) {
                    data.add(name[0], album.get(name[1]));
                }
                answer.add("data", data);
                return Reply.json(answer);
            }
            case "updateAlbum": {
                if (!owns(album, req) || req.param("f_useralbumname").trim().isEmpty()) {
                    return Reply.json(OcApiHandler.answer("no", "相册名称或用户无效"));
                }
                String[][] fields = {{"albumname", "f_useralbumname"}, {"albumintro", "f_useralbumintro"},
                        {"region", "f_region"}, {"equipment", "f_equipment"}, {"albumtag", "f_useralbumtag"},
                        {"userCustomTags", "f_userCustomTags"}};
                for (String[] field : fields) {
                    album.addProperty(field[0], req.param(field[1]));
                }
                return Reply.json(OcApiHandler.answer("yes", "修改成功"));
            }
            case "getAlbumPicList": {
                if (album == null) {
                    return Reply.json(OcApiHandler.answer("no", "相册不存在"));
                }
                JsonArray pics = new JsonArray();
                for (JsonElement p : album.getAsJsonArray("picList")) {
                    JsonObject pic = p.getAsJsonObject().deepCopy();
                    String path = UploadHandler.PATH + "?uploadileid=" + pic.get("UserAlbumPicID").getAsString();
                    pic.addProperty("UserAlbumPicUrl", path);
                    pic.addProperty("UserAlbumPicThumbnailUrl", path);
                    pic.addProperty("UserAlbumPicCompressUrl", path);
                    pics.add(pic);
                }
                JsonObject answer = OcApiHandler.answer("yes", "");
                answer.add("picList", pics);
                answer.add("data", pics);
                return Reply.json(answer);
            }
            case "updateAlbumPrePic": {
                if (!owns(album, req) || find(album, req.param("picId")) == null) {
                    return Reply.json(OcApiHandler.answer("no", "图片不存在"));
                }
                for (JsonElement p : album.getAsJsonArray("picList")) {
                    JsonObject pic = p.getAsJsonObject();
                    pic.addProperty("IsCover", pic.get("UserAlbumPicID").getAsString().equals(req.param("picId")) ? 1 : 0);
                    pic.add("isCover", pic.get("IsCover"));
                }
                return Reply.json(OcApiHandler.answer("yes", "封面已更改"));
            }
            case "deleteAlbumPics": {
                List<String> ids = Arrays.asList(req.param("picIds").split("@@"));
                int deleted = 0;
                for (JsonObject a : state.albums.values()) {
                    if (a.get("userId").getAsString().equals(req.param("userId"))) {
                        for (Iterator<JsonElement> it = a.getAsJsonArray("picList").iterator(); it.hasNext(); ) {
                            if (ids.contains(it.next().getAsJsonObject().get("UserAlbumPicID").getAsString())) {
                                it.remove();
                                deleted++;
                            }
                        }
                    }
                }
                return Reply.json(deleted > 0 ? OcApiHandler.answer("yes", "删除成功") : OcApiHandler.answer("no", "图片不存在"));
            }
            case "deleteAlbum":
                return Reply.json(state.albums.remove(req.intParam("albumId", -1)) != null
                        ? OcApiHandler.answer("yes", "相册已删除") : OcApiHandler.answer("no", "相册不存在"));
            default:
                return withG1Names(albums.handle(req), "getAddAlbumInfo".equals(req.param("m")));
        }
    }

    private static boolean owns(JsonObject album, Req req) {
        return album != null && album.get("userId").getAsString().equals(req.param("userId"));
    }

    private static JsonObject find(JsonObject album, String picId) {
        for (JsonElement p : album.getAsJsonArray("picList")) {
            if (p.getAsJsonObject().get("UserAlbumPicID").getAsString().equals(picId)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds activityList beside data, and each tag's fields under the G1 names. */
    private static Reply withG1Names(Reply reply, boolean activities) {
        if (reply.status != 200 || !reply.contentType.startsWith("application/json")) {
            return reply;
        }
        JsonObject answer = JsonParser.parseString(new String(reply.body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (activities) {
            answer.add("activityList", answer.get("data"));
        } else if (answer.has("data")) {
            for (JsonElement e : answer.getAsJsonArray("data")) {
                JsonObject item = e.getAsJsonObject();
                item.add("SiteFoundTagId", item.get("tagId"));
                item.add("SiteFoundTagName", item.get("tagName"));
                item.add("Type", item.get("type"));
            }
        }
        return Reply.json(answer);
    }
}
