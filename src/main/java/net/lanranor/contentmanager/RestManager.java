/*
 * Builds a Retrofit RestAdapter for a given base URL and returns a RalfRequest proxy whose calls
 * go through a UrlConnectionClient that sets timeouts on each connection and strips the nameless
 * header entry from each response.
 */
package net.lanranor.contentmanager;

import java.util.concurrent.TimeUnit;

import net.lanranor.BuildConfig;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the REST clients of the event API and of the passport server.
 */
public class RestManager {

    /**
     * timeout is in seconds and is applied to both connect and read, so 30 becomes 30000 ms each.
     */
    public static RalfRequest createRalfClient(String url, final int timeout) {
        // Gson converts bodies both ways; BuildConfig.RESTFULL_LOG switches full request logging
        // on or off.
        return new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(new UrlConnectionClient() {
                    // Overridden so each connection the client opens gets the timeouts before the
                    // request is sent.
                    @Override
                    protected HttpURLConnection openConnection(retrofit.client.Request request) throws IOException {
                        HttpURLConnection connection = super.openConnection(request);
                        connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeout));
                        connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeout));
                        return connection;
                    }

                    /** Without the status line, which HttpURLConnection lists as a header with no name. */
                    @Override
                    public Response execute(retrofit.client.Request request) throws IOException {
                        Response response = super.execute(request);
                        List<Header> headers = new ArrayList<>();
                        for (Header header : response.getHeaders()) if (header.getName() != null) headers.add(header);
                        // The rebuilt Response keeps url, status, reason and body; only the header
                        // list is replaced.
                        return new Response(response.getUrl(), response.getStatus(), response.getReason(), headers, response.getBody());
                    }
                })
                .setConverter(new GsonConverter(new Gson()))
                .setLogLevel(BuildConfig.RESTFULL_LOG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build()
                .create(RalfRequest.class);
    }
}
