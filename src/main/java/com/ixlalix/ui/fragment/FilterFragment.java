/*
 * Builds a multi-choice dialog whose rows run in one flat order: every weekday, then every
 * Ride.Speed, then every Ride.Type, then a single pm row. group() and value() map a flat row
 * position back to the Filter set and the ordinal that row stands for. The initial check marks and
 * the write on Done both use that same mapping. Ticks live only in a local array until Done, which
 * clears Filter and rebuilds it from that array.
 */
package com.ixlalix.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixlalix.R;
import com.ixlalix.event.FilterDialogListener;
import com.ixlalix.model.Filter;
import com.ixlalix.model.Ride;
import com.ixlalix.util.DateUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Dialog of days, speeds, types and pm, listed in that order and checked as Filter holds them.
 * "Done" fills Filter with the choices and tells the hosting FilterDialogListener.
 */
public class FilterFragment extends DialogFragment {

    /**
     * These counts find where the speed rows and the type rows begin in the flat list.
     */
    private static final int SPEEDS = Ride.Speed.values().length;
    private static final int TYPES = Ride.Type.values().length;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> items = new ArrayList<String>();
        // getWeekdays() puts Sunday at 1.
        String[] weekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays();
        for (int i = 1; i <= DateUtil.DAYS; i++) {
            items.add(weekdays[i]);
        }
        for (Ride.Speed speed : Ride.Speed.values()) {
            items.add(getString(speed.getProperty()));
        }
        for (Ride.Type type : Ride.Type.values()) {
            items.add(getString(type.getProperty()));
        }
        items.add(getString(R.string.filterPm));

        // There is one slot per row: the last slot is the pm row, and every other slot follows
        // group() and value().
        final boolean[] checked = new boolean[items.size()];
        // Each day, speed and type row starts checked when its ordinal is already in its Filter
        // set.
        for (byte i = 0; i < DateUtil.DAYS + SPEEDS + TYPES; i++) {
            checked[i] = group(i).contains(value(i));
        }
        checked[checked.length - 1] = Filter.pm;

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filterTitle)
                .setMultiChoiceItems(items.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the local array changes here, so leaving the dialog without Done
                        // keeps Filter as it was.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.filterDone, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing first makes the dialog the whole answer: rows left unchecked
                        // are dropped from Filter, not merely left alone.
                        Filter.clear();
                        for (byte i = 0; i < DateUtil.DAYS + SPEEDS + TYPES; i++) {
                            if (checked[i]) {
                                group(i).add(value(i));
                            }
                        }
                        Filter.pm = checked[checked.length - 1];
                        ((FilterDialogListener) getActivity()).onFilterDialogClosed();
                    }
                })
                .create();
    }

    /** The Filter set that the item at this position belongs to. */
    private static Set<Byte> group(byte position) {
        // Worked example: position DAYS + 1 is past the days but below DAYS + SPEEDS, so it falls
        // in Filter.speed.
        if (position < DateUtil.DAYS) {
            return Filter.day;
        }
        return position < DateUtil.DAYS + SPEEDS ? Filter.speed : Filter.type;
    }

    /** The day, speed or type ordinal that the item at this position stands for. */
    private static byte value(byte position) {
        if (position < DateUtil.DAYS) {
            return position;
        }
        // Subtracts the start of the row's group, so position DAYS + 2 gives speed ordinal 2 and
        // position DAYS + SPEEDS + 2 gives type ordinal 2.
        return (byte) (position < DateUtil.DAYS + SPEEDS ? position - DateUtil.DAYS : position - DateUtil.DAYS - SPEEDS);
    }
}
