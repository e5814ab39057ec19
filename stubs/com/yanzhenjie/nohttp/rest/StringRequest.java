// Stand-in for NoHttp's StringRequest (NoHttp is not served): the body as text, in the charset the
// server names (UTF-8 otherwise).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(okhttp3.Headers headers, byte[] body) {
        MediaType type = headers.get("Content-Type") == null ? null : MediaType.parse(headers.get("Content-Type"));
        Charset charset = type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8);
        return new String(body, charset);
    }
}
