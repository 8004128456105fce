/*
 * Browser stand-in: Robolectric's WebView fetches nothing, so this shadow (listed in
 * src/test/resources/robolectric.properties) fetches http pages through the JVM's proxy setting
 * (http.proxyHost, http.proxyPort; with none set the load fails, without leaving the machine),
 * tells the WebViewClient on the main looper (a redirect goes to its shouldOverrideUrlLoading,
 * as in a browser), and answers
 * "javascript:window.NAME.METHOD(document.body.innerHTML)" by handing the loaded page's body to
 * that JavaScript interface. It runs no other JavaScript and renders nothing.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowBrowser extends ShadowWebView {

    private static final Pattern SCRIPT =
            Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\(document\\.body\\.innerHTML\\)");
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @RealObject
    private WebView mWebView;
    private String mBody = "";

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        Matcher script = SCRIPT.matcher(url);
        if (script.matches()) {
            Object target = getJavascriptInterface(script.group(1));
            try {
                target.getClass().getMethod(script.group(2), String.class).invoke(target, mBody);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        WebViewClient client = getWebViewClient();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> client.onPageStarted(mWebView, url, null));
        try {
            mBody = fetchBody(url, main, client);
        } catch (IOException e) {
            mBody = "";
            main.post(() -> client.onReceivedError(mWebView, WebViewClient.ERROR_CONNECT, e.getMessage(), url));
        }
        main.post(() -> client.onPageFinished(mWebView, url));
    }

    private String fetchBody(String url, Handler main, WebViewClient client) throws IOException {
        if (System.getProperty("http.proxyHost") == null) {
            throw new IOException("no proxy set for " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        if (location != null) {
            main.post(() -> client.shouldOverrideUrlLoading(mWebView, location));
            return "";
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(connection.getResponseCode() + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher body = BODY.matcher(page);
            return body.find() ? body.group(1) : page;
        }
    }
}
