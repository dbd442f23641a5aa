/*
 * Holds an opening-hours slot such as "9:00 AM TO 5:00 PM" as a start and end time. The slot is
 * parsed with the "h:mm a" pattern, and a parse failure is retried with "am"/"pm" written as
 * "a.m."/"p.m.". A null slot, "Closed", or any slot that still fails sets both times to the same
 * instant. toString treats equal times as closed and otherwise reformats with two-digit hours.
 */
package com.syvitor.model;

import android.text.format.DateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Timing {

    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat(
            "h:mm a");

    public Timestamp startTime = null;
    public Timestamp endTime = null;
    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

    public Timing(String slot) {
        if (slot == null || slot.equals(("Closed"))) {
            // Start and end are made equal on purpose, because toString uses equality to print
            // "Closed".
            startTime = new Timestamp(0, 0, 0, 0, 0, 0, 0);
            endTime = new Timestamp(0, 0, 0, 0, 0, 0, 0);
        } else {
            // A slot without " TO " leaves a single element, so reading timing[1] throws an index
            // error; the general catch below handles it and marks the slot closed.
            String[] timing = slot.split(" TO ");
            try {
                startTime = new Timestamp(timeFormatter.parse(timing[0]).getTime());
                endTime = new Timestamp(timeFormatter.parse(timing[1]).getTime());

            } catch (ParseException e) {
                try {
                    // Retries after rewriting the markers to the dotted form, for formatters whose
                    // AM/PM symbols are written that way.
                    timing[0] = timing[0].replace("am", "a.m.").replace("pm", "p.m.");
                    timing[1] = timing[1].replace("am", "a.m.").replace("pm", "p.m.");
                    startTime = new Timestamp(timeFormatter.parse(timing[0]).getTime());
                    endTime = new Timestamp(timeFormatter.parse(timing[1]).getTime());
                } catch (Exception pe) {
                    startTime = new Timestamp(0, 0, 0, 0, 0, 0, 0);
                    endTime = new Timestamp(0, 0, 0, 0, 0, 0, 0);
                }
            } catch (Exception e) {
                startTime = new Timestamp(0, 0, 0, 0, 0, 0, 0);
                endTime = new Timestamp(0, 0, 0, 0, 0, 0, 0);
            }
        }
    }

    public String toString() {
        if (startTime.compareTo(endTime) == 0) {
            return "Closed";
        }

        String returnVal;
        // Two-digit hours are used here, so "9:00 AM" is printed back as "09:00 AM"; the
        // replacements turn dotted markers back into "am"/"pm".
        String startTimeReturn = DateFormat.format("hh:mm a", this.startTime).toString();
        startTimeReturn = startTimeReturn.replace(". ", ".").replace("a.m.", "am").replace("p.m.", "pm");
        String endTimeReturn = DateFormat.format("hh:mm a", this.endTime).toString();
        endTimeReturn = endTimeReturn.replace(". ", ".").replace("a.m.", "am").replace("p.m.", "pm");
        returnVal = startTimeReturn + " TO " + endTimeReturn;
        return returnVal;
    }


}
