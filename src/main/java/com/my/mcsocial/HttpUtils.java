/*
 * Performs blocking HTTP GET, DELETE and form POST requests and returns each response body as a
 * string. All three go through executeHttpRequest, which reads the entity with
 * inputStreamToString. Failures reach the caller as IOException, and nothing is retried.
 */
package com.my.mcsocial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {

    private HttpUtils() {
    }

    static String delete(String url) throws IOException {
        return executeHttpRequest(new HttpDelete(url));
    }

    /**
     * A new DefaultHttpClient is used per request and shut down once its response is read. The
     * body is returned whatever the status code, and a response without an entity becomes a bare
     * IOException.
     */
    private static String executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpRequest);
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
               return inputStreamToString(httpEntity.getContent());
            } else {
                throw new IOException();
            }
        } finally {
            // Runs after the body is fully read or after any exception, so the connection manager
            // is shut down either way.
            httpClient.getConnectionManager().shutdown();
        }
    }

    static String get(String url) throws IOException {
        return executeHttpRequest(new HttpGet(url));
    }

    private static String inputStreamToString(InputStream in) throws IOException {
        // Reads up to 65536 chars at a time until read returns -1; a 100000-char body, for
        // example, takes reads of 65536 and 34464 before -1 ends the loop. A read of 0 appends
        // nothing but keeps looping.
        char[] buffer = new char[0x10000];
        StringBuilder out = new StringBuilder();
        // Bytes are decoded as UTF-8 whatever charset the response declares.
        Reader reader = new InputStreamReader(in, "utf-8");
        try {
            int read;
            do {
                read = reader.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.append(buffer, 0, read);
                }
            } while (read >= 0);
        } finally {
            // Closing the reader also closes the entity's stream, even when reading throws.
            reader.close();
        }
        return out.toString();
    }

    /**
     * Sends params as a UTF-8 form.
     */
    static String post(String url, Map<String, String> params) throws IOException {
        List<NameValuePair> form = new ArrayList<>();
        // Form fields follow the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(form, "utf-8"));
        return executeHttpRequest(httpPost);
    }

}
