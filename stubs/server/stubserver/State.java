// Stands in for the backend's database: users, sign tokens, uploads, likes, subscriptions, notes and comments in memory, seeded from stubs/server/data.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything the server remembers. Data files are read once; changes live in memory until the JVM
 * ends.
 */
public final class State {

    /** A login session: the sign token and the note/xPan tokens handed out with it. */
    public static final class Session {
        public final String sign;
        public final String userId;
        public volatile long expiresAt;
        public final String noteToken;
        public final String xPanToken;

        Session(String sign, String userId, long expiresAt, String noteToken, String xPanToken) {
            this.sign = sign;
            this.userId = userId;
            this.expiresAt = expiresAt;
            this.noteToken = noteToken;
            this.xPanToken = xPanToken;
        }

        public boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    /** An uploaded file (avatar, and later media uploads). */
    public static final class Upload {
        public final String contentType;
        public final byte[] bytes;
        /** The id of the thumbnail uploaded with it (a video's cover), or null. */
        public Integer thumb;

        public Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A NAS upload (matter): created with x-token, its bytes PUT to the upload URL, then marked done. */
    public static final class Matter {
        public final String alias;
        public final String userId;
        public final String name;
        public final String type;
        public final String uploadToken;
        public volatile byte[] bytes;
        public volatile boolean done;

        Matter(String alias, String userId, String name, String type, String uploadToken) {
            this.alias = alias;
            this.userId = userId;
            this.name = name;
            this.type = type;
            this.uploadToken = uploadToken;
        }
    }

    private final File dataDir;
    private final Map<String, JsonElement> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * The comments of comment/save (seeded from data/comments.json), oldest first. Each is
     * {id (int, from 1), userid (string), UserName (the user's nickname, else username), Subject
     * (the avatar URL the app sent), Content, SiteId, ChannelId, TableId (the DocumentNewsId of
     * a document, see {@link #doc}), DocType (ints), TableType (string, "7"), CreateDate "yyyy-MM-dd HH:mm:ss",
     * AgreeCount (int)}: the CommentEntity keys, plus id and userid.
     */
    public final List<JsonObject> comments = new CopyOnWriteArrayList<>();
    /** userid -> user record (userid, username, password, phone, realname, nickname, ...). */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** sign -> session. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** userid -> avatar upload. */
    public final Map<String, Upload> avatars = new ConcurrentHashMap<>();
    /**
     * The likes given through likeinfo/save, oldest first, one per user and document. Each is
     * {userid (string), SiteId, ChannelId, DocId, DocType (ints), CreateDate "yyyy-MM-dd HH:mm:ss"};
     * DocId is a document's DocumentNewsId ({@link #doc} finds it).
     */
    public final List<JsonObject> likes = new CopyOnWriteArrayList<>();
    /** userid -> the public-account ids (comma-separated, in grid order) saved through api/subscribe. */
    public final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    /** uploadileid -> file of the big-file upload (UploadHandler). */
    public final Map<Integer, Upload> uploads = new ConcurrentHashMap<>();
    /** note id -> note (id, userid, username, title, json, content, createtime, updatetime), seeded from notes.json. */
    public final Map<Integer, JsonObject> notes = new ConcurrentHashMap<>();
    /** document_news_id -> news tip sent through txysubmit (TxyHandler): the form fields and its attachments. */
    public final Map<Integer, JsonObject> tips = new ConcurrentHashMap<>();
    /** document id -> form post sent through /view/?act=api&m=create (CmsApiHandler): P, A, C, the f_* fields, col2 and bigfiles. */
    public final Map<Integer, JsonObject> forms = new ConcurrentHashMap<>();
    /** Circle posts sent through index.php?d=api&a=add (CircleHandler), in order: hid, userid, title, text, filelist, id (a=edit changes them). */
    public final List<JsonObject> circlePosts = new CopyOnWriteArrayList<>();
    /** Mag circle posts {userId, circle_id, content, attachment}. */
    public final List<JsonObject> magPosts = new CopyOnWriteArrayList<>();
    /** album id -> image album (createAlbum's fields and picList), AlbumHandler. */
    public final Map<Integer, JsonObject> albums = new ConcurrentHashMap<>();
    /** key -> file stored by the Qiniu form or resumable upload (QiniuHandler). */
    public final Map<String, Upload> qiniuFiles = new ConcurrentHashMap<>();
    /** ctx -> block kept by the Qiniu resumable upload's mkblk until its mkfile joins it (QiniuHandler). */
    public final Map<String, byte[]> qiniuBlocks = new ConcurrentHashMap<>();
    /** alias -> NAS upload. */
    public final Map<String, Matter> matters = new ConcurrentHashMap<>();
    /** How long a sign lives, from data/app.json signDays. */
    public final long signMillis;

    State(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (JsonElement u : data("users.json").getAsJsonArray()) {
            JsonObject user = u.getAsJsonObject();
            users.put(user.get("userid").getAsString(), user);
        }
        for (JsonElement n : data("notes.json").getAsJsonArray()) {
            notes.put(n.getAsJsonObject().get("id").getAsInt(), n.getAsJsonObject());
        }
        signMillis = data("app.json").getAsJsonObject().get("signDays").getAsLong() * 24L * 3600L * 1000L;
        for (JsonElement s : data("sessions.json").getAsJsonArray()) {
            JsonObject o = s.getAsJsonObject();
            long expires = System.currentTimeMillis() + o.get("expiresInDays").getAsLong() * 24L * 3600L * 1000L;
            sessions.put(o.get("sign").getAsString(), new Session(o.get("sign").getAsString(),
                    o.get("userid").getAsString(), expires, token(), token()));
        }
        for (JsonElement c : data("comments.json").getAsJsonArray()) {
            comments.add(c.getAsJsonObject());
        }
    }

    /** A data file parsed as JSON, read once (a deep copy, so callers may change it). */
    public JsonElement data(String name) throws IOException {
        JsonElement cached = files.get(name);
        if (cached == null) {
            byte[] raw = java.nio.file.Files.readAllBytes(new File(dataDir, name).toPath());
            cached = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            files.put(name, cached);
        }
        return cached.deepCopy();
    }

    /** Replaces a data file's content in memory (null goes back to the file), e.g. a new release. */
    public void put(String name, JsonElement value) {
        if (value == null) {
            files.remove(name);
        } else {
            files.put(name, value);
        }
    }

    /** The document of data/docs.json, or card of data/cards.json (CardHandler serves them as documents), with this DocumentNewsId, or null. */
    public JsonObject doc(int docId) throws IOException {
        for (String file : new String[]{"docs.json", "cards.json"}) {
            for (JsonElement d : data(file).getAsJsonArray()) {
                if (d.getAsJsonObject().get("DocumentNewsId").getAsInt() == docId) {
                    return d.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The session of a sign when it is live, else null. */
    public Session liveSession(String sign) {
        Session s = session(sign);
        return s == null || s.expired() ? null : s;
    }

    public synchronized JsonObject userByName(String username) {
        for (JsonObject u : users.values()) {
            if (u.get("username").getAsString().equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    /** Opens a new session for the user. */
    public Session login(String userId) {
        Session s = new Session(token(), userId, System.currentTimeMillis() + signMillis, token(), token());
        sessions.put(s.sign, s);
        return s;
    }

    /** The session of a sign, expired or not; null when the sign was never issued or was logged out. */
    public Session session(String sign) {
        return sign == null ? null : sessions.get(sign);
    }

    /** The live session that handed out this note token (which = true) or xPan token (which = false), else null. */
    public Session sessionByToken(String token, boolean note) {
        for (Session s : sessions.values()) {
            if (!s.expired() && !token.isEmpty() && token.equals(note ? s.noteToken : s.xPanToken)) {
                return s;
            }
        }
        return null;
    }

    /** Stores a new note with the next free id. */
    public synchronized JsonObject addNote(JsonObject note) {
        int next = 1;
        for (int id : notes.keySet()) {
            next = Math.max(next, id + 1);
        }
        note.addProperty("id", next);
        notes.put(next, note);
        return note;
    }

    public synchronized JsonObject addUser(JsonObject user) {
        int next = 10001;
        for (String id : users.keySet()) {
            next = Math.max(next, Integer.parseInt(id) + 1);
        }
        user.addProperty("userid", String.valueOf(next));
        users.put(String.valueOf(next), user);
        return user;
    }

    /** Stores a news tip under the next document id (tips and forms share the CMS's document ids) and returns that id. */
    public synchronized int addTip(JsonObject tip) {
        int id = tips.size() + forms.size() + 1;
        tip.addProperty("DocumentNewsId", id);
        tips.put(id, tip);
        return id;
    }

    /** Stores a form post under the next document id and returns that id. */
    public synchronized int addForm(JsonObject form) {
        int id = tips.size() + forms.size() + 1;
        form.addProperty("ID", id);
        forms.put(id, form);
        return id;
    }

    /** Stores an album under the next id (past the highest, as albums may be deleted) and returns that id. */
    public synchronized int addAlbum(JsonObject album) {
        int id = albums.isEmpty() ? 1 : java.util.Collections.max(albums.keySet()) + 1;
        albums.put(id, album);
        return id;
    }

    /** Stores an upload under the next id and returns that id. */
    public synchronized int addUpload(Upload upload) {
        int id = uploads.size() + 1;
        uploads.put(id, upload);
        return id;
    }

    public String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
