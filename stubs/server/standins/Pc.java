// Stand-in for the PC running the bus simulator: answers the app's line commands over TCP
// on 127.0.0.1 (main display, doors, IBIS keypad, tickets), driving along the route from the data file.
package standins;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class Pc {

    private static final String[] TICKETS = {"Einzelfahrschein", "Kinderfahrschein", "Kurzstrecke", "Tagesticket"};
    private static final String[] MODES = {"linie", "route", "ziel"};

    private final ServerSocket server;
    private final String direction;
    private final int speed;
    private final String[] temperature;
    private final List<String[]> stops;
    private final boolean[] doors = new boolean[4];
    private final int[] sold = new int[4];
    private final String[] ibis = {"", "0", "0"};
    private final StringBuilder input = new StringBuilder();
    private int mode;
    private int stop;

    private Pc(int port, Path file) throws IOException {
        ibis[0] = StandIns.read(file, "linie").get(0)[0];
        direction = StandIns.read(file, "richtung").get(0)[0];
        speed = Integer.parseInt(StandIns.read(file, "tempo").get(0)[0]);
        temperature = StandIns.read(file, "temperatur").get(0);
        stops = StandIns.read(file, "halt");
        server = StandIns.listen(port, this::reply);
    }

    public static Pc start(int port, Path dataFile) throws IOException {
        return new Pc(port, dataFile);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private synchronized String reply(String line) {
        if (line.equals("infosMainAnzeige")) {
            boolean open = doors[0] || doors[1] || doors[2] || doors[3];
            String next = stops.get(Math.min(stop + 1, stops.size() - 1))[0];
            return String.join("#", String.valueOf(open ? 0 : speed),
                    LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                    stops.get(stop)[1], stops.get(stop)[2], temperature[0], temperature[1],
                    "Naechster Halt: " + next, "Ziel: " + direction, "false", String.valueOf(open));
        }
        if (line.matches("openTuer[0-3]")) {
            int door = line.charAt(8) - '0';
            doors[door] = !doors[door];
            return "Tuer " + door + (doors[door] ? " offen" : " zu");
        }
        if (line.matches("ticket[0-3]")) {
            int ticket = line.charAt(6) - '0';
            sold[ticket]++;
            return TICKETS[ticket] + " verkauft: " + sold[ticket];
        }
        if (line.matches("[0-9]")) {
            input.append(line);
            return "Eingabe " + input;
        }
        switch (line) {
            case "formZeigen" -> {
                return "Formular gezeigt";
            }
            case "loeschen" -> {
                input.setLength(0);
                return "Eingabe " + input;
            }
            case "linie", "route", "ziel" -> {
                mode = List.of(MODES).indexOf(line);
                return "Modus " + line;
            }
            case "eingabe" -> {
                ibis[mode] = input.toString();
                input.setLength(0);
                return MODES[mode] + " " + ibis[mode];
            }
            case "ibis" -> {
                return "Linie " + ibis[0] + " Route " + ibis[1] + " Ziel " + ibis[2] + " Modus " + MODES[mode]
                        + " Eingabe " + input + "@" + stops.get(stop)[0];
            }
            case "vor", "fortschaltung" -> {
                stop = Math.min(stop + 1, stops.size() - 1);
                return stops.get(stop)[1];
            }
            case "rueck" -> {
                stop = Math.max(stop - 1, 0);
                return stops.get(stop)[1];
            }
            default -> {
                return "";
            }
        }
    }
}
