// Stands in for the backend's response writer: status, content type and body bytes.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler answers. */
public final class Reply {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(JsonElement json) {
        String s = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(json);
        return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    public static Reply notFound(String what) {
        return text(404, "stubserver: nothing here for " + what);
    }

    /** Adds a response header, e.g. Content-Disposition. */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
