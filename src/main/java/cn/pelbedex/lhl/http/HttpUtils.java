/*
 * Wraps one shared OkHttpClient behind a lazily created singleton and offers GET, POST, PUT,
 * PATCH, multipart upload and download helpers that all send requests asynchronously with enqueue.
 * Private builders turn maps into OkHttp objects: appendParams builds the query string,
 * appendHeaders the headers, appendBody form bodies and appendMultipartBody upload bodies.
 * doRequest and doRequest2 enqueue the request and pass each Response to sendSuccessCallback,
 * while transport errors go to sendFailCallback. onStart runs on the caller's thread just before
 * enqueueing; every later HttpCallback method is posted through a main-looper Handler, and each
 * terminal path ends with onEnd. Requests built with a tag can be cancelled as a group through
 * cancelTag.
 */
package cn.pelbedex.lhl.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import app.util.FileUtils;
import app.util.StringUtils;

import cn.pelbedex.xczxapp.callback.HttpCallback;

import androidx.annotation.Nullable;

import cn.pelbedex.xczxapp.interceptor.RequestInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Networking request utility class
 */
public class HttpUtils {

    public static final String TAG = "HttpUtils";
    /**
     * volatile so that a thread which sees a non-null reference in getInstance's unlocked first
     * check also sees the fully constructed object.
     */
    private static volatile HttpUtils mInstance;
    /**
     * Bound to the main looper in the constructor; callback methods other than onStart are posted
     * through it, so callback code runs on the UI thread in posting order.
     */
    private Handler mHandler;
    /**
     * Static, but assigned only in the constructor, so it is non-null only after getInstance has
     * run once; the helper methods use it directly.
     */
    private static OkHttpClient client;
    /**
     * Seconds; the same 30-second limit applies separately to connecting, writing and reading, not
     * to the call as a whole.
     */
    private static final int TIME = 30;

    private HttpUtils() {

        // The TLS setup and the hostname verifier below must be applied to this builder before
        // build(), because the built client cannot be changed afterwards.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIME, TimeUnit.SECONDS)
                .writeTimeout(TIME, TimeUnit.SECONDS)
                .readTimeout(TIME, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor());
        // If the default trust manager cannot be obtained, the helper only logs the error, and the
        // builder keeps OkHttp's own default TLS setup.
        createSSLSocketFactory(builder);
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Delegates to the platform's default verifier, so host-name matching behaves as
                // it does for HttpsURLConnection.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        client = builder.build();

        // Created with the main looper explicitly, so the singleton may be first obtained from any
        // thread.
        mHandler = new Handler(Looper.getMainLooper());

    }



    public class TrustAllX509Manager implements X509TrustManager {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
        {

        }
        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
        {

        }
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers()
        {
            return new java.security.cert.X509Certificate[0];
        }
    }

    public void cancel(Call call) {
        for (Call queuedCall : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(queuedCall.request().tag())) {
                call.cancel();
            }
        }
        for (Call runningCall : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(runningCall.request().tag())) {
                call.cancel();
            }
        }
    }


    /**
     * Cancels every queued and running call of the shared client regardless of tag; each cancelled
     * call then reaches onFailure with an IOException, which sendFailCallback routes by its
     * message text.
     */
    public void cancelAll() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    /**
     * tag.equals is called on the argument, so tag must be non-null. Both lists are scanned
     * because the dispatcher moves a call from the queued list to the running list when it starts
     * it.
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Streams the body of a GET into destFileDir under the name FileUtils.getFileName derives from
     * the URL, replacing any file of that name. An empty url returns without calling any callback
     * method.
     */
    public void download(final String url, final String destFileDir, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Request request = new Request.Builder().url(url).build();
        callback.onStart();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@Nullable Call call, @Nullable IOException e) {
                sendFailCallback(call, callback, e.toString());
            }

            @Override
            public void onResponse(@Nullable Call call, @Nullable final Response response) {
                InputStream is = null;
                // Each read posts one onProgress, so a 5000-byte body read in full chunks posts
                // cumulative counts 2048, 4096 and 5000.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // A non-2xx status is reported as failure with the HTTP reason phrase, and the
                    // response is closed here because its body is never read.
                    if (!response.isSuccessful()) {
                        sendFailCallback(call, callback, response.message());
                        response.close();
                        return;
                    }
                    // OkHttp reports -1 when the server sends no length, so onProgress may receive
                    // total = -1 and callers must handle that before computing a percentage.
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    // The directory is not created here; if destFileDir does not exist,
                    // FileOutputStream throws FileNotFoundException, an IOException, and the catch
                    // below reports it.
                    final File file1 = new File(destFileDir, FileUtils.getFileName(url));
                    fos = new FileOutputStream(file1);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        sendOnProgress(callback, sum, total);
                    }
                    // Success is posted after the last progress message, so on the main thread the
                    // final byte count arrives before onSuccess, whose result is the path of the
                    // written file.
                    fos.flush();
                    // 下载完成
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(call, response, file1.getPath());
                            callback.onEnd();
                        }
                    });
                } catch (IOException e) {
                    // A read or write error after onStart still ends in onFailure or onCancel
                    // followed by onEnd; bytes already written stay in the file.
                    sendFailCallback(call, callback, e.toString());

                } finally {
                    // The streams are closed in separate try blocks so that an error closing the
                    // input does not skip closing the file.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same request, streaming, progress order and callbacks as the three-argument download,
     * writing to the same FileUtils-derived name inside destFileDir.
     */
    public void download(final String url, final String destFileDir, final String desfile, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Request request = new Request.Builder().url(url).build();
        callback.onStart();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@Nullable Call call, @Nullable IOException e) {
                sendFailCallback(call, callback, e.toString());
            }


            @Override
            public void onResponse(@Nullable Call call, @Nullable final Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        sendFailCallback(call, callback, response.message());
                        response.close();
                        return;
                    }
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    // As in the other overload, the target name comes only from the URL.
                    final File file1 = new File(destFileDir, FileUtils.getFileName(url));
                    fos = new FileOutputStream(file1);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        sendOnProgress(callback, sum, total);
                    }
                    fos.flush();
                    // 下载完成
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(call, response, file1.getPath());
                            callback.onEnd();
                        }
                    });
                } catch (IOException e) {
                    sendFailCallback(call, callback, e.toString());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Multipart POST with a text field for each bodyParams entry and a file part for each
     * fileParams entry. Each file part has its own progress wrapper, so onProgress reports each
     * part's upload separately rather than the whole request.
     */
    public void file(final String url, final Map<String, Object> bodyParams, final Map<String, File> fileParams, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        RequestBody requestBody = appendMultipartBody(bodyParams, fileParams, callback);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        doRequest(request, callback);
    }

    /**
     * Single-file multipart POST. The file part is left out when the file does not exist, and
     * grupName, or the file's own name when grupName is empty, becomes the form field name.
     */
    public void file(final String url, final Map<String, Object> bodyParams, final File file, final String grupName, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final RequestBody requestBody = appendMultipartBody(bodyParams, file, grupName, callback);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        doRequest(request, callback);
    }

    /**
     * Sends the bytes as one part with fileName as its filename, named grupName or fileName when
     * grupName is empty; a null or empty array adds no file part.
     */
    public void file(final String url, final Map<String, Object> bodyParams, final byte[] bytes, final String grupName, final String fileName, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final RequestBody requestBody = appendMultipartBody(bodyParams, bytes, grupName, fileName, callback);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        doRequest(request, callback);
    }

    /**
     * Same upload as the four-argument single-file variant, but the request is tagged so cancelTag
     * can find it.
     */
    public void file(final Object tag, final String url, final Map<String, Object> bodyParams, final File file, final String grupName, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final RequestBody requestBody = appendMultipartBody(bodyParams, file, grupName, callback);
        final Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(requestBody)
                .build();
        doRequest(request, callback);
    }

    /**
     * Query parameters are merged into the URL by appendParams, and null values are sent as empty
     * strings.
     */
    public void get(final String url, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Request request = new Request.Builder().url(appendParams(url, params)).build();
        doRequest(request, callback);
    }

    /**
     * The header map becomes a Headers set that replaces any header already on the builder; null
     * header values become empty strings.
     */
    public void get(final String url, final Map<String, Object> headers, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Headers headers1 = appendHeaders(headers);
        Request request = new Request.Builder().headers(headers1).url(appendParams(url, params)).build();
        doRequest(request, callback);
    }

    /**
     * Tagged form of the header-and-query GET, cancellable through cancelTag.
     */
    public void get(Object tag, final String url, final Map<String, Object> headers, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Headers headers1 = appendHeaders(headers);
        Request request = new Request.Builder().headers(headers1).url(appendParams(url, params)).tag(tag).build();
        doRequest(request, callback);
    }

    /**
     * The only helper that returns its Call, so the caller can cancel that exact call; with an
     * empty url it returns null without calling onStart.
     */
    public Call post2(final String url, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        RequestBody body = appendBody(params);
        Request request = new Request.Builder()
                .post(body).url(url).build();
        Call call = doRequest2(request, callback);
        return call;
    }

    /**
     * Form POST with custom headers; headers and body are built before the request so that an
     * invalid header throws before onStart.
     */
    public void post(final String url, final Map<String, Object> headers, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Headers headers1 = appendHeaders(headers);
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder()
                .headers(headers1)
                .post(body).url(url).build();
        doRequest(request, callback);
    }

    /**
     * Tagged form of the header-and-form POST.
     */
    public void post(Object tag, final String url, final Map<String, Object> headers, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Headers headers1 = appendHeaders(headers);
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder()
                .headers(headers1)
                .post(body).url(url).tag(tag).build();
        doRequest(request, callback);
    }


    /**
     * GET of the URL exactly as given, with no query merging.
     */
    public void get(final String url, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Request request = new Request.Builder().url(url).build();
        doRequest(request, callback);
    }

    /**
     * Form-encoded POST; a null or empty params map still sends an empty form body.
     */
    public void post(final String url, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder()
                .post(body).url(url).build();
        doRequest(request, callback);
    }

    /**
     * Tagged GET with query parameters.
     */
    public void get(Object tag, final String url, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Request request = new Request.Builder().url(appendParams(url, params)).tag(tag).build();
        doRequest(request, callback);
    }

    /**
     * Tagged form POST.
     */
    public void post(Object tag, final String url, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder()
                .post(body).url(url).tag(tag).build();
        doRequest(request, callback);
    }

    /**
     * Unlike the get and post helpers, there is no empty-url check: a null url makes
     * Request.Builder.url throw before onStart, and an unparseable one throws
     * IllegalArgumentException.
     */
    public void patch(final String url, final Map<String, Object> header, final Map<String, Object> params, final HttpCallback callback) {
        final Headers headers1 = appendHeaders(header);
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder().headers(headers1).url(url).patch(body).build();
        doRequest(request, callback);
    }

    /**
     * PATCH with a form body and no custom headers; the url is not checked, as in the other PATCH.
     */
    public void patch(final String url, final Map<String, Object> params, final HttpCallback callback) {
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder().url(url).patch(body).build();
        doRequest(request, callback);
    }

    /**
     * PUT with a form body; the url is not checked before the builder uses it.
     */
    public void put(final String url, final Map<String, Object> params, final HttpCallback callback) {
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder().url(url).put(body).build();
        doRequest(request, callback);
    }

    /**
     * Posts an empty form body, so the request is a POST with zero-length content rather than one
     * with no body.
     */
    public void post(final String url, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        final Request request = new Request.Builder()
                .post(builder.build()).url(url).build();
        doRequest(request, callback);
    }

    /**
     * Tagged POST with an empty form body.
     */
    public void post(Object tag, final String url, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        final Request request = new Request.Builder()
                .post(builder.build()).url(url).tag(tag).build();
        doRequest(request, callback);
    }


    /**
     * Multipart PUT with the file in a part named file. If the file does not exist, the builder
     * has no parts and MultipartBody.Builder.build throws IllegalStateException.
     */
    public void put(String url, File file, final HttpCallback callback) {
        final RequestBody body = appendMultipartBody(null, file, "file", callback);
        final Request request = new Request.Builder().url(url).put(body).build();
        doRequest(request, callback);
    }


    /**
     * The string is encoded with the charset named in the media type, UTF-8, and sent unchanged as
     * the request body.
     */
    public void post(String url, String json, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        final Request request = new Request.Builder().url(url).post(body).build();
        doRequest(request, callback);
    }

    /**
     * Tagged JSON POST.
     */
    public void post(Object tag, String url, String json, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        final Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        doRequest(request, callback);
    }

    /**
     * JSON POST with headers; there is no empty-url check, so an invalid url throws from the
     * builder.
     */
    public void post(final String url, final Map<String, Object> headers, String json, final HttpCallback callback) {
        final Headers headers1 = appendHeaders(headers);
        final RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        Request request = new Request.Builder().headers(headers1).url(url).post(body).build();
        doRequest(request, callback);
    }

    /**
     * noStore adds Cache-Control: no-store to the request, so a response cache must not store the
     * exchange; otherwise this is the plain form POST.
     */
    public void postNocache(final String url, final Map<String, Object> params, final HttpCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final CacheControl cache = new CacheControl.Builder().noStore().build();
        final RequestBody body = appendBody(params);
        final Request request = new Request.Builder()
                .post(body).url(url).cacheControl(cache).build();
        doRequest(request, callback);
    }

    /**
     * Same multipart PUT as put(url, file, callback), with the header map applied first.
     */
    public void put(final String url, final File file, final Map<String, Object> headers, final HttpCallback callback) {
        final Headers requestHeaders = appendHeaders(headers);
        final RequestBody body = appendMultipartBody(null, file, "file", callback);
        final Request request = new Request.Builder().headers(requestHeaders).url(url).put(body).build();
        doRequest(request, callback);
    }

    /**
     * Sends the raw file bytes as the whole PUT body, not as multipart, with a content type
     * guessed from the file name; the wrapper's progress is forwarded to the main thread.
     */
    public void putFile(String url, File file, Map<String, Object> header, final HttpCallback callback) {
        Headers headers = appendHeaders(header);
        final RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);
        RequestBody progressRequestBody = new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long currentBytesCount, long totalBytesCount) {
                sendOnProgress(callback, currentBytesCount, totalBytesCount);
            }
        });
        final Request request = new Request.Builder().headers(headers).url(url).put(progressRequestBody).build();
        doRequest(request, callback);
    }


    /**
     * Posts one message per report. The counts are captured as final values, so each runnable
     * delivers the numbers of its own report even when several are queued.
     */
    private void sendOnProgress(final HttpCallback callback, final long currentBytesCount, final long total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(currentBytesCount, total);
            }
        });

    }

    /**
     * The single failure route for transport errors, failed downloads and body-read errors. It
     * picks onCancel or onFailure on the main thread and always follows with onEnd.
     */
    private void sendFailCallback(final Call call, final HttpCallback callback, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The choice is a substring test on the whole message: for example,
                // "java.net.SocketException: Socket closed" goes to onCancel, while
                // "java.net.SocketTimeoutException: timeout" goes to onFailure.
                if (message.contains("closed")) {
                    callback.onCancel(call);
                } else {
                    callback.onFailure(call, message);
                }
                callback.onEnd();
            }
        });
    }


    /**
     * onStart runs synchronously on the caller's thread before enqueue; the result and any errors
     * arrive on an OkHttp worker thread and are handed to the senders, which post to the main
     * thread.
     */
    private void doRequest(final Request request, final HttpCallback callback) {
        callback.onStart();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@Nullable Call call, @Nullable IOException e) {
                sendFailCallback(call, callback, e.toString());
            }

            @Override
            public void onResponse(@Nullable Call call, @Nullable Response response) throws IOException {
                // Non-2xx responses also go through sendSuccessCallback, so the body is read there
                // as well; the flag only decides between onSuccess and onFailure.
                boolean success = response.isSuccessful();
                sendSuccessCallback(call, callback, success, response);
            }
        });
    }

    /**
     * Same flow as doRequest, but returns the enqueued Call so that post2 can give it to its
     * caller.
     */
    private Call doRequest2(final Request request, final HttpCallback callback) {
        callback.onStart();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                sendFailCallback(call, callback, e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                boolean success = response.isSuccessful();
                sendSuccessCallback(call, callback, success, response);
            }

        });
        return call;
    }


    /**
     * For 2xx responses, when callback.mType is exactly String.class the raw text is delivered;
     * any other type is parsed with a new Gson instance, and a parse error sends the raw body text
     * to onFailure instead. Non-2xx responses report the HTTP reason phrase.
     */
    private <T> void sendSuccessCallback(final Call call, final HttpCallback callback, final boolean success, final Response response) {

        try {
            // string() blocks and consumes the body, and a body can be read only once. It is
            // therefore read here on the OkHttp thread, and the main-thread runnable uses the
            // captured text. If reading throws, the failure path runs, onEnd included.
            final String result = response.body().string();
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (success) {
                        // Reference comparison on the type. With mType set to a class that has an
                        // int field id, a body of {"id":1} yields an instance with id 1, while a
                        // body of oops fails to parse and reaches onFailure with the text oops.
                        if (callback.mType == String.class) {
                            callback.onSuccess(call, response, result);
                        } else {
                            try {
                                Object obj1 = new Gson().fromJson(result, callback.mType);
                                callback.onSuccess(call, response, obj1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailure(call, result);
                            }
                        }
                    } else {
                        // The body text read above is not passed on here; only response.message()
                        // is.
                        callback.onFailure(call, response.message());
                    }

                    // Runs after success, parse failure and HTTP failure alike, so onEnd closes
                    // every outcome that reached this runnable.
                    callback.onEnd();
                }
            });


        } catch (IOException e) {
            e.printStackTrace();
            sendFailCallback(call, callback, e.toString());
        }
    }


    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order, with null
     * values as empty strings. A null or empty map still gives a valid form with no fields, so
     * POST, PUT and PATCH always carry a body.
     */
    private RequestBody appendBody(Map<String, Object> bodyParams) {
        final RequestBody body;
        final FormBody.Builder builder = new FormBody.Builder();
        if (bodyParams != null && !bodyParams.isEmpty()) {
            Set<Map.Entry<String, Object>> entries = bodyParams.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
            body = builder.build();
        } else {
            body = builder.build();
        }
        return body;
    }


    /**
     * Entries keep the map's iteration order. Headers.Builder.add throws IllegalArgumentException
     * for a name or value containing characters HTTP forbids, such as a newline, and the public
     * helper then fails before onStart.
     */
    private Headers appendHeaders(Map<String, Object> headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.add(key, headers.get(key) == null ? "" : headers.get(key).toString());
            }
            return builder.build();
        } else {
            return builder.build();
        }
    }

    /**
     * Text fields get an explicit Content-Disposition header and no content type. Each file value
     * must be non-null because its name is read directly. With no fields and no files, build
     * throws IllegalStateException, since a multipart body needs at least one part.
     */
    private RequestBody appendMultipartBody(Map<String, Object> params, final Map<String, File> fileParams, HttpCallback callback) {
        RequestBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key) == null ? "" : params.get(key).toString()));
            }
        }
        if (fileParams != null && !fileParams.isEmpty()) {
            Set<String> keys = fileParams.keySet();
            for (String key : keys) {
                final File file = fileParams.get(key);
                String fileName = file.getName();
                RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
                builder.addFormDataPart(key, fileName, new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long currentBytesCount, long totalBytesCount) {
                        sendOnProgress(callback, currentBytesCount, totalBytesCount);
                    }
                }));
            }

        }
        requestBody = builder.build();
        return requestBody;
    }

    /**
     * Looks only at the name's extension through the platform file name map; for example,
     * "notes.unknownext" has no mapping and yields application/octet-stream.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }


    private RequestBody appendMultipartBody(Map<String, Object> params, File file, String grupName, final HttpCallback callback) {
        RequestBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key) == null ? "" : params.get(key).toString()));
            }
        }
        // A missing file is skipped without notice; if params is also null or empty, build below
        // then throws IllegalStateException.
        if (file.exists()) {
            String fileName = file.getName();
            RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);

            ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long currentBytesCount, long totalBytesCount) {
                    sendOnProgress(callback, currentBytesCount, totalBytesCount);
                }
            });
            // An empty group name falls back to the file name, so photo.jpg is sent in a field
            // named photo.jpg with filename photo.jpg.
            if (StringUtils.isEmpty(grupName)) {
                builder.addFormDataPart(fileName, fileName, progressRequestBody);
            } else {
                builder.addFormDataPart(grupName, fileName, progressRequestBody);
            }
        }

        requestBody = builder.build();
        return requestBody;
    }

    private RequestBody appendMultipartBody(Map<String, Object> params, byte[] bytes, String grupName, String fileName, final HttpCallback callback) {
        RequestBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key) == null ? "" : params.get(key).toString()));
            }
        }
        if (bytes != null && bytes.length > 0) {
            // This media type, built from a millisecond timestamp on each call, becomes only the
            // part's Content-Type header; the enclosing multipart body uses the boundary that
            // MultipartBody.Builder generates.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data;boundary=----------" + System.currentTimeMillis()), bytes);
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long currentBytesCount, long totalBytesCount) {
                    sendOnProgress(callback, currentBytesCount, totalBytesCount);
                }
            });
            // Same field-name fallback as the File variant, but the fallback here is the fileName
            // argument.
            if (StringUtils.isEmpty(grupName)) {
                builder.addFormDataPart(fileName, fileName, progressRequestBody);
            } else {
                builder.addFormDataPart(grupName, fileName, progressRequestBody);
            }
        }

        requestBody = builder.build();
        return requestBody;
    }


    private String appendParams(String url, Map<String, Object> params) {
        String result = url;
        if (url != null && params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.appendQueryParameter(key, params.get(key) != null ? params.get(key).toString() : "");
            }
            result = builder.build().toString();
        }
        return result;

    }


    /**
     * Double-checked locking: the unlocked check avoids taking the lock once the instance exists,
     * and the check inside the lock stops two threads that both saw null from each building a
     * client.
     */
    public static HttpUtils getInstance() {

        if (mInstance == null) {
            synchronized (HttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Uses the platform's default trust store (init with a null KeyStore) and requires exactly one
     * X509TrustManager, because OkHttp's sslSocketFactory(factory, trustManager) needs the same
     * manager that the factory was built from.
     */
    private void createSSLSocketFactory(OkHttpClient.Builder builder){
        try{
            TrustManagerFactory trustManagerFactory= TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory SSLSf = sslContext.getSocketFactory();

            builder.sslSocketFactory(SSLSf, trustManager);
        }   catch (Exception e){
            // The IllegalStateException above and any JSSE error are only logged, so client
            // construction continues with OkHttp's default TLS configuration.
            e.printStackTrace();
        }
    }


    /**
     * Returns a TLS socket factory with default key and trust managers and a fresh SecureRandom,
     * or null if the context cannot be created or initialised, because the catch swallows the
     * exception.
     */
    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");

            // null selects the platform's default trust managers
            sc.init(null, null,

                    new SecureRandom());

            sSLSocketFactory = sc.getSocketFactory();

        } catch (Exception e) {
        }

        return sSLSocketFactory;
    }
}
