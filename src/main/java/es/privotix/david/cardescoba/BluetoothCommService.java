/*
 * Holds one RFCOMM link to the peer. A listen thread waits for an incoming socket and a connect
 * thread dials a chosen device; whichever gets a socket first calls connected, which cancels the
 * rest and starts the reading thread. The thread fields and state are guarded by this object's
 * monitor. Every message to the Handler (states, reads, writes, device name, toasts) is handled on
 * the Handler's own thread. start must run before a peer can connect in, and stop closes
 * everything.
 */
package es.privotix.david.cardescoba;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM link between the two devices of a Bluetooth game. It listens for the other device
 * (start) or connects to it (connect), then reads the socket on its own thread and hands each read
 * to GameBT's Handler. States: 0 nothing yet, 1 listening, 2 connecting, 3 connected. A failed or
 * lost connection is told with a toast message, and the service listens again.
 */
public class BluetoothCommService {

	private static final String SERVICE_NAME = "EscobaBT";
	/**
	 * Listening and connecting both use this one UUID, so the service only meets a peer that
	 * registers the same one.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("e459259b-9886-49e6-b612-b82c1e3042c7");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private int state;

	/**
	 * Each field is non-null only while its thread is the current one; a thread that finds itself
	 * replaced here drops its socket instead of reporting.
	 */
	private ListenThread listenThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;

	public BluetoothCommService(Context context, Handler handler) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
		state = STATE_NONE;
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int newState) {
		state = newState;
		handler.obtainMessage(GameBT.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
	}

	/**
	 * Drops any connection or attempt and waits for the other device to connect.
	 */
	public synchronized void start() {
		cancelConnect();
		cancelConnected();
		// A listen thread that is still running is kept. After a failed connect, start reuses it;
		// after a connection, cancelListen has already nulled it, so a new server socket is
		// opened.
		if (listenThread == null) {
			listenThread = new ListenThread();
			listenThread.start();
		}
		setState(STATE_LISTEN);
	}

	/**
	 * Drops any connection or attempt and stops listening, when the game screen closes.
	 */
	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelListen();
		setState(STATE_NONE);
	}

	/**
	 * Connects to the device. Listening goes on meanwhile, so the first link made wins.
	 */
	public synchronized void connect(BluetoothDevice device) {
		cancelConnect();
		cancelConnected();
		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Sends the bytes to the other device; nothing is sent while not connected.
	 */
	public void write(byte[] out) {
		ConnectedThread link;
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// block the other threads' state checks.
		synchronized (this) {
			if (state != STATE_CONNECTED) {
				return;
			}
			link = connectedThread;
		}
		link.write(out);
	}

	/**
	 * Callers hold the monitor. ConnectThread nulls connectThread before calling, so cancelConnect
	 * does not close the socket being handed over, and cancelListen closes only the server socket,
	 * never the accepted one.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnect();
		cancelConnected();
		cancelListen();
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();

		// Sent before the state change, so the Handler learns the peer's name before it sees state
		// 3.
		sendText(GameBT.MESSAGE_DEVICE_NAME, GameBT.DEVICE_NAME, device.getName());
		setState(STATE_CONNECTED);
	}

	/**
	 * Runs without the monitor, which start then takes. The toast is queued before start's state
	 * 1, so the Handler sees the reason first.
	 */
	private void connectionEnded(String message) {
		sendText(GameBT.MESSAGE_TOAST, GameBT.TOAST, message);
		start();
	}

	private void sendText(int what, String key, String text) {
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Closing the socket is the whole cancel: a connect or read blocked on it then throws
	 * IOException, and the thread ends through its own check.
	 */
	private void cancelConnect() {
		if (connectThread != null) {
			close(connectThread.socket);
			connectThread = null;
		}
	}

	private void cancelConnected() {
		if (connectedThread != null) {
			close(connectedThread.socket);
			connectedThread = null;
		}
	}

	private void cancelListen() {
		if (listenThread != null) {
			listenThread.cancel();
			listenThread = null;
		}
	}

	private static void close(Closeable socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class ListenThread extends Thread {
		private BluetoothServerSocket serverSocket;

		ListenThread() {
			try {
				serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			if (serverSocket == null) {
				// The adapter could not listen
				return;
			}
			BluetoothSocket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				// Closed by cancel
				return;
			}
			synchronized (BluetoothCommService.this) {
				if (listenThread == this) {
					connected(socket, socket.getRemoteDevice());
				} else {
					close(socket);
				}
			}
		}

		void cancel() {
			close(serverSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		/**
		 * Volatile because cancelConnect reads it on another thread while run is assigning it.
		 */
		private volatile BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			// Discovery slows a connection down
			adapter.cancelDiscovery();
			try {
				socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				socket.connect();
			} catch (IOException e) {
				close(socket);
				synchronized (BluetoothCommService.this) {
					if (connectThread != this) {
						return;
					}
					connectThread = null;
				}
				connectionEnded("Unable to connect to the device");
				return;
			}
			synchronized (BluetoothCommService.this) {
				if (connectThread == this) {
					connectThread = null;
					// The device given is named: a client socket may not know its remote device
					connected(socket, device);
				} else {
					close(socket);
				}
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			// Reused across reads, which is why each Message gets a copy: the next read would
			// overwrite bytes the Handler has not handled yet. A 5-byte read gives arg1 5 and a
			// 5-byte array.
			byte[] buffer = new byte[1024];
			try {
				InputStream in = socket.getInputStream();
				int count;
				// Each read goes to the Handler as it came, in a copy of its own
				while ((count = in.read(buffer)) >= 0) {
					handler.obtainMessage(GameBT.MESSAGE_READ, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
				}
			} catch (IOException e) {
				// The link broke
			}
			synchronized (BluetoothCommService.this) {
				// A thread cancelled by the service is no longer current and ends silently; only a
				// link that broke on its own reports the loss and restarts listening.
				if (connectedThread != this) {
					return;
				}
				connectedThread = null;
			}
			connectionEnded("The connection to the device was lost");
		}

		void write(byte[] out) {
			try {
				OutputStream stream = socket.getOutputStream();
				stream.write(out);
				stream.flush();
				// The same array is passed on, not a copy, so a caller must not reuse it until the
				// Handler has run.
				handler.obtainMessage(GameBT.MESSAGE_WRITE, -1, -1, out).sendToTarget();
			} catch (IOException e) {
				// The reading thread sees the broken link and tells it
				e.printStackTrace();
			}
		}
	}
}
