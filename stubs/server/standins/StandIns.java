// Stand-in starter: runs the stand-ins for the app's web API, the chat socket server
// and the PC running the bus simulator on 127.0.0.1, with data from a plain text file.
package standins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class StandIns {

    public static void main(String[] args) throws Exception {
        Path file = Path.of(args.length > 0 ? args[0] : "stubs/server/standins.txt");
        Api api = Api.start(8080, file);
        Chat chat = Chat.start(Integer.parseInt(read(file, "chatPort").get(0)[0]));
        Pc pc = Pc.start(4042, file);
        System.out.println("Api:  http://127.0.0.1:" + api.port() + "/api/");
        System.out.println("Chat: 127.0.0.1:" + chat.port());
        System.out.println("Pc:   127.0.0.1:" + pc.port());
        Thread.sleep(Long.MAX_VALUE);
    }

    /** The lines "key = a | b | c" of the data file, each as its trimmed fields. */
    static List<String[]> read(Path file, String key) {
        List<String[]> result = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 0 || !line.substring(0, eq).trim().equals(key)) {
                    continue;
                }
                String[] fields = line.substring(eq + 1).split("\\|", -1);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                result.add(fields);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /** Listens on 127.0.0.1; one thread per client; each line gets reply(line), no reply when null. */
    static ServerSocket listen(int port, UnaryOperator<String> reply) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    start(() -> talk(client, reply));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        return server;
    }

    private static void talk(Socket client, UnaryOperator<String> reply) {
        try (client;
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String answer = reply.apply(line);
                if (answer != null) {
                    out.println(answer);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client gone
        }
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
