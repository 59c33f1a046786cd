/*
 * Serves local asset files to a WebView whenever a request targets the configured host.
 * shouldInterceptRequest turns the URL into an asset path under res/<host> and opens it, falling
 * back to index.html inside that directory. buildResponse then picks the MIME type through
 * guessMime, using the extension table that the constructor fills once. Any other host returns
 * null, so the WebView loads it normally.
 */
package com.cydetia.rocketfoundry;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义 WebViewClient，通过虚拟主机名从 assets 中提供本地文件
 * 将该域名下的请求映射到资源路径：
 *   https://<domain>/code/index.html → assets/res/<domain>/code/index.html
 * 对 .br 压缩文件按去掉 .br 后的扩展名判断 MIME 类型，
 * 并添加 Content-Encoding: br 响应头。
 */
public class AssetWebViewClient extends WebViewClient {

    private final Context context;
    private final String virtualHost;
    /**
     * Keys are lowercase extensions that include the leading dot, matching what guessMime
     * extracts.
     */
    private final Map<String, String> mimeMap = new HashMap<>();

    public AssetWebViewClient(Context context, String virtualHost) {
        this.context = context;
        this.virtualHost = virtualHost;
        initMime();
    }

    private void initMime() {
        mimeMap.put(".html", "text/html");
        mimeMap.put(".htm", "text/html");
        mimeMap.put(".js", "application/javascript");
        mimeMap.put(".mjs", "application/javascript");
        mimeMap.put(".css", "text/css");
        mimeMap.put(".json", "application/json");
        mimeMap.put(".webmanifest", "application/manifest+json");
        mimeMap.put(".png", "image/png");
        mimeMap.put(".jpg", "image/jpeg");
        mimeMap.put(".jpeg", "image/jpeg");
        mimeMap.put(".gif", "image/gif");
        mimeMap.put(".ico", "image/x-icon");
        mimeMap.put(".svg", "image/svg+xml");
        mimeMap.put(".webp", "image/webp");
        mimeMap.put(".wasm", "application/wasm");
        mimeMap.put(".data", "application/octet-stream");
        mimeMap.put(".br", "application/octet-stream"); // 兜底
        mimeMap.put(".txt", "text/plain");
        mimeMap.put(".mp3", "audio/mpeg");
        mimeMap.put(".ogg", "audio/ogg");
        mimeMap.put(".wav", "audio/wav");
        mimeMap.put(".mp4", "video/mp4");
        mimeMap.put(".ttf", "font/ttf");
        mimeMap.put(".otf", "font/otf");
        mimeMap.put(".woff", "font/woff");
        mimeMap.put(".woff2", "font/woff2");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String host = url.getHost();
        if (host == null || !host.equalsIgnoreCase(virtualHost)) {
            // Returning null hands the request back to the WebView's default loading.
            return null;
        }

        String path = url.getPath();
        String assetPath = "res/" + host + (path != null && !path.isEmpty() && !path.equals("/") ? path : "/index.html");

        // 目录自动补 index.html
        if (assetPath.endsWith("/")) {
            // For example, path "/code/" becomes res/h/code/index.html.
            assetPath = assetPath + "index.html";
        }

        AssetManager assets = context.getAssets();

        // 直接尝试原始路径
        try {
            InputStream is = assets.open(assetPath);
            return buildResponse(is, assetPath);
        } catch (IOException e) {
            // 文件不存在时，尝试在目录下查找 index.html
            if (!assetPath.endsWith("/index.html")) {
                try {
                    String indexPath = assetPath + "/index.html";
                    return buildResponse(assets.open(indexPath), indexPath);
                } catch (IOException ignored) {
                }
            }
        }

        // Reached only when both attempts fail; the request then falls through to normal loading.
        return null;
    }

    private WebResourceResponse buildResponse(InputStream is, String assetPath) {
        // 判断是否是 .br 文件
        boolean isBr = assetPath.endsWith(".br");
        String mime;
        Map<String, String> headers = null;

        if (isBr) {
            // Drops the 3-character ".br" suffix so the type comes from the inner extension, e.g.
            // app.js.br → app.js → application/javascript.
            String original = assetPath.substring(0, assetPath.length() - 3);
            mime = guessMime(original);
            headers = new HashMap<>();
            headers.put("Content-Encoding", "br");
        } else {
            mime = guessMime(assetPath);
        }

        // A charset is set only for text-like types; binary types get null.
        String encoding = isText(mime) ? "utf-8" : null;

        if (headers != null) {
            // Only this longer constructor accepts response headers, so it needs the explicit 200
            // status.
            return new WebResourceResponse(mime, encoding, 200, "OK", headers, is);
        } else {
            return new WebResourceResponse(mime, encoding, is);
        }
    }

    private String guessMime(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            // The extension runs from the last dot anywhere in the path, so "res/h/v1.2/file"
            // yields ".2/file" and falls back to octet-stream. Lowercasing lets ".PNG" match.
            String ext = path.substring(dot).toLowerCase();
            String mime = mimeMap.get(ext);
            if (mime != null) return mime;
        }
        return "application/octet-stream";
    }

    private boolean isText(String mime) {
        return mime.startsWith("text/")
                || mime.equals("application/javascript")
                || mime.equals("application/json")
                || mime.equals("application/manifest+json");
    }
}
