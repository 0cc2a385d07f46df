/*
 * Checks ApiClient against a local HTTP server whose answer each step sets, and checks
 * Utils.randomInt by counting its draws.
 */
package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ApiClientTest {

    @Test
    public void emptyAnswerAndNoServerAreErrorsAndPipeEndsAnswers() throws Exception {
        // A one-element array, so the handler lambda reads whatever body the test sets later.
        final String[] body = {""};
        // Port 0 lets the system pick a free port, and the aod.api property then points ApiClient
        // at it.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            // A length of -1 makes HttpServer send no body, which gives the empty answer.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("aod.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        assertThrows(IOException.class, () -> ApiClient.fetchText("anfordern.php", "a=timestamp", false));
        // The answer is expected to split at "|", to drop the empty piece after the last "|", and
        // to turn "#trennzeichen#" into "|" while "#####" stays as it is.
        body[0] = "a#trennzeichen#b|c#####d|";
        assertEquals(Arrays.asList("a|b", "c#####d"), ApiClient.fetchList("anfordern.php", "a=x", false));
        body[0] = "|";
        assertEquals(0, ApiClient.fetchList("anfordern.php", "a=x", false).size());
        body[0] = "Datenbankfehler";
        assertEquals("Datenbankfehler", assertThrows(IOException.class, () -> ApiClient.fetchText("anfordern.php", "a=x", false)).getMessage());
        // a special action that failed lets the next one go to the API
        body[0] = "";
        for (int i = 0; i < 2; i++) {
            // Each call runs on its own thread with a ten-second wait, so a call that hangs fails
            // the test instead of blocking it.
            FutureTask<Void> order = new FutureTask<>(() -> { ApiClient.orderSpecialAction(); return null; });
            new Thread(order).start();
            assertTrue(assertThrows(ExecutionException.class, () -> order.get(10, TimeUnit.SECONDS)).getCause() instanceof IOException);
        }

        server.stop(0);
        // Nothing listens on port 1, so the connection itself fails.
        System.setProperty("aod.api", "http://127.0.0.1:1/");
        assertThrows(IOException.class, () -> ApiClient.fetchText("anfordern.php", "a=timestamp", false));
    }

    @Test
    public void randomIntDrawsEachValueOfItsRangeEqually() {
        int[] counts = new int[3];
        for (int i = 0; i < 30000; i++) {
            // Index 2 must occur, so the upper bound is inclusive. 30000 draws give 10000 per
            // value, one standard deviation is about 82, and the margin of 600 allows about seven.
            counts[Utils.randomInt(0, 2)]++;
        }
        for (int count : counts) {
            assertTrue(Arrays.toString(counts), Math.abs(count - 10000) < 600);
        }
    }
}
