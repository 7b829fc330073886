/*
 * Tests how the start-server singleton finds a game server. A local StartServer on port 18080
 * answers its HTTP requests, and Idle pumps the main looper until the background work shows an
 * effect. setUp resets the singleton's servers, status and pending URL and sets a shared activity
 * and the Arab service area, because the singleton keeps its state between tests. tearDown stops
 * any server that was started. The cases cover picking a server for the area, asking again after
 * an answer without servers, running a stored auth request, and timing out when no server exists.
 */
package com.cyverel.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.StartServerStatus;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.ileadgame.landhero.Idle;
import com.ileadgame.landhero.servers.StartServer;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CyveRelStartServerTest {
	/**
	 * The same singleton instance serves every test, hence the resets in setUp.
	 */
	private final CyveRelStartServer startServer = CyveRelStartServer.getInstance();
	private final List<Message> received = new CopyOnWriteArrayList<Message>();
	/**
	 * Each message is copied with Message.obtain because the original may be recycled after
	 * handleMessage returns.
	 */
	private final CyveRelHandler handler = new CyveRelHandler() {
		@Override
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}
	};
	private StartServer server;

	@Before
	public void setUp() {
		startServer.setServers(null);
		startServer.setServerStatus(null);
		startServer.setRequestURL(null);
		WholeVariable.activity = Robolectric.buildActivity(Activity.class).setup().get();
		CyveRelSDK.getInstance().setServiceArea(ServiceArea.ArabService);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	@Test
	public void keepsTheFirstGameServerOfItsArea() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Records each request's Host header. Exactly one request to the start address is
		// expected, and of two Arab servers and one US server, the first Arab one must be chosen.
		server = new StartServer(18080) {
			@Override
			protected String answer(HttpExchange exchange) {
				asked.add(exchange.getRequestHeaders().getFirst("Host"));
				return super.answer(exchange);
			}
		}.addServer("Arab", "game-1.example", 9001).addServer("Arab", "game-2.example", 9002).addServer("US", "game-3.example", 9003);
		startServer.getMainServerInfo(handler);
		// Waits on the firstOpenApp preference, which is present once the flow has finished.
		Idle.until(() -> WholeVariable.activity.getSharedPreferences("cyverel_sdk", Context.MODE_PRIVATE).contains("firstOpenApp"));
		assertEquals(List.of("start-a.example:18080"), asked);
		assertEquals(StartServerStatus.RequestSuccess, startServer.getServerStatus());
		assertEquals("game-1.example", startServer.getHost());
		assertEquals(9001, startServer.getPort());
	}

	@Test
	public void anAnswerWithoutServersIsAskedForAgain() throws Exception {
		// The first answer has errortype 0 and no server list, the second has errortype 1. Once
		// both are used up, the server's own answer lists a game server, and the test passes only
		// when the host comes from it.
		List<String> answers = new CopyOnWriteArrayList<String>(List.of("{\"cmd\":4101,\"errortype\":0}", "{\"cmd\":4101,\"errortype\":1}"));
		server = new StartServer(18080) {
			@Override
			protected String answer(HttpExchange exchange) {
				return answers.isEmpty() ? super.answer(exchange) : answers.remove(0);
			}
		}.addServer("Arab", "game-1.example", 9001);
		startServer.getMainServerInfo(handler);
		Idle.until(() -> "game-1.example".equals(startServer.getHost()));
		assertEquals(StartServerStatus.RequestSuccess, startServer.getServerStatus());
	}

	@Test
	public void runsThePendingAuthRequest() throws Exception {
		server = new StartServer(18080).addServer("Arab", "game-1.example", 9001);
		// With a stored auth URL and the AUTH flag, a call with a null handler must send the auth
		// reply to the request handler; the reply's errortype is expected to be 1.
		startServer.setRequestURL("http://localhost:18080/auth?language_area=none");
		startServer.setFlag(CyveRelStartServer.AUTH);
		startServer.setRequestHandler(handler);
		startServer.getMainServerInfo(null);
		Idle.until(() -> !received.isEmpty());
		assertEquals(1, new JSONObject((String) received.get(0).obj).getInt("errortype"));
	}

	@Test
	public void withNoStartServerItTimesOut() throws Exception {
		// No server is started, so the request must time out: the message's what is 4, the status
		// is RequestTimeout, and a toast is shown.
		startServer.getMainServerInfo(handler);
		Idle.until(() -> !received.isEmpty());
		assertEquals(4, received.get(0).what);
		assertEquals(StartServerStatus.RequestTimeout, startServer.getServerStatus());
		assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
	}
}
