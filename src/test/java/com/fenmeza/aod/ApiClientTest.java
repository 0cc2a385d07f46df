package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class ApiClientTest {

    @Test
    public void emptyAnswerAndNoServerAreErrorsAndPipeEndsAnswers() throws Exception {
        final String[] body = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("aod.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        assertThrows(IOException.class, () -> ApiClient.fetchText("anfordern.php", "a=timestamp", false));
        body[0] = "a#trennzeichen#b|c#####d|";
        assertEquals(Arrays.asList("a|b", "c#####d"), ApiClient.fetchList("anfordern.php", "a=x", false));
        body[0] = "|";
        assertEquals(0, ApiClient.fetchList("anfordern.php", "a=x", false).size());

        server.stop(0);
        System.setProperty("aod.api", "http://127.0.0.1:1/");
        assertThrows(IOException.class, () -> ApiClient.fetchText("anfordern.php", "a=timestamp", false));
    }
}
