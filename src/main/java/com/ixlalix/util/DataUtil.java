/*
 * Turns a set of day bytes into either a byte array or a JSONArray, keeping the set's iteration
 * order in both.
 */
package com.ixlalix.util;

import java.util.Set;

import org.json.JSONArray;

public class DataUtil {

    public static byte[] getByteArray(Set<Byte> days) {
        byte[] value = new byte[days.size()];
        int count = 0;
        for (byte day : days) {
            value[count++] = day;
        }
        return value;
    }

    public static JSONArray getJsonArray(Set<Byte> days) {
        JSONArray jsonArray = new JSONArray();
        for (Byte day : days) {
            jsonArray.put(day);
        }
        return jsonArray;
    }

}
