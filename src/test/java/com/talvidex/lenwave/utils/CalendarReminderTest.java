/*
 * Runs the remind screen against a calendar content provider registered in the test and picks a
 * date and time through its picker dialog. The screen must write one event that starts and ends at
 * the picked minute, plus a reminder row with a zero-minute offset. A second instance of the
 * screen then lists that event from the provider, and a confirmed long press removes both the
 * event and its reminder.
 */
package com.talvidex.lenwave.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RemindActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import device.CalendarStandIn;

/** Reminders: a reminder picked on the remind screen is a system calendar event at exactly that time, with an alert. */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderTest {

    /**
     * Every row at the URI, read through the screen's resolver so the query reaches the provider
     * registered for the test.
     */
    private static Cursor rows(RemindActivity screen, android.net.Uri uri) {
        return screen.getContentResolver().query(uri, null, null, null, null);
    }

    @Test
    public void aReminderIsAnEventAtThePickedTime() {
        // CalendarContract URIs use the com.android.calendar authority, so registering
        // CalendarStandIn under it sends the screen's reads and writes there.
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
        RemindActivity screen = Robolectric.buildActivity(RemindActivity.class).setup().get();
        // There are no events yet, so the empty message shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noDataMsg).getVisibility());

        screen.findViewById(R.id.right_button).performClick();
        // Runs pending main-looper work so the picker fragment's dialog exists before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("SlideDateTimePicker")).getDialog();
        // The custom area's first child stacks the two pages, with the date picker at index 0 and
        // the time picker at 1.
        FrameLayout pages = (FrameLayout) ((FrameLayout) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((DatePicker) pages.getChildAt(0)).updateDate(2030, Calendar.JUNE, 1);
        // The positive button is pressed once per page: here after the date, and below after the
        // time.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TimePicker) pages.getChildAt(1)).setHour(7);
        ((TimePicker) pages.getChildAt(1)).setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar picked = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the expected millis in the default time zone
        // match a minute-exact event.
        picked.clear();
        picked.set(2030, Calendar.JUNE, 1, 7, 30);
        Cursor events = rows(screen, CalendarContract.Events.CONTENT_URI);
        assertTrue(events.moveToFirst());
        assertEquals(1, events.getCount());
        assertEquals(picked.getTimeInMillis(), events.getLong(events.getColumnIndex(CalendarContract.Events.DTSTART)));
        // The end equals the start, so the event has no length.
        assertEquals(picked.getTimeInMillis(), events.getLong(events.getColumnIndex(CalendarContract.Events.DTEND)));
        Cursor alerts = rows(screen, CalendarContract.Reminders.CONTENT_URI);
        assertTrue(alerts.moveToFirst());
        // A zero-minute reminder means the alert fires at the event's own time.
        assertEquals(0, alerts.getInt(alerts.getColumnIndex(CalendarContract.Reminders.MINUTES)));

        // Opened again, the screen lists the calendar's event; a long press deletes it there too.
        RemindActivity again = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ListView list = again.findViewById(R.id.remindList);
        // Builds the first row straight from the adapter, with its date and time formatted from
        // the stored start.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2030.06.01", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("07:30:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both the event and its reminder rows are gone from the provider.
        assertEquals(0, rows(again, CalendarContract.Events.CONTENT_URI).getCount());
        assertEquals(0, rows(again, CalendarContract.Reminders.CONTENT_URI).getCount());
    }
}
