/*
 * Stand-in for the game's start server: GET /MainServerInfo?language_area=A answers one line of
 * JSON (cmd 4101) listing the game servers handed to it for area A, or errortype 1 when it holds
 * none for A.
 */
package com.ileadgame.landhero.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartServer extends LoopbackServer {
	private final Map<String, JSONArray> servers = new HashMap<String, JSONArray>();

	public StartServer(int port) throws IOException {
		super(port);
	}

	public synchronized StartServer addServer(String area, String address, int port) {
		if (!servers.containsKey(area)) {
			servers.put(area, new JSONArray());
		}
		servers.get(area).put(new JSONObject(Map.of("server_address", address, "server_port", port)));
		return this;
	}

	@Override
	protected synchronized String answer(HttpExchange exchange) {
		String query = exchange.getRequestURI().getQuery();
		JSONArray list = servers.get(query == null ? "" : query.replaceFirst("^language_area=", ""));
		return new JSONObject(list == null ? Map.of("cmd", 4101, "errortype", 1)
				: Map.of("cmd", 4101, "errortype", 0, "servers", list)).toString();
	}
}
