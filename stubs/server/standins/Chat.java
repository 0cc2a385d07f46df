// Stand-in for the multiplayer chat socket server: keeps each channel's messages and who is
// online in it, line based over TCP on 127.0.0.1.
package standins;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Chat {

    private static final String SEPARATOR = "##-##";

    private final ServerSocket server;
    private final Map<String, List<String>> messages = new HashMap<>();
    private final Map<String, Set<String>> online = new HashMap<>();

    private Chat(int port) throws IOException {
        server = StandIns.listen(port, this::reply);
    }

    public static Chat start(int port) throws IOException {
        return new Chat(port);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private synchronized String reply(String line) {
        String[] parts = line.split(SEPARATOR, -1);
        if (parts[0].equals("aktuellerChat") && parts.length == 3) {
            online.computeIfAbsent(parts[1], k -> new LinkedHashSet<>()).add(parts[2]);
            List<String> list = new ArrayList<>();
            for (String message : messages.getOrDefault(parts[1], List.of())) {
                list.add(message.replace("'", "##apostroph##"));
            }
            return String.join(SEPARATOR, list);
        }
        if (parts[0].equals("geradeOnline") && parts.length == 2) {
            return String.join(SEPARATOR, online.getOrDefault(parts[1], Set.of()));
        }
        int end = line.lastIndexOf("####");
        if (line.startsWith("chat") && end > 4) {
            messages.computeIfAbsent(line.substring(end + 4), k -> new ArrayList<>()).add(line.substring(4, end));
        }
        return null;
    }
}
