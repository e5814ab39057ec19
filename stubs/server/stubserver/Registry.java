// Stands in for the backend's routing: one handler per path family, whatever the host.
package stubserver;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps path prefixes to handlers; the longest prefix that a request path starts with wins. Each
 * handler is added with one {@link #add} line in {@link #standard}.
 */
public final class Registry {

    private final TreeMap<String, Handler> routes = new TreeMap<>();

    public Registry add(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
        return this;
    }

    Handler find(String path) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                best = e.getValue();
                bestLength = e.getKey().length();
            }
        }
        return best;
    }

    static Registry standard(State state) {
        Files files = new Files(state);
        UgcDocHandler docs = new UgcDocHandler(state);
        MineHandler mine = new MineHandler(state);
        CommentHandler comments = new CommentHandler(state);
        TxyHandler txy = new TxyHandler(state);
        CircleHandler circles = new CircleHandler(state);
        AlbumHandler albums = new AlbumHandler(state);
        QiniuHandler qiniu = new QiniuHandler(state);
        PhotoHandler photos = new PhotoHandler(state, albums);
        MpHandler mp = new MpHandler(state);
        return new Registry()
                .add("/xctt5.0/config/", new ConfigHandler(state, ConfigHandler.G3))
                .add("/config/", new ConfigHandler(state, ConfigHandler.G1_G2))
                .add("/OcApi/", new OcApiHandler(state))
                .add(UgcDocHandler.DOC_PATH, docs).add(UgcDocHandler.DOC_PATH_SLASHES, docs).add(UgcDocHandler.MEDIA_PATH, docs)
                .add("/ugc/uc/likeinfo/save", new LikeInfoHandler(state))
                .add("/api/subscribe", new SubscribeHandler(state))
                .add("/api/mp/mplist", mp).add("/ugc/uc/user/favlist", mp::channels).add("/ugc/uc/subscribe/mylist", mp::channels)
                .add(MineHandler.MSG_PATH, mine).add(MineHandler.LIKE_PATH, mine).add(MineHandler.COMMENT_PATH, mine)
                .add(UploadHandler.PATH, new UploadHandler(state))
                .add(EditFileUploadHandler.PATH, new EditFileUploadHandler(state))
                .add("/card/", new CardHandler(state))
                .add("/appmenu/", new MenuHandler(state))
                .add(Files.ICON_PATH, files)
                .add(Files.APK_PATH, files)
                .add(Files.IMAGE_PATH, files)
                .add("/api/Noteslist", new NotesHandler(state)).add("/api/addNotes", new NotesHandler(state))
                .add("/api/editNotes", new NotesHandler(state)).add("/api/deletenotes", new NotesHandler(state))
                .add(MattersHandler.PATH, new MattersHandler(state))
                .add("/ugc/uc/comment/save", comments).add("/ugc/uc/comment/list", comments)
                .add(QrHandler.PATH, new QrHandler())
                .add(TxyHandler.PATH, txy)
                .add(CmsApiHandler.PATH, new CmsApiHandler(state))
                .add(MagHandler.PATH, new MagHandler(state))
                .add(QiniuHandler.QUERY_PATH, qiniu).add("/", qiniu) // Qiniu's form upload posts to "/", its resumable upload to /mkblk/, /mkfile/: it gets only the paths that no longer prefix takes
                // index.php and default.php serve two families each: circles (d=api) or albums, news lists or tags
                .add(CircleHandler.PATH, req -> "api".equals(req.param("d")) ? circles.handle(req) : photos.handle(req))
                .add(TxyHandler.LIST_PATH, req -> "tag".equals(req.param("mod")) ? photos.handle(req) : txy.handle(req));
    }
}
