/*
 * Checks Net against a MockWebServer under Robolectric: headers and query re-encoding on get, form
 * posts, raw fetch, XML parsing without external entities, bitmaps with and without a cache file,
 * file download, the async get callback, and swapping the client.
 */
package com.fenrofen.utils.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.oa.client.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    /**
     * Port 1 on localhost normally refuses connections, so requests to it fail at once instead of
     * timing out.
     */
    private static final String FAILING_URL = "http://localhost:1/";

    /**
     * As a rule, the server starts before each test and shuts down after it; url() gives addresses
     * on its port.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void getSendsHeadersReencodedQueryAndTheAppsApiKey() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        // Net.get is expected to rebuild the query: a%20b is decoded and sent as a+b, and the bare
        // key e gains an empty value, e=.
        assertEquals("hello", Net.get(url("/a") + "?q=a%20b&e", new TreeMap<>(Collections.singletonMap("X-Test", "1"))));
        final RecordedRequest request = server.takeRequest();
        assertEquals("/a?q=a+b&e=", request.getPath());
        assertEquals("1", request.getHeader("X-Test"));
        // The key comes from the interceptor that OctopusApplication installs in onCreate, which
        // Robolectric runs for each test.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.oa_api_key), request.getHeader("X-Api-Key"));
    }

    @Test
    public void encodeUrlParamsReencodesValuesOnly() {
        // With a query the whole URL is rebuilt, so the path is encoded too; the next assertion
        // shows that a URL without a query comes back unchanged, and the third shows that an =
        // inside a value is encoded.
        assertEquals("http://h/a%C3%B1o?q=%C3%B1+x&e=", Net.encodeUrlParams("http://h/año?q=ñ%20x&e"));
        assertEquals("http://h/año", Net.encodeUrlParams("http://h/año"));
        assertEquals("http://h/?k=YQ%3D%3D&e=", Net.encodeUrlParams("http://h/?k=YQ==&e="));
    }

    @Test
    public void postSendsFormAndRefusesEmptyContent() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        final Map<String, Object> content = new HashMap<>();
        content.put("a", 1);
        // The map is expected to go out as a form body, a=1 here, and null headers are allowed.
        assertEquals("ok", Net.post(url("/p"), null, content));
        final RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("a=1", request.getBody().readUtf8());
        // Empty or null content must throw before any request is sent, which the count of 1 below
        // confirms.
        assertThrows(IllegalArgumentException.class, () -> Net.post(url("/p"), null, new HashMap<>()));
        assertThrows(IllegalArgumentException.class, () -> Net.post(url("/p"), null, null));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void fetchWithoutContentGivesTheRawResponseOfAGet() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("none"));
        // fetch is expected to hand back the Response even for a 404 instead of throwing, and to
        // send a GET when the content is null.
        final Response response = Net.fetch(url("/f"), null, null);
        assertEquals(404, response.code());
        assertEquals("none", response.body().string());
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void parseXmlLoadsNoExternalEntity() throws Exception {
        // The document declares an external entity pointing at a second queued response; text of
        // ab without SECRET shows the parser does not fetch it.
        server.enqueue(new MockResponse().setBody("<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \""
                + url("/secret") + "\">]><r>a&x;b</r>"));
        server.enqueue(new MockResponse().setBody("SECRET"));
        final StringBuilder text = new StringBuilder();
        Net.parseXmlFromUrl(url("/x"), new DefaultHandler() {
            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }
        });
        assertEquals("ab", text.toString());
    }

    @Test
    public void getBitmapFromUrlStraightAndThroughTheCacheFile() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2 by 3 pixel PNG made with ImageIO, queued twice because each of the two calls below
        // fetches once.
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        final Bitmap straight = Net.getBitmapFromUrl(url("/i.png"));
        assertEquals(3, straight.getHeight());
        final Bitmap cached = Net.getBitmapFromUrl(folder.getRoot(), url("/i.png"));
        assertEquals(2, cached.getWidth());
        // The cache file is named after the absolute value of the URL's String hashCode, inside
        // the given folder.
        assertTrue(new File(folder.getRoot(), String.valueOf(Math.abs(url("/i.png").hashCode()))).isFile());
        // An empty URL and a refused connection must give null instead of throwing.
        assertNull(Net.getBitmapFromUrl(""));
        assertNull(Net.getBitmapFromUrl(FAILING_URL));
    }

    @Test
    public void downloadFileWritesTheBytesAndOnlyLogsErrors() throws Exception {
        server.enqueue(new MockResponse().setBody("bytes"));
        final File file = new File(folder.getRoot(), "f");
        Net.downloadFile(file, url("/d"));
        assertEquals("bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // A failed download must not throw.
        Net.downloadFile(new File(folder.getRoot(), "g"), FAILING_URL);
    }

    @Test
    public void asyncGetRequestGivesBodiesInOrderOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("one"));
        // Single-element arrays let the lambda write its results out, since captured locals must
        // be effectively final.
        final String[][] results = new String[1][];
        final Thread[] thread = new Thread[1];
        new Net.AsyncGetRequest(r -> {
            results[0] = r;
            thread[0] = Thread.currentThread();
        }).execute(url("/1"), FAILING_URL);
        final long end = System.currentTimeMillis() + 20000;
        // Idling the main looper runs the posted callback; after 20 seconds the loop gives up and
        // the assertions below fail.
        while (results[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new String[]{"one", null}, results[0]);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void setClientSendsLaterRequestsThroughThatClient() throws Exception {
        // Robolectric runs OctopusApplication.onCreate again for each test, which sets the usual
        // client again, so this swap does not reach the other tests.
        Net.setClient(new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Client", "mine").build()))
                .build());
        server.enqueue(new MockResponse().setBody("x"));
        Net.get(url("/c"));
        assertEquals("mine", server.takeRequest().getHeader("X-Client"));
    }
}
