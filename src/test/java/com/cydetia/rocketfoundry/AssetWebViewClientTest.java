/*
 * Tests the request handler by building it against the test app's assets for a given host and
 * checking the response it returns for each URL. The response's type, text encoding, headers and
 * bytes are checked. A null result, which WebView treats as "load this request normally", is
 * expected for a foreign host or a missing file.
 */
package com.cydetia.rocketfoundry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serves the files that src/test/assets packs under res/test.host/. */
@RunWith(RobolectricTestRunner.class)
public class AssetWebViewClientTest {

    /** A request whose every method answers the URL; the client calls getUrl() alone. */
    static WebResourceRequest request(String url) {
        // Every call answers with a Uri, so calling any method whose return type is not Uri would
        // fail with a ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    static String text(WebResourceResponse response) throws Exception {
        // Reads the stream to its end, so each response's body can be read only once.
        return new String(response.getData().readAllBytes(), "UTF-8");
    }

    private static WebResourceResponse get(String host, String url) {
        // A fresh client serves every call, and the view is null because only the request is used.
        return new AssetWebViewClient(RuntimeEnvironment.getApplication(), host)
                .shouldInterceptRequest(null, request(url));
    }

    @Test
    public void servesFilesWithTheirTypeAndUtf8ForTextOnly() throws Exception {
        WebResourceResponse txt = get("test.host", "https://test.host/notes.txt");
        assertEquals("text/plain", txt.getMimeType());
        assertEquals("utf-8", txt.getEncoding());
        assertEquals("héllo\n", text(txt));
        assertNull(txt.getResponseHeaders());

        // The upper-case extension still maps to application/wasm, and binary types get no
        // encoding.
        WebResourceResponse wasm = get("test.host", "https://test.host/empty.WASM");
        assertEquals("application/wasm", wasm.getMimeType());
        assertNull(wasm.getEncoding());
        // The bytes must come back raw and unchanged.
        assertArrayEquals(new byte[] {0, 'a', 's', 'm', 1, 0, 0, 0}, wasm.getData().readAllBytes());
    }

    @Test
    public void brotliFileGetsItsInnerTypeAndContentEncoding() throws Exception {
        // The type is taken from the name with ".br" removed, so "app.js" gives JavaScript with
        // utf-8.
        WebResourceResponse br = get("test.host", "https://test.host/app.js.br");
        assertEquals("application/javascript", br.getMimeType());
        assertEquals("utf-8", br.getEncoding());
        assertEquals(Map.of("Content-Encoding", "br"), br.getResponseHeaders());
        // The compressed body is checked only by its length.
        assertEquals(15, br.getData().readAllBytes().length);
    }

    @Test
    public void rootAndFoldersServeTheirIndexHtml() throws Exception {
        // With no slash at all, the root still maps to the top index.html.
        WebResourceResponse root = get("test.host", "https://test.host");
        assertEquals("text/html", root.getMimeType());
        assertEquals("root\n", text(root));
        assertEquals("root\n", text(get("test.host", "https://test.host/")));
        assertEquals("code\n", text(get("test.host", "https://test.host/code/")));
        // A folder without a trailing slash serves the same index as with one.
        assertEquals("code\n", text(get("test.host", "https://test.host/code")));
    }

    @Test
    public void otherHostsAndMissingFilesArePassedOn() {
        // The host must match even when the path exists.
        assertNull(get("other.host", "https://test.host/notes.txt"));
        assertNull(get("test.host", "https://test.host/missing.txt"));
        // A folder with no index.html also yields null.
        assertNull(get("test.host", "https://test.host/missing/"));
    }
}
