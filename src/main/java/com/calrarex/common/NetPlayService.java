package com.calrarex.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.calrarex.arcapp.AppConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.UUID;

/**
 * One netplay link over a TCP or Bluetooth RFCOMM stream. Both ends first send the protocol
 * version, then packets: a type int followed by a NetInput (keys) or a byte[] (saved state).
 * A message that wants a reply holds back further packets until sendMessageReply. A saved state
 * and the reply to it are markers: the writer's key blocks count again from 0 after them, so both
 * ends keep pairing local block n with remote block n.
 */
public class NetPlayService
{
	private static final int PROTOCOL_VERSION = 1;
	private static final int PACKET_KEYS = 1;
	private static final int PACKET_STATE = 2;
	private static final int PACKET_REPLY = 3;
	private static final UUID NETPLAY_UUID = UUID.fromString("57428acf-6fc7-4d72-8cfc-56835808fd3f");

	public volatile int m_nLocalWInputIdx;
	public volatile int m_nRemoteWInputIdx;
	public volatile int m_nLocalRInputIdx;

	private final Handler m_handler;
	private final Object m_sendLock = new Object();
	private final LinkedList<NetInput> m_localKeys = new LinkedList<NetInput>();
	private final LinkedList<NetInput> m_remoteKeys = new LinkedList<NetInput>();
	private volatile ObjectOutputStream m_out;
	private volatile Closeable m_server;
	private volatile Closeable m_socket;
	private boolean m_bServer;
	private boolean m_bClosed;
	// set from sending a saved state until the peer's reply: its older blocks are dropped
	private boolean m_bWaitReply;
	private int m_nPending;
	// a local restart while a block pair is being read voids the remote half
	private int m_nEpoch;
	private int m_nReadEpoch;

	public NetPlayService(Handler handler)
	{
		m_handler = handler;
	}

	public boolean isServer()
	{
		return m_bServer;
	}

	public void tcpListen(InetAddress addr, int port) throws IOException
	{
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(addr, port));
		m_server = server;
		m_bServer = true;
		new Link() {
			void play() throws Exception
			{
				Socket s = server.accept();
				m_socket = s;
				server.close();
				session(s.getInputStream(), s.getOutputStream());
			}
		}.start();
	}

	public void tcpConnect(final InetAddress addr, final int port)
	{
		final Socket s = new Socket();
		m_socket = s;
		new Link() {
			void play() throws Exception
			{
				if (addr == null) {
					throw new UnknownHostException();
				}
				s.connect(new InetSocketAddress(addr, port));
				session(s.getInputStream(), s.getOutputStream());
			}
		}.start();
	}

	public void bluetoothListen() throws IOException
	{
		final BluetoothServerSocket server = BluetoothAdapter.getDefaultAdapter()
				.listenUsingRfcommWithServiceRecord("NetPlay", NETPLAY_UUID);
		m_server = server;
		m_bServer = true;
		new Link() {
			void play() throws Exception
			{
				BluetoothSocket s = server.accept();
				m_socket = s;
				server.close();
				session(s.getInputStream(), s.getOutputStream());
			}
		}.start();
	}

	public void bluetoothConnect(String address) throws IOException
	{
		final BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(NETPLAY_UUID);
		m_socket = s;
		new Link() {
			void play() throws Exception
			{
				s.connect();
				session(s.getInputStream(), s.getOutputStream());
			}
		}.start();
	}

	public void sendFrameUpdate(NetInput keys) throws IOException
	{
		synchronized (m_sendLock) {
			synchronized (this) {
				m_localKeys.add(keys);
				m_nLocalWInputIdx++;
			}
			write(PACKET_KEYS, keys);
		}
	}

	public void sendSavedState(byte[] data) throws IOException
	{
		synchronized (m_sendLock) {
			synchronized (this) {
				m_bWaitReply = true;
				restartLocal();
			}
			write(PACKET_STATE, data);
		}
	}

	public void sendMessageReply()
	{
		synchronized (m_sendLock) {
			if (m_nPending == 5) {
				restartLocal();
				try {
					write(PACKET_REPLY, null);
				} catch (IOException e) {
				}
			}
		}
		synchronized (this) {
			m_nPending = 0;
			notifyAll();
		}
	}

	public synchronized NetInput getLocalKeys()
	{
		m_nReadEpoch = m_nEpoch;
		if (m_localKeys.isEmpty()) {
			return new NetInput();
		}
		m_nLocalRInputIdx++;
		return m_localKeys.poll();
	}

	/**
	 * Waits for the peer's next block. A closed link gives empty keys.
	 */
	public synchronized NetInput getRemoteKeys()
	{
		try {
			while (m_remoteKeys.isEmpty() && !m_bClosed && m_nReadEpoch == m_nEpoch) {
				wait();
			}
		} catch (InterruptedException e) {
		}
		if (m_remoteKeys.isEmpty() || m_nReadEpoch != m_nEpoch) {
			return new NetInput();
		}
		return m_remoteKeys.poll();
	}

	public void disconnect()
	{
		synchronized (this) {
			m_bClosed = true;
			notifyAll();
		}
		AppConfig.closeQuietly(m_server);
		AppConfig.closeQuietly(m_socket);
	}

	private synchronized void restartLocal()
	{
		m_localKeys.clear();
		m_nLocalWInputIdx = 0;
		m_nLocalRInputIdx = 0;
		m_nEpoch++;
		notifyAll();
	}

	private void write(int type, Object obj) throws IOException
	{
		ObjectOutputStream out = m_out;
		if (out == null) {
			return;
		}
		out.writeInt(type);
		if (obj != null) {
			out.writeObject(obj);
			out.reset();
		}
		out.flush();
	}

	private synchronized void post(int what, int arg1, Object obj)
	{
		if (!m_bClosed) {
			m_handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}

	private void ask(int what, Object obj) throws InterruptedException
	{
		synchronized (this) {
			m_nPending = what;
			post(what, 0, obj);
			while (m_nPending != 0 && !m_bClosed) {
				wait();
			}
		}
	}

	private void session(InputStream is, OutputStream os) throws Exception
	{
		ObjectOutputStream out = new ObjectOutputStream(os);
		out.writeInt(PROTOCOL_VERSION);
		out.flush();
		ObjectInputStream in = new ObjectInputStream(is);
		if (in.readInt() != PROTOCOL_VERSION) {
			throw new StreamCorruptedException("protocol version");
		}
		m_out = out;
		ask(1, null);
		for (;;) {
			int type = in.readInt();
			if (type == PACKET_KEYS) {
				NetInput keys = (NetInput) in.readObject();
				synchronized (this) {
					if (!m_bWaitReply) {
						m_remoteKeys.add(keys);
						m_nRemoteWInputIdx++;
						notifyAll();
					}
				}
			} else {
				Object data = type == PACKET_STATE ? in.readObject() : null;
				synchronized (this) {
					m_bWaitReply = false;
					m_remoteKeys.clear();
					m_nRemoteWInputIdx = 0;
				}
				// 5: the peer's saved state; 7: the peer has loaded ours
				ask(type == PACKET_STATE ? 5 : 7, data);
			}
		}
	}

	/**
	 * Opens the link and reads it until it ends. A refused TCP connect asks for another try
	 * (arg1 1), a peer of another protocol gives arg1 2, any other end arg1 0.
	 */
	private abstract class Link extends Thread
	{
		abstract void play() throws Exception;

		public void run()
		{
			int reason = 0;
			try {
				play();
			} catch (ConnectException e) {
				reason = 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			} catch (ObjectStreamException e) {
				reason = 2;
			} catch (Exception e) {
			}
			post(2, reason, null);
			disconnect();
		}
	}
}
