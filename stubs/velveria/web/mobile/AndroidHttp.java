/*
 * Stand-in for a detail of Android's HTTP stack that the JVM host lacks: on Android a GET sends no
 * body, so setChunkedStreamingMode is ignored there, while the JDK's HttpURLConnection then fails
 * every GET. install() makes http: URLs open connections that behave as Android's do in this.
 */
package velveria.web.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class AndroidHttp extends HttpURLConnection {

    private static boolean installed = false;
    private final HttpURLConnection connection;

    private AndroidHttp(URL url, HttpURLConnection connection) {
        super(url);
        this.connection = connection;
    }

    public static synchronized void install() throws IOException {
        if (installed) return;
        installed = true;
        // Made before the factory is set, this URL keeps the JDK's own http handler for the
        // connections below.
        final URL jdk = new URL("http://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new AndroidHttp(url, (HttpURLConnection) new URL(jdk, url.toString()).openConnection());
            }
        });
    }

    @Override
    public void setChunkedStreamingMode(int size) {
        if (getDoOutput()) connection.setChunkedStreamingMode(size);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public int getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
