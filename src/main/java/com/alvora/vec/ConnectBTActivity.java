/*
 * Scans for Bluetooth LE devices, lists them, and on a tap connects to the chosen one. It then
 * turns on notifications for the TX serial characteristic and gathers the notified bytes into one
 * buffer until the text ends with the closing logRep tag. Control runs from onCreate through the
 * permission check to the scan, then from the row click to connect, onConnectionStateChange,
 * onServicesDiscovered and the descriptor write. Each notification passes through
 * onCharacteristicChanged, and the last one ends in saveLog on the main thread. The log buffer and
 * bluetoothGatt are shared between the UI thread and the GATT callbacks.
 */
package com.alvora.vec;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.ListAdapter.DeviceListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Finds the VEC scanner over Bluetooth LE, reads its diagnostic log (a logRep XML sent in
 * notifications) into the file that ReportFragment reads, then opens ExtractSendActivity.
 */
public class ConnectBTActivity extends AppCompatActivity {

    /**
     * Location permission is needed to get LE scan results on newer Android versions, and storage
     * permission is needed for the files saveLog writes. Only the ones not yet granted are
     * requested, under request code 1.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    TextView txtStatus;
    DeviceListAdapter deviceListAdapter;
    BluetoothAdapter bluetoothAdapter;
    BluetoothGatt bluetoothGatt;
    /**
     * Collects every notified chunk for this screen and doubles as the lock in
     * onCharacteristicChanged; nothing here clears it, so one activity instance gathers one log.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bt);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        ListView listDevices = (ListView) findViewById(R.id.listDevices);

        deviceListAdapter = new DeviceListAdapter(this, new ArrayList<BluetoothDevice>());
        listDevices.setAdapter(deviceListAdapter);
        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The serial is read from the tapped row's text view rather than from the device
                // object, so it is whatever the adapter shows for that row.
                TextView serial = (TextView) view.findViewById(R.id.device_sn);
                connect(deviceListAdapter.getDevice(position), serial.getText().toString());
            }
        });

        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With every permission already granted the scan starts at once; otherwise it starts in
        // onRequestPermissionsResult after the dialog.
        if (missing.isEmpty()) {
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts scanning once the dialog closes, whatever was granted or denied.
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    protected void onDestroy() {
        // Stops scanning and releases the GATT client so neither outlives the screen.
        bluetoothAdapter.stopLeScan(leScanCallback);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        super.onDestroy();
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results arrive off the main thread, so the adapter is only changed on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceListAdapter.addDevice(device);
                    deviceListAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private void connect(BluetoothDevice device, String serial) {
        // Scanning stops before connecting, so no more rows are added once a device is chosen.
        bluetoothAdapter.stopLeScan(leScanCallback);
        MyGlobals.serialNumber = serial;
        txtStatus.setText("Conectando con " + serial + "…");
        // autoConnect false asks for a direct connection now; the returned client is kept for
        // onDestroy to close, and the next steps continue in gattCallback.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Services are discovered only once the link is up; every other state, disconnection
            // included, is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            UUID txUuid = UUID.fromString(SampleGattAttributes.TX_SERIAL_PORT_CHARACTERISTIC);
            // Takes the first service that has the TX characteristic. It enables local
            // notifications and writes the client configuration descriptor so the device starts
            // sending; onCharacteristicChanged fires only after both steps.
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(txUuid);
                if (characteristic != null) {
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                            UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    // Returning after the first match leaves only one descriptor write in flight.
                    return;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final String text;
            // Each chunk is appended and the whole buffer is decoded again, so a character split
            // across two chunks decodes correctly once both parts are in. For example, chunks
            // ending in "</log" and then "Rep>\n" pass the end test only after the second, since
            // trim drops the newline.
            synchronized (log) {
                log.write(characteristic.getValue(), 0, characteristic.getValue().length);
                text = new String(log.toByteArray(), StandardCharsets.UTF_8);
            }
            if (text.trim().endsWith("</logRep>")) {
                // Once the closing tag arrives the link is dropped and the full text is handed to
                // the UI thread, because this callback runs elsewhere and saveLog starts an
                // activity.
                gatt.disconnect();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(text);
                    }
                });
            }
        }
    };

    private void saveLog(String text) {
        // Writes the raw log as UTF-8 into a VEC folder at the external storage root, under the
        // name in the default_file_name string; mkdirs does nothing if the folder exists.
        File folder = new File(Environment.getExternalStorageDirectory(), "VEC");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, getString(R.string.default_file_name)))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure a toast is shown and the screen stays, without building VEC data
            // or moving on.
            MyGlobals.showMessage(this, "No se pudo guardar el diagnostico");
            return;
        }
        // Builds the plain-text VEC data from the same log with the current report id. It then
        // opens the extract screen and finishes this one, so Back does not return to the scan.
        MyGlobals.generateVecData(getApplicationContext(), text, MyGlobals.report_id);
        startActivity(new Intent(this, ExtractSendActivity.class));
        finish();
    }
}
