package com.ixlalix.util;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

/**
 * Utility class for shared data.
 */
public class SharedData {

    /**
     * This is global state. CheckInFragment reads currentRide when it builds its dialog, so it
     * must be set before the dialog is shown.
     */
    public static ParseObject currentRide;
    public static List<ParseUser> riders;

}
