/*
 * Runs ApiClient and ApiRequest against a JDK HttpServer on the loopback address, so each request
 * crosses a real socket. The first test checks what download writes and that a 404 gives null. It
 * also checks that services are cached per base URL. The second test shows that a GET parameter
 * value with reserved characters arrives whole.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.http.GET;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    interface Service {
        @GET("ping")
        retrofit2.Call<okhttp3.ResponseBody> ping();
    }

    @Test
    public void downloadsThroughATempFileAndCachesServicesPerBaseUrl() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            byte[] body = "poster".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
            // The hooks leave both builders untouched, so only the base URL from the config shapes
            // the client.
            ApiClient client = new ApiClient(new ApiClient.ClientConfig() {
                public void configureClient(OkHttpClient.Builder builder) {
                }

                public String getBaseUrl() {
                    return base;
                }

                public void configureRetrofit(Retrofit.Builder builder) {
                }
            });
            File dir = Files.createTempDirectory("dl").toFile();
            File target = client.download(base + "file", new File(dir, "a.jpg"));
            assertEquals("poster", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
            // No ".bak" copy of the target may be left once the download succeeds.
            assertFalse(new File(dir, "a.jpg.bak").exists());
            assertNull(client.download(base + "missing", new File(dir, "b.jpg")));
            // A null base URL has to resolve to the configured one and reuse the service already
            // built for it, so both calls return one instance.
            assertSame(client.getService(null, Service.class), client.getService(base, Service.class));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aGetRequestSendsEachParameterValueWhole() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", exchange -> {
            // Read as the backend stand-in reads a query: split on '&', then decode each part.
            StringBuilder params = new StringBuilder();
            // The raw query is split before decoding, so an encoded '&' inside a value stays in
            // one pair, while a bare '&' would cut this value into two.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                // URLDecoder turns '+' into a space, so the literal '+' survives only if the
                // client sent it as %2B, and '%' only as %25.
                params.append('[').append(URLDecoder.decode(pair, "UTF-8")).append(']');
            }
            byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
            String answer = new ApiRequest(base).request("GET", "search",
                    Collections.singletonMap("q", "rock & roll + 100%"), null, null);
            assertEquals("[q=rock & roll + 100%]", answer);
        } finally {
            server.stop(0);
        }
    }
}
