/*
 * Opens a TCP socket to the given host and port, allowing 8 seconds for the connection. If the
 * connect fails, it prints a line and ends without changing any state. If it succeeds, it hands
 * the socket and host to Verbindung and AppState. It builds the auto-flushing writer and the
 * reader only when AppState reports connected. Finally it adds the host to the connected host
 * list.
 */
package com.fenmeza.aod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class ConnectThread extends Thread {

    private final String host;
    private final int port;

    public ConnectThread(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {

        final Socket socket = new Socket();

        try {
            // Later reads on this socket wait at most 8000 ms before timing out. If setting the
            // timeout fails, the error is printed and the connect is still tried.
            socket.setSoTimeout(8000);
        } catch (SocketException socketException) {
            socketException.printStackTrace();
        }

        try {
            socket.connect(new InetSocketAddress(host, port), 8000);

        } catch (Exception e) {
            System.out.println("wartet");
            return;
        }

        if (socket.isConnected()) {
            Verbindung.getInstance().setSocket(socket);
            Verbindung.getInstance().setLastIp(host);

            AppState.getInstance().setHost(host);

            try {
                if (AppState.getInstance().isConnected()) {
                    // The auto-flush flag makes every println go out at once, without an explicit
                    // flush.
                    Verbindung.getInstance().setWriter(new PrintWriter(new BufferedWriter(new OutputStreamWriter(Verbindung.getInstance().getSocket().getOutputStream())), true));
                    Verbindung.getInstance().setReader(new BufferedReader(new InputStreamReader(Verbindung.getInstance().getSocket().getInputStream())));
                    System.out.println("Verbindung erfolgreich");
                }

            } catch (IOException e) {
                System.out.println("Fehler beim verbinden im verbindungsthread");
            }

            // The host is added even when building the streams failed or was skipped.
            AppState.getInstance().getConnectedHosts().add(host);
        }
    }
}
