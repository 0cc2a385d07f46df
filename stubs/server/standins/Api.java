// Stand-in for the app's web API: answers the form POSTs to api/anfordern.php and
// api/aktion.php over HTTP on 127.0.0.1, from the accounts, companies and shifts in the data file.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Api {

    private final HttpServer server;
    private final String[] version;
    private final String[] newApp;
    private final String chatPort;
    private final List<String[]> accounts;
    private final List<String[]> shifts;
    private final Map<String, String> companies = new HashMap<>();
    private final Map<String, String> logins = new HashMap<>();

    private Api(int port, Path file) throws IOException {
        version = StandIns.read(file, "version").get(0);
        newApp = StandIns.read(file, "neueApp").get(0);
        chatPort = StandIns.read(file, "chatPort").get(0)[0];
        accounts = StandIns.read(file, "account");
        shifts = new ArrayList<>(StandIns.read(file, "schicht"));
        for (String[] b : StandIns.read(file, "betrieb")) {
            companies.put(b[0], b[1]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Api start(int port, Path dataFile) throws IOException {
        return new Api(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        List<String> items = path.endsWith("anfordern.php") ? request(form) : action(form);
        byte[] answer = (String.join("|", items) + "|").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private List<String> request(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        String[] account = account(id);
        List<String> items = new ArrayList<>();
        switch (form.getOrDefault("a", "")) {
            case "updateVersion" -> {
                items.addAll(Collections.nCopies(10, ""));
                items.add(version[0]);
                items.add(version[1]);
            }
            case "neueApp" -> items.addAll(Arrays.asList(newApp));
            case "existiertAccount" -> items.add(account != null && matches(account, form) ? "1" : "0");
            case "anmelden" -> {
                items.add("0");
                for (String[] a : accounts) {
                    if (matches(a, form)) {
                        items.set(0, a[0]);
                    }
                }
            }
            case "userNameZuId" -> items.add(account != null ? account[3] : "");
            case "deineBetriebe" -> {
                if (account != null) {
                    for (String company : account[4].split("\\s*,\\s*")) {
                        items.add(company + "#####" + companies.get(company));
                    }
                }
            }
            case "deineZugeteiltenSchichten" -> {
                for (String[] s : shifts) {
                    if (s[0].equals(id) && s[1].equals(form.get("betriebid"))) {
                        items.add(String.join("#####", Arrays.copyOfRange(s, 2, 7)));
                    }
                }
            }
            case "sonstiges" -> items.add("AktuellerPort".equals(form.get("name"))
                    ? chatPort : "0");
            default -> items.add("0");
        }
        return items;
    }

    private List<String> action(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        switch (form.getOrDefault("a", "")) {
            case "updateLetzterLogin" -> {
                logins.put(id, LocalDateTime.now() + " " + form.getOrDefault("geraet", ""));
                return List.of("1");
            }
            case "schichtenAbmelden" -> {
                int before = shifts.size();
                shifts.removeIf(s -> s[0].equals(id) && s[1].equals(form.get("betriebid")));
                return List.of(String.valueOf(before - shifts.size()));
            }
            default -> {
                return List.of("0");
            }
        }
    }

    private String[] account(String id) {
        for (String[] a : accounts) {
            if (a[0].equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static boolean matches(String[] account, Map<String, String> form) {
        return account[1].equals(form.get("mail")) && transform(account[2]).equals(form.get("passwort"));
    }

    /** The app sends each password character c as the decimal number c * 3. */
    private static String transform(String password) {
        StringBuilder result = new StringBuilder();
        for (char c : password.toCharArray()) {
            result.append(c * 3);
        }
        return result.toString();
    }
}
