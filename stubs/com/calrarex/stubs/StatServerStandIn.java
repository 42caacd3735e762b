package com.calrarex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stats server StatCore posts events to (http://<its host>/data/v1; stubs/hosts,
 * given to the JVM with -Djdk.net.hosts.file, maps that host to 127.0.0.1). Listens on loopback
 * port 80 (as StatCore's URL names no port), keeps each posted JSON event and answers
 * {"status":<status>}, "ok" unless a caller sets another.
 */
public class StatServerStandIn {
	public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	public volatile String status = "ok";
	private final HttpServer server;

	public StatServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/data/v1", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ObjectMapper mapper = new ObjectMapper();
				events.add(mapper.readValue(exchange.getRequestBody(), Map.class));
				byte[] body = mapper.writeValueAsBytes(Collections.singletonMap("status", status));
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
