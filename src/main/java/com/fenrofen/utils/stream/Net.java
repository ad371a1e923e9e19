/*
 * Provides HTTP helpers built on one shared OkHttp client. fetch builds every request, as a form
 * POST when content is given and a GET otherwise. get and post read the reply as text,
 * parseXmlFromUrl streams it into a SAX handler, and the bitmap and download helpers stream it to
 * a decoder or a file. get and post first pass the URL through encodeUrlParams, which re-encodes
 * the query values. AsyncGetRequest runs get for several URLs on a background task and hands the
 * texts back to a listener.
 */
package com.fenrofen.utils.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.task.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Net {

    /**
     * One client is shared by every call here: 30 s connect and read timeouts, and the logging
     * interceptor writes full request and response bodies to the log only where the "Net" tag is
     * loggable at VERBOSE.
     */
    private static OkHttpClient sClient = new OkHttpClient.Builder()
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .addInterceptor(
                    new HttpLoggingInterceptor()
                            .setLevel(Log.isLoggable("Net", Log.VERBOSE)
                                    ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)
            )
            .build();

    /**
     * Replaces the shared client for every later call in this class, including the ones made by
     * AsyncGetRequest.
     */
    public static void setClient(OkHttpClient client) {
        sClient = client;
    }

    public static String get(String url) throws IOException {
        return get(url, null);
    }


    /**
     * Header entries are sent in the sorted key order of the map. The body is read as text
     * whatever the HTTP status is, because OkHttp does not throw on error codes.
     */
    public static String get(String url, SortedMap<String, String> header) throws IOException {
        ResponseBody body = fetch(encodeUrlParams(url), header, null).body();
        try {
            return body.string();
        } finally {
            body.close();
        }
    }

    public static String post(String url, SortedMap<String, String> header, Map<String, Object> content) throws IOException, IllegalArgumentException {
        // Without content, fetch would send a GET instead of a POST, so empty or null content is
        // rejected before any request is made.
        if (content == null || content.isEmpty())
            throw new IllegalArgumentException("a POST should have request properties");
        ResponseBody body = fetch(encodeUrlParams(url), header, content).body();
        try {
            return body.string();
        } finally {
            body.close();
        }
    }


    /**
     * The caller owns the returned Response and must close its body. With no header map, no extra
     * headers are added.
     */
    public static Response fetch(String url, SortedMap<String, String> header, Map<String, Object> content)
            throws IOException {
        final Request.Builder requestBuilder = new Request.Builder();
        RequestBody body = null;
        if (content != null && !content.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Each value is sent as String.valueOf, so a null value goes out as the text "null"
            // and numbers go out in their decimal form.
            for (String key : content.keySet())
                formBuilder.add(key, String.valueOf(content.get(key)));
            body = formBuilder.build();
        }
        if (header != null) {
            for (String key : header.keySet())
                requestBuilder.addHeader(key, header.get(key));
        }
        // The method is chosen by the content alone: a non-empty map gives a form-encoded POST,
        // and anything else gives a plain GET.
        if (body != null)
            requestBuilder.post(body);
        else
            requestBuilder.get();
        final Request request = requestBuilder
                .url(url)
                .build();
        return sClient.newCall(request).execute();
    }

    /**
     * Parses XML using a handler
     *
     * @param source to parse from url
     * @param handler  parser handler
     */
    public static void parseXmlFromUrl(String source, DefaultHandler handler) throws IOException, SAXException, ParserConfigurationException {

        // The URL is fetched as given, without encodeUrlParams, and the body is decoded as UTF-8
        // whatever charset the server declares.
        final Response response = fetch(source, null, null);
        final InputStream stream = response.body().byteStream();
        try {
            final Reader reader = new InputStreamReader(stream, "UTF-8");
            final InputSource inputSource = new InputSource(reader);
            inputSource.setEncoding("UTF-8");

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity or DTD the document refers to resolves to empty input,
                    // so parsing makes no further network or file reads.
                    return new InputSource(new StringReader(""));
                }
            });
            xr.setContentHandler(handler);
            xr.parse(inputSource);
        } finally {
            stream.close();
        }
    }

    public static Bitmap getBitmapFromUrl(String imageUrl) {
        return getBitmapFromUrl(null, imageUrl);
    }

    /**
     * On an empty URL, a failed request or undecodable data, this returns null and any exception
     * is logged. With a directory, the image is downloaded again on every call into a file named
     * after the absolute hash of the URL, then decoded from that file.
     */
    public static Bitmap getBitmapFromUrl(File path, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                // For example, a URL whose hashCode is -42 is stored as the file "42".
                final String fileName = String.valueOf(Math.abs(imageUrl.hashCode()));
                if (path != null) {
                    final File cacheFile = new File(path, fileName);
                    downloadFile(cacheFile, imageUrl);
                    return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                } else {
                    final Response response = fetch(imageUrl, null, null);
                    final InputStream stream = response.body().byteStream();
                    try {
                        return BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }
                }
            } catch (Exception e) {
                Log.e("getBitmap", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    /**
     * Errors are logged and not thrown, so callers cannot tell from this method whether the file
     * was written.
     */
    public static void downloadFile(File path, String url) {
        try {
            final Response response = fetch(url, null, null);
            final InputStream stream = response.body().byteStream();
            try {
                final BufferedInputStream bis = new BufferedInputStream(stream);
                IO.write(bis, path);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Log.e("saveToDisk", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * Only the value after the first '=' of each field is re-encoded. It is decoded first, so
     * values that are already escaped are not escaped twice. For example, "a?q=a b&flag" becomes
     * "a?q=a+b&flag=", and "q=%20" becomes "q=+". A URL without '?' is returned unchanged.
     */
    public static String encodeUrlParams(final String url) {
        String encodedUrl = url;
        final String[] urlParts = url.split("\\?");
        if (urlParts.length >= 2) {
            encodedUrl = urlParts[0] + "?";
            // Only the part before the query is changed here, and only these two letters, which
            // are replaced by their UTF-8 percent forms.
            encodedUrl = encodedUrl.replace("ñ", "%C3%B1");
            encodedUrl = encodedUrl.replace("Ñ", "%C3%91");
            final String[] fields = urlParts[1].split("&");
            for (int i = 0; i < fields.length; i++) {
                final String[] keyValue = fields[i].split("=", 2);
                String value;
                try {
                    if (keyValue.length > 1)
                        value = URLEncoder.encode(URLDecoder.decode(keyValue[1], "UTF-8"), "UTF-8");
                    else value = "";
                    encodedUrl += keyValue[0] + '=' + value + (i != fields.length - 1 ? '&' : "");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return encodedUrl;
    }

    /**
     * The results array has one entry per URL, in the same order. A URL that fails leaves null at
     * its index.
     */
    public static class AsyncGetRequest extends AsyncTask<String, Void, String[]> {

        public interface OnRequestResult {
            public void onRequestResult(String[] results);
        }

        private OnRequestResult mOnRequestResult;

        public AsyncGetRequest() {
        }

        public AsyncGetRequest(OnRequestResult callback) {
            mOnRequestResult = callback;
        }

        @Override
        protected String[] doInBackground(String... params) {
            // This throws on the background thread when no URL is given, so the listener is never
            // called.
            if (params.length == 0)
                throw new IllegalArgumentException("Url cannot be empty");
            final String[] ret = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                try {
                    ret[i] = Net.get(params[i]);
                } catch (IOException e) {
                    Log.w("AsyncGetRequest", "There was an error fetching url");
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The listener is optional. It receives the array on whatever thread the AsyncTask
            // base class delivers onPostExecute.
            if (mOnRequestResult != null)
                mOnRequestResult.onRequestResult(result);
        }

        public void setOnRequestResult(OnRequestResult listener) {
            mOnRequestResult = listener;
        }
    }
}
