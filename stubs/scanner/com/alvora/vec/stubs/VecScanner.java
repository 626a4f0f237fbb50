// Stand-in for the VEC scanner, a Bluetooth LE device, played over Robolectric's Bluetooth shadows
// for tests: it shows up in a scan and, once the app has connected and enabled notifications on its
// serial port characteristic, sends a logRep text in notification-sized chunks.
package com.alvora.vec.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alvora.vec.SampleGattAttributes;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class VecScanner {

    static final UUID SERVICE = UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131");
    /** A notification carries at most the default ATT MTU (23 bytes) less its 3-byte header. */
    static final int CHUNK = 20;

    public final BluetoothDevice device;
    final BluetoothGattCharacteristic serialPort;
    BluetoothGatt gatt;

    /** Turns the phone's Bluetooth on and powers up a scanner with the given address. */
    public VecScanner(String address) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(address);
        serialPort = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.TX_SERIAL_PORT_CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        serialPort.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(serialPort);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            shadowOf(newGatt).addDiscoverableService(service);
            shadowOf(newGatt).allowCharacteristicNotification(serialPort);
            shadowOf(newGatt).notifyConnection(address);
        });
    }

    /** Answers every running LE scan. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** Sends the log, as the scanner does once the app has enabled its notifications. */
    public void send(String logRep) {
        if (gatt == null || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes())) {
            throw new IllegalStateException("the app has not enabled the scanner's notifications");
        }
        byte[] bytes = logRep.getBytes(StandardCharsets.UTF_8);
        for (int start = 0; start < bytes.length; start += CHUNK) {
            byte[] chunk = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + CHUNK));
            serialPort.setValue(chunk);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, serialPort, chunk);
        }
    }
}
