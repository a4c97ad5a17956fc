package com.dorbeDor.Weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private HttpServer server;
    private String received;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"status\":\"200\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsTheFormAndHandsBackTheBody() throws Exception {
        final String[] got = new String[1];
        HttpPostHelper post = new HttpPostHelper(new BasicNameValuePair[]{
                new BasicNameValuePair("action", "del"), new BasicNameValuePair("recordid", "台 7")},
                data -> got[0] = data);
        post.execute(base + "/weatherperson");
        post.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("POST /weatherperson action=del&recordid=%E5%8F%B0%207", received);
        assertEquals("{\"status\":\"200\"}", got[0]);
    }

    @Test
    public void getHandsBackTheBodyAndAFailedCallGivesEmptyText() throws Exception {
        final String[] got = new String[1];
        HttpGetHelper get = new HttpGetHelper(data -> got[0] = data);
        get.execute(base + "/geocode?latlng=25,121");
        get.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GET /geocode?latlng=25,121 ", received);
        assertEquals("{\"status\":\"200\"}", got[0]);

        server.stop(0);
        HttpGetHelper failed = new HttpGetHelper(data -> got[0] = data);
        failed.execute(base + "/geocode");
        failed.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", got[0]);
    }
}
