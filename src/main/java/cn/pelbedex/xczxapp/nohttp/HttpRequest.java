/*
 * Builds a NoHttp request whose result is the response body decoded as a String, and adds chaining
 * aliases for adding parameters. When the request completes, NoHttp hands parseResponse the
 * headers and the raw body bytes. The add-style methods are used while the request is built; each
 * forwards to the inherited add and returns this.
 */
package cn.pelbedex.xczxapp.nohttp;

import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

/**
 * A request whose answer is the body as text, in the charset the server names (UTF-8 otherwise).
 */
public class HttpRequest extends Request<String> {

    public HttpRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(okhttp3.Headers headers, byte[] body) {
        // Example: "text/html; charset=GBK" decodes as GBK. A type without a charset such as
        // "application/json", a missing header, or one that MediaType.parse cannot read (null) all
        // fall back to UTF-8.
        String contentType = headers.get("Content-Type");
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        Charset charset = type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8);
        return new String(body, charset);
    }

    /** The G2 publish screens' names of add: a text, number or file parameter. */
    public HttpRequest addText(String key, String value) {
        add(key, value);
        return this;
    }

    public HttpRequest put(String key, String value) {
        add(key, value);
        return this;
    }

    public HttpRequest addString(String key, String value) {
        add(key, value);
        return this;
    }

    public HttpRequest addParam(String key, String value) {
        add(key, value);
        return this;
    }

    public HttpRequest addParam(String key, int value) {
        add(key, value);
        return this;
    }

    public HttpRequest addParam(String key, long value) {
        add(key, value);
        return this;
    }

    public HttpRequest addParam(String key, BasicBinary file) {
        add(key, file);
        return this;
    }
}
