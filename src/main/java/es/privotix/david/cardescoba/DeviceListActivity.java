/*
 * Fills the list from the bonded devices, then from ACTION_FOUND broadcasts while discovery runs.
 * devices and deviceRows only grow together, so a row's position is the index of its device. A tap
 * stops discovery and finishes with the address and name; this class sets no other result.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired devices, then each device that discovery finds. A tap on one returns
 * RESULT_OK with its address and name.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter btAdapter;
	// Same order as the rows of the list
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> deviceRows;

	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist);

		deviceRows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lstDevices = (ListView) findViewById(R.id.lstDevices);
		lstDevices.setAdapter(deviceRows);
		lstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnDevice(devices.get(position));
			}
		});

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Bonded devices are added before discovery starts, so they take the first rows.
		for (BluetoothDevice device : btAdapter.getBondedDevices()) {
			addDevice(device);
		}
		registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		btAdapter.startDiscovery();
	}

	/**
	 * Discovery may report a device more than once, and a paired one again, so each is listed
	 * once.
	 */
	private void addDevice(BluetoothDevice device) {
		// BluetoothDevice equality compares addresses, so a paired device found again, or a device
		// found twice, adds no row. A broadcast without a device gives null and is skipped.
		if (device != null && !devices.contains(device)) {
			devices.add(device);
			// A device with no name shows as "null" above its address.
			deviceRows.add(device.getName() + "\n" + device.getAddress());
		}
	}

	private void returnDevice(BluetoothDevice device) {
		btAdapter.cancelDiscovery();
		Intent result = new Intent();
		result.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		result.putExtra(EXTRA_DEVICE_NAME, device.getName());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery is stopped here too, for when the screen closes without a tap.
		btAdapter.cancelDiscovery();
		unregisterReceiver(foundReceiver);
	}
}
