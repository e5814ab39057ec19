// Stands in for Qiniu object storage as the Qiniu Android SDK 7.5.2 calls it: its region query, its form upload
// and its resumable upload.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Upload tokens are Qiniu's form, accessKey:sign:policy, where policy is the URL-safe Base64 JSON
 * {scope, deadline} and sign the URL-safe Base64 HMAC-SHA1 of the encoded policy under the secret key
 * ({@link #token}, handed out by MagHandler's api/qiniu.php).
 * GET /v2/query?ak=&bucket= (uc.qbox.me): the bucket's upload hosts, the zone z0 names that stubs/hosts maps here.
 * POST / (multipart token, key, optional crc32, file): checks the token, its scope and deadline and the crc32,
 * keeps the bytes in {@link State#qiniuFiles} under the key → {hash, key}, hash being Qiniu's etag of the bytes.
 * The resumable upload (the SDK's, for files over its 4 MB put threshold), the token in the header
 * "Authorization: UpToken <token>": POST /mkblk/<size> (one whole block of at most 4 MB as the body) keeps the block
 * in {@link State#qiniuBlocks} → {ctx, crc32, offset}; POST /mkfile/<size>/mimeType/<b64>/fname/<b64>[/key/<b64>]
 * (the blocks' ctx joined by commas as the body) joins them and stores the file as the form upload does.
 */
public final class QiniuHandler implements Handler {

    static final String QUERY_PATH = "/v2/query";
    static final String ACCESS_KEY = "stubak";
    static final String BUCKET = "mag";
    private static final String SECRET_KEY = "stubsk";
    private static final int BLOCK = 4 * 1024 * 1024;
    private static final String[][] UP_HOSTS = {
            {"acc", "upload.qiniup.com", "up.qiniup.com"}, {"src", "up.qiniup.com", "upload.qiniup.com"},
            {"old_acc", "upload.qbox.me", "up.qbox.me"}, {"old_src", "up.qbox.me", "upload.qbox.me"}};

    private final State state;

    QiniuHandler(State state) {
        this.state = state;
    }

    /** A signed upload token for the given put policy. */
    static String token(String policy) throws Exception {
        String encoded = base64(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        if (req.path.equals(QUERY_PATH)) {
            if (!ACCESS_KEY.equals(req.param("ak"))) {
                return error(401, "bad token");
            }
            if (!BUCKET.equals(req.param("bucket"))) {
                return error(631, "no such bucket");
            }
            JsonObject up = new JsonObject();
            for (String[] group : UP_HOSTS) {
                JsonObject hosts = new JsonObject();
                hosts.add("main", array(group[1]));
                hosts.add("backup", array(group[2]));
                up.add(group[0], hosts);
            }
            JsonObject zone = new JsonObject();
            zone.addProperty("ttl", 86400);
            zone.add("up", up);
            return Reply.json(zone);
        }
        boolean form = req.path.equals("/");
        boolean resumable = req.path.startsWith("/mkblk/") || req.path.startsWith("/mkfile/");
        if (!form && !resumable || !"POST".equals(req.method)) {
            return Reply.notFound(req.path);
        }
        String auth = req.headers.getFirst("Authorization");
        String[] token = (form ? req.param("token") : auth == null ? "" : auth.replaceFirst("^UpToken ", ""))
                .split(":");
        if (token.length != 3 || !ACCESS_KEY.equals(token[0]) || !sign(token[2]).equals(token[1])) {
            return error(401, "bad token");
        }
        JsonObject policy = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return error(401, "token out of date");
        }
        String[] scope = policy.get("scope").getAsString().split(":", 2);
        // mkfile's body: the ctx of each block, joined by commas.
        String[] ctxs = req.path.startsWith("/mkfile/") ? new String(req.body, StandardCharsets.UTF_8).split(",") : new String[0];
        if (!BUCKET.equals(scope[0])) {
            return error(631, "no such bucket");
        } else if (req.path.startsWith("/mkblk/")) {
            return makeBlock(req);
        } else if (!form) {
            // mkfile's fields, name/value pairs in its path, and its joined blocks then go the form upload's way.
            String[] path = req.path.split("/");
            for (int i = 3; i + 1 < path.length; i += 2) {
                req.params.put(path[i], new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (String ctx : ctxs) {
                if (!state.qiniuBlocks.containsKey(ctx)) {
                    return error(701, "invalid ctx");
                }
                joined.write(state.qiniuBlocks.get(ctx));
            }
            if (joined.size() != Long.parseLong(path[2])) {
                return error(400, "file size doesn't match with blocks");
            }
            req.files.put("file", new Req.Part(req.param("fname"), req.param("mimeType"), joined.toByteArray()));
        }
        Req.Part file = req.files.get("file");
        if (file == null) {
            return error(400, "file is empty");
        }
        String key = req.params.containsKey("key") ? req.param("key") : null;
        if (scope.length == 2 && !scope[1].equals(key)) {
            return error(403, "key doesn't match with scope");
        }
        if (!req.param("crc32").isEmpty() && Long.parseLong(req.param("crc32")) != crc32(file.bytes)) {
            return error(406, "crc32 not match");
        }
        String hash = etag(file.bytes);
        // Without a key the file is stored under its hash, as the storage service names it.
        key = key == null ? hash : key;
        state.qiniuFiles.put(key, new State.Upload(file.contentType, file.bytes));
        state.qiniuBlocks.keySet().removeAll(Arrays.asList(ctxs));
        JsonObject answer = new JsonObject();
        answer.addProperty("hash", hash);
        answer.addProperty("key", key);
        return Reply.json(answer).header("X-Reqid", reqId());
    }

    /** mkblk/<size>: keeps one whole block (the body, at most 4 MB) until mkfile joins it → {ctx, crc32, offset}. */
    private Reply makeBlock(Req req) {
        if (req.body.length == 0 || req.body.length > BLOCK || !req.path.equals("/mkblk/" + req.body.length)) {
            return error(400, "invalid block size");
        }
        String ctx = reqId() + reqId();
        state.qiniuBlocks.put(ctx, req.body);
        JsonObject block = new JsonObject();
        block.addProperty("ctx", ctx);
        block.addProperty("crc32", crc32(req.body));
        block.addProperty("offset", req.body.length);
        return Reply.json(block).header("X-Reqid", reqId());
    }

    /**
     * Qiniu's etag, URL-safe Base64: of at most one 4 MB block 0x16, then the SHA-1 of the bytes; of more blocks
     * 0x96, then the SHA-1 of the blocks' SHA-1s.
     */
    private static String etag(byte[] bytes) throws Exception {
        boolean blocks = bytes.length > BLOCK;
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        if (!blocks) {
            digest.update(bytes);
        }
        for (int at = 0; blocks && at < bytes.length; at += BLOCK) {
            digest.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(bytes, at, Math.min(at + BLOCK, bytes.length))));
        }
        byte[] sha1 = digest.digest();
        byte[] tagged = new byte[sha1.length + 1];
        tagged[0] = blocks ? (byte) 0x96 : 0x16;
        System.arraycopy(sha1, 0, tagged, 1, sha1.length);
        return base64(tagged);
    }

    private static long crc32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    private static String sign(String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static JsonArray array(String host) {
        JsonArray array = new JsonArray();
        array.add(host);
        return array;
    }

    private static String reqId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static Reply error(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        Reply json = Reply.json(answer);
        return new Reply(status, json.contentType, json.body).header("X-Reqid", reqId());
    }
}
