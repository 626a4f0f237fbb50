/*
 * Holds Bluetooth GATT UUID strings and one-byte key codes as static fields, and maps known UUIDs
 * to display names through lookup.
 */
package com.alvora.vec;

import java.util.HashMap;

public class SampleGattAttributes
{
    /**
     * Filled once in the static block. Some entries map to an empty string, which lookup returns
     * as it is rather than the default name.
     */
    private static HashMap<String, String> attributes = new HashMap<>();

    public static String CJ4_R = "0003cdd1-0000-1000-8000-00805f9b0131";
    public static String INMEDIATE_ALERT = "00002a06-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static String TX_SERIAL_PORT_CHARACTERISTIC = "0003cdd2-0000-1000-8000-00805f9b0131";

    // Charactersistic - default keyboard mapping
    public static byte[] KEY_ENTER = new byte[] { 0x03 }; // enter
    public static byte[] KEY_ESC = new byte[] { 0x01 }; // escape
    public static byte[] KEY_UP = new byte[] { 0x00 }; // up
    public static byte[] KEY_DOWN = new byte[] { 0x04 }; // down
    public static byte[] KEY_LEFT = new byte[] { 0x02 }; // left
    public static byte[] KEY_RIGHT = new byte[] { 0x05 }; // right
    public static byte[] KEY_RESET = new byte[] { 0x06 }; // clear

    static
    {
        attributes.put("0003cdd0-0000-1000-8000-00805f9b0131", "Unknown Service");

        attributes.put("00001802-0000-1000-8000-00805f9b34fb", "Immediate Alert");

        attributes.put(CJ4_R, "");

        attributes.put(TX_SERIAL_PORT_CHARACTERISTIC, "");

        attributes.put("00002a06-0000-1000-8000-00805f9b34fb", "Alert Level");

        // This key equals TX_SERIAL_PORT_CHARACTERISTIC, so this put rewrites the same empty
        // entry.
        attributes.put("0003cdd2-0000-1000-8000-00805f9b0131", "");
    }

    public static String lookup(String uuid, String defaultName)
    {
        String name = attributes.get(uuid);
        // defaultName is used only for UUIDs with no entry. Matching is exact and case-sensitive,
        // so an uppercase UUID string finds nothing.
        return name == null ? defaultName : name;
    }
}
