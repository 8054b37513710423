/*
 * Robolectric tests for the two Bluetooth setup screens, DeviceListActivity and
 * BluetoothCommService. The service tests give it a recorder Handler on the main looper, so each
 * Message becomes a short string in a list only when the test idles that looper. Meanwhile the
 * service's own threads run for real, and waitFor polls the list. Assertions compare whole lists,
 * so they check the order of messages as well as their content.
 */
package es.privotix.david.cardescoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth setup screens, the device list and the link service that GameBT uses.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Test
	public void setupScreensHandTheModeAndTheSavedNameToGameBT() {
		Activity first = Robolectric.buildActivity(SelectPlayersBT1.class).setup().get();
		View next = first.findViewById(R.id.btnContinue);
		// The continue button stays hidden until a role is picked, and the role goes on as the
		// server extra.
		assertEquals(View.GONE, next.getVisibility());
		((RadioGroup) first.findViewById(R.id.rdgServer)).check(R.id.rbServer);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		Intent second = shadowOf(first).getNextStartedActivity();
		assertEquals(SelectPlayersBT2.class.getName(), second.getComponent().getClassName());
		assertTrue(second.getBooleanExtra("server", false));

		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
		settings.edit().putString("playerName", "Ann").putInt("deckDesign", 2).commit();
		// The second pass opens the name screen after the first pass saved its typed name, so the
		// field shows the saved name both times. The typed name goes in player2Name for the server
		// and in player1Name for the client, with the other left empty, and deckDesign is passed
		// on from the settings.
		for (boolean server : new boolean[] {true, false}) {
			Activity name = Robolectric.buildActivity(SelectPlayersBT2.class, second.putExtra("server", server)).setup().get();
			EditText field = (EditText) name.findViewById(R.id.editPName);
			assertEquals(server ? "Ann" : "Bob", field.getText().toString());
			field.setText("Bob");
			name.findViewById(R.id.btnStartGame).performClick();

			Bundle extras = shadowOf(name).getNextStartedActivity().getExtras();
			assertEquals(server, extras.getBoolean("server"));
			assertEquals(server ? "" : "Bob", extras.getString("player1Name"));
			assertEquals(server ? "Bob" : "", extras.getString("player2Name"));
			assertEquals(2, extras.getInt("numberOfPlayers"));
			assertEquals(2, extras.getInt("deckDesign"));
			assertEquals("Bob", settings.getString("playerName", ""));
		}
	}

	@Test
	public void deviceListShowsPairedThenFoundDevicesOnceAndReturnsTheTappedOne() {
		BluetoothDevice paired = device("00:11:22:33:44:55", "Bob's phone");
		BluetoothDevice found = device("66:77:88:99:AA:BB", "Cy's tablet");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(paired));
		Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		// The found device comes once before and once after the paired one is reported again; only
		// two rows result, with the paired one first.
		for (BluetoothDevice device : new BluetoothDevice[] {found, paired, found}) {
			list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(R.id.lstDevices);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Cy's tablet\n66:77:88:99:AA:BB", rows.getAdapter().getItem(1));

		// Row 1 is the found device, since bonded devices fill the first rows.
		rows.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("66:77:88:99:AA:BB", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		assertEquals("Cy's tablet", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME));
		assertTrue(list.isFinishing());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	@Test
	public void aFailedConnectionIsToldAndTheServiceListensAgain() throws IOException {
		BluetoothDevice peer = device("00:11:22:33:44:55", "Bob's phone");
		// The host's part: the socket the service will get is closed, so connecting to it fails
		BluetoothSocket refused = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		shadowOf(refused).setConnectException(new IOException("refused"));
		refused.close();
		List<String> told = new ArrayList<>();
		// start is never called, so the list begins with state 2, and the only listening is the
		// one start opens after the failure.
		BluetoothCommService service = new BluetoothCommService(RuntimeEnvironment.getApplication(), recorder(told));

		service.connect(peer);
		waitFor(told, "toast Unable to connect to the device");
		assertEquals(List.of("state 2", "toast Unable to connect to the device", "state 1"), told);
		assertEquals(1, service.getState());
	}

	@Test
	public void aLostConnectionIsToldAndTheServiceListensAgain() throws IOException {
		BluetoothDevice peer = device("00:11:22:33:44:55", "Bob's phone");
		List<String> told = new ArrayList<>();
		BluetoothCommService service = new BluetoothCommService(RuntimeEnvironment.getApplication(), recorder(told));
		service.start();
		// The listen thread's server socket is reached by reflection so the test can make a device
		// connect in.
		BluetoothServerSocket listening = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "listenThread"), "serverSocket");
		// accept returns this link, so connected runs: state 1 from start, then the device name,
		// then state 3.
		BluetoothSocket link = shadowOf(listening).deviceConnected(peer);
		waitFor(told, "state 3");

		shadowOf(link).getInputStreamFeeder().write("1171_".getBytes());
		shadowOf(link).getInputStreamFeeder().flush();
		waitFor(told, "read 1171_");
		service.write("0172_".getBytes());
		waitFor(told, "write 0172_");

		// Closing the feeder ends the input stream, so the reading thread's read returns -1 and
		// the link is reported lost.
		shadowOf(link).getInputStreamFeeder().close();
		waitFor(told, "toast The connection to the device was lost");
		assertEquals(List.of("state 1", "device Bob's phone", "state 3", "read 1171_", "write 0172_",
				"toast The connection to the device was lost", "state 1"), told);
		assertEquals(1, service.getState());
		// The sink holds exactly the five bytes written while connected; the write after the loss,
		// made in state 1, is dropped and adds nothing.
		byte[] sent = new byte[5];
		assertEquals(5, shadowOf(link).getOutputStreamSink().read(sent));
		assertEquals("0172_", new String(sent));
		service.write("0173_".getBytes());
		assertEquals(0, shadowOf(link).getOutputStreamSink().available());
	}

	/**
	 * A device known only to the shadows, with the given address and name; GameBTTest uses it too.
	 */
	static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** A Handler like GameBT's that writes down what the service tells it. */
	private static Handler recorder(final List<String> told) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GameBT.MESSAGE_STATE_CHANGE:
					told.add("state " + msg.arg1);
					break;
				case GameBT.MESSAGE_READ:
					told.add("read " + new String((byte[]) msg.obj, 0, msg.arg1));
					break;
				case GameBT.MESSAGE_WRITE:
					told.add("write " + new String((byte[]) msg.obj));
					break;
				case GameBT.MESSAGE_DEVICE_NAME:
					told.add("device " + msg.getData().getString(GameBT.DEVICE_NAME));
					break;
				case GameBT.MESSAGE_TOAST:
					told.add("toast " + msg.getData().getString(GameBT.TOAST));
					break;
				}
			}
		};
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper every 20 ms so the recorder receives what
	 * the service's threads posted. The last idle delivers anything queued by then.
	 */
	private static void waitFor(List<String> told, String what) {
		long end = System.currentTimeMillis() + 10000;
		while (!told.contains(what)) {
			assertTrue("timed out waiting for " + what + " in " + told, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
