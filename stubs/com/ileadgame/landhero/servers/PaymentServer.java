/*
 * Stand-in for the game's payment server: it takes AsynHttpPost's form (code, order, signature)
 * and, since it cannot verify a Google Play receipt, approves none: it answers
 * "androidpurchasefailed!,<orderId of the order JSON>".
 */
package com.ileadgame.landhero.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer extends LoopbackServer {
	public PaymentServer(int port) throws IOException {
		super(port);
	}

	@Override
	protected String answer(HttpExchange exchange) throws IOException {
		String orderId = "";
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (pair.startsWith("order=")) {
				try {
					orderId = new JSONObject(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8)).optString("orderId");
				} catch (JSONException e) {
					orderId = "";
				}
			}
		}
		return "androidpurchasefailed!," + orderId;
	}
}
