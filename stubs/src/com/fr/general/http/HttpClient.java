/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** One request (POST unless asGet) to url, made when its answer is first asked for. */
public class HttpClient {

    private final String url;
    private String method = "POST";
    private int timeout;
    private HttpURLConnection connection;

    public HttpClient(String url) {
        this.url = url;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void asGet() {
        method = "GET";
    }

    private HttpURLConnection connect() throws IOException {
        if (connection == null) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        }
        return connection;
    }

    /** The HTTP status, or -1 when the site can't be reached. */
    public int getResponseCode() {
        try {
            return connect().getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    public InputStream getResponseStream() throws IOException {
        return connect().getInputStream();
    }

    /** The answer's text, or null when the site is down or fails. */
    public String getResponseText() {
        try (InputStream in = getResponseStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isServerAlive() {
        return getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    public void release() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
