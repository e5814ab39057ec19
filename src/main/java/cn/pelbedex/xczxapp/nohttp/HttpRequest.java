package cn.pelbedex.xczxapp.nohttp;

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
        String contentType = headers.get("Content-Type");
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        Charset charset = type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8);
        return new String(body, charset);
    }
}
