/*
 * Tests the netplay link. Each Peer is a main-looper Handler that owns a NetPlayService, records
 * every message it posts and replies to all but the disconnect notice. Two peers connect over
 * loopback to check that key blocks arrive in order, that a saved state resets both ends' block
 * counters, that a disconnect is reported only to the other side, and that a peer of another
 * version is refused. The last test links a Peer server to a real EmuActivity client started
 * through Host, with EmulatorStandIn as the core. Message kinds seen: 1 connected, 2 closed (arg1
 * the cause), 5 state bytes, 7 state done.
 */
package com.calrarex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.calrarex.arc.EmuActivity;
import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.stubs.EmulatorStandIn;
import com.calrarex.stubs.Host;

import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The netplay link between a server and a client. */
@RunWith(RobolectricTestRunner.class)
public class NetPlayServiceTest
{
	/**
	 * Both ends use the loopback address.
	 */
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/** Records the service's messages and answers each as the activity does. */
	private static class Peer extends Handler
	{
		final List<Message> got = new ArrayList<Message>();
		final NetPlayService service = new NetPlayService(this);

		Peer()
		{
			super(Looper.getMainLooper());
		}

		public void handleMessage(Message msg)
		{
			// Copied because the looper recycles the original once handleMessage returns.
			got.add(Message.obtain(msg));
			// What 2 is the disconnect notice; it gets no reply.
			if (msg.what != 2) {
				service.sendMessageReply();
			}
		}

		/**
		 * Polls up to 5 s for the first message of that kind and fails the test if none comes.
		 */
		Message waitFor(final int what)
		{
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call()
				{
					return find(what) != null;
				}
			}, 5000));
			return find(what);
		}

		/**
		 * Returns the earliest match in arrival order, or null.
		 */
		Message find(int what)
		{
			for (Message m : got) {
				if (m.what == what) {
					return m;
				}
			}
			return null;
		}
	}

	/**
	 * A block with only port 0 set.
	 */
	private static NetInput keys(int key)
	{
		NetInput in = new NetInput();
		in.m_nNetKeys[0] = key;
		return in;
	}

	@Test
	public void blocksStateReplyAndDisconnectPassInOrder() throws Exception
	{
		// Finds a free port by binding to 0 and closing; the listener then takes that port.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		Peer server = new Peer(), client = new Peer();
		server.service.tcpListen(LOOPBACK, port);
		client.service.tcpConnect(LOOPBACK, port);
		// Both ends post what 1 once linked.
		server.waitFor(1);
		client.waitFor(1);
		assertTrue(server.service.isServer());
		assertFalse(client.service.isServer());

		server.service.sendFrameUpdate(keys(1));
		server.service.sendFrameUpdate(keys(2));
		client.service.sendFrameUpdate(keys(3));
		// Traced: the server sent 1 then 2, the client reads 1 then 2. The server reads its own
		// first block (1) and the client's 3. Counters: the server wrote 2 local blocks and read
		// 1, and the client received 2.
		assertEquals(1, client.service.getRemoteKeys().m_nNetKeys[0]);
		assertEquals(2, client.service.getRemoteKeys().m_nNetKeys[0]);
		assertEquals(1, server.service.getLocalKeys().m_nNetKeys[0]);
		assertEquals(3, server.service.getRemoteKeys().m_nNetKeys[0]);
		assertEquals(2, server.service.m_nLocalWInputIdx);
		assertEquals(1, server.service.m_nLocalRInputIdx);
		assertEquals(2, client.service.m_nRemoteWInputIdx);

		// blocks sent before a sync are dropped; both ends count from 0 after it
		server.service.sendFrameUpdate(keys(4));
		client.service.sendFrameUpdate(keys(5));
		server.service.sendSavedState(new byte[] { 7, 8 });
		assertArrayEquals(new byte[] { 7, 8 }, (byte[]) client.waitFor(5).obj);
		server.waitFor(7);
		server.service.sendFrameUpdate(keys(6));
		client.service.sendFrameUpdate(keys(9));
		assertEquals(9, client.service.getLocalKeys().m_nNetKeys[0]);
		assertEquals(6, client.service.getRemoteKeys().m_nNetKeys[0]);
		assertEquals(6, server.service.getLocalKeys().m_nNetKeys[0]);
		assertEquals(9, server.service.getRemoteKeys().m_nNetKeys[0]);
		assertEquals(1, server.service.m_nLocalWInputIdx);

		// the closing end posts nothing; the other is told and stops waiting for keys
		client.service.disconnect();
		// The server gets what 2 with arg1 0, and getRemoteKeys then returns a zero block instead
		// of waiting.
		assertEquals(0, server.waitFor(2).arg1);
		assertEquals(0, server.service.getRemoteKeys().m_nNetKeys[0]);
		assertNull(client.find(2));
	}

	@Test
	public void aPeerOfAnotherVersionIsIncompatible() throws Exception
	{
		// A bare socket with backlog 1 plays the other peer and writes only the int 0.
		ServerSocket raw = new ServerSocket(0, 1, LOOPBACK);
		Peer client = new Peer();
		client.service.tcpConnect(LOOPBACK, raw.getLocalPort());
		Socket s = raw.accept();
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.writeInt(0);
		out.flush();
		// The client reports what 2 with arg1 2 and never posts what 1.
		assertEquals(2, client.waitFor(2).arg1);
		assertNull(client.find(1));
		s.close();
		raw.close();
	}

	/**
	 * Allows up to 10 s.
	 */
	private static void waitUntil(Callable<Boolean> cond) throws Exception
	{
		assertTrue(Host.waitFor(cond, 10000));
	}

	@Test
	public void anActivityClientPlaysInLockstepLoadsTheServersStateAndPlaysOnAloneWhenItDrops() throws Exception
	{
		Peer server = new Peer();
		server.service.tcpListen(LOOPBACK, 5369);
		final EmuActivity client = Host.start(Host.makeRom(RuntimeEnvironment.getApplication().getFilesDir(), "sample"), "7", 2, "127.0.0.1").get();
		// The machine before any frame runs, compared twice below.
		byte[] start = Host.machine();
		server.waitFor(1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				return AppConfig.curPlayer == 1;
			}
		});
		client.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, AppConfig.deviceID[0], 0));
		// Thirty blocks with 0x20 on every port; 0x20 is a button bit, so held frames count up
		// hits.
		for (int i = 0; i < 30; i++) {
			NetInput block = keys(0x20);
			block.m_nNetKeys[1] = block.m_nNetKeys[2] = block.m_nNetKeys[3] = 0x20;
			server.service.sendFrameUpdate(block);
		}
		// the server's keys drive port 0 on the client and its controller's port 1, which it sends;
		// then it waits for the server's next block
		waitUntil(new Callable<Boolean>() {
			// Starts at -1 so the first call never reports a stall. The loop is done when no frame
			// ran over a 200 ms sleep while port 0 held 0x20, meaning the client waits for the
			// next block.
			int frames = -1;
			public Boolean call() throws Exception
			{
				boolean still = frames == Host.frames() && EmulatorStandIn.lastKeys[0] == 0x20;
				frames = Host.frames();
				Thread.sleep(200);
				return still;
			}
		});
		assertFalse(Arrays.equals(start, Host.machine()));
		assertEquals(0x4, EmulatorStandIn.lastKeys[1]);
		int sent = 0;
		// Drains every block received from the client and ORs index 3; the left press shows up
		// there as 0x4.
		for (int i = server.service.m_nRemoteWInputIdx; i > 0; i--) {
			sent |= server.service.getRemoteKeys().m_nNetKeys[3];
		}
		assertEquals(0x4, sent);

		// The start snapshot is sent as a saved state; once the server sees what 7, the client's
		// machine equals it again.
		server.service.sendSavedState(start);
		server.waitFor(7);
		assertArrayEquals(start, Host.machine());

		server.service.disconnect();
		waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				return client.getString(R.string.connection_closed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With no server, more than 10 further frames show that the client plays on alone.
		final int frames = Host.frames();
		waitUntil(new Callable<Boolean>() {
			public Boolean call()
			{
				return Host.frames() > frames + 10;
			}
		});
		assertFalse(client.isConnected);
	}
}
