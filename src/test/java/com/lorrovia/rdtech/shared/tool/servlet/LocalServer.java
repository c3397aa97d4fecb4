/*
 * The tests in this package start one of these servers, read its port, point the servlet under
 * test at it and stop it when done. Each reply echoes the request method and URI, so a test can
 * see exactly what was forwarded.
 */
package com.lorrovia.rdtech.shared.tool.servlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An HTTP server on a free port of localhost answering "seen <method> <uri>". */
final class LocalServer implements HttpHandler {

    final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 has the system pick a free port, which port() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Context "/" matches every path that no longer context claims, so any such request
        // reaches handle.
        server.createContext("/", this);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = ("seen " + exchange.getRequestMethod() + " " + exchange.getRequestURI())
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        // The length is sent as the byte count of the UTF-8 body, not the character count, so the
        // client reads exactly that many bytes.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
