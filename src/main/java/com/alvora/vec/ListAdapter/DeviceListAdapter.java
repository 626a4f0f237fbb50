/*
 * Backs a list view of Bluetooth devices and shows each row as a shortened serial taken from the
 * device address. The adapter wraps the caller's list rather than copying it, so addDevice, clear
 * and addAll change that same list, and getList hands it back.
 */
package com.alvora.vec.ListAdapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvora.vec.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    Activity activity;

    public List<BluetoothDevice> bluetoothLEDevices;

    public DeviceListAdapter(Activity activity, List<BluetoothDevice> bluetoothDeviceList) {
        this.activity = activity;
        this.bluetoothLEDevices = bluetoothDeviceList;
    }

    /**
     * Skips devices already in the list, as judged by BluetoothDevice.equals, so repeated scan
     * results do not add duplicate rows.
     */
    public void addDevice(BluetoothDevice device) {
        if (!bluetoothLEDevices.contains(device)) {
            bluetoothLEDevices.add(device);
        }
    }

    public BluetoothDevice getDevice(int position) {
        return bluetoothLEDevices.get(position);
    }

    public void clear() {
        bluetoothLEDevices.clear();
    }

    public void addAll(List<BluetoothDevice> list) {
        bluetoothLEDevices.addAll(list);
    }

    public List<BluetoothDevice> getList() {
        return bluetoothLEDevices;
    }

    @Override
    public int getCount() {
        return bluetoothLEDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return bluetoothLEDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers cannot tell items apart by id.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        LayoutInflater inflater = activity.getLayoutInflater();
        // The TextView lookup is done and cached only for a newly inflated row; recycled rows
        // reuse the holder stored in their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.ble_device_item, null);
            viewHolder = new ViewHolder();

            viewHolder.device_sn = (TextView) view.findViewById(R.id.device_sn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BluetoothDevice device = bluetoothLEDevices.get(i);
        // Strips the colons and keeps the text from index 7, so 00:11:22:33:44:55 becomes
        // 001122334455 and then 34455.
        String serialNumber = device.getAddress().replaceAll(":","");
        serialNumber = serialNumber.substring(7);
        viewHolder.device_sn.setText(serialNumber);
        return view;
    }

    private class ViewHolder {
        TextView device_sn;
    }
}
