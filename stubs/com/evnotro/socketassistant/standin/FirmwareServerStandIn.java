/*
 * Stand-in for the firmware update server, for runs and tests: serves the update JSON files from
 * a folder (default stubs/firmware/) over HTTP on 127.0.0.1. Point the app at it with the system
 * property firmware.host, e.g. "http://127.0.0.1:8099".
 */
package com.evnotro.socketassistant.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirmwareServerStandIn {
    private final HttpServer server;
    private final File folder;

    /**
     * port 0 picks a free port; see getPort.
     */
    public FirmwareServerStandIn(int port) throws IOException {
        this(port, "stubs/firmware");
    }

    public FirmwareServerStandIn(int port, String folder) throws IOException {
        this.folder = new File(folder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Serves on the port given as the first argument (default 8099) from the folder given as the
     * second (default stubs/firmware) until killed.
     */
    public static void main(String[] args) throws IOException {
        FirmwareServerStandIn stand = args.length > 1
                ? new FirmwareServerStandIn(Integer.parseInt(args[0]), args[1])
                : new FirmwareServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        stand.start();
        System.out.println("Firmware stand-in on http://127.0.0.1:" + stand.getPort());
    }
}
