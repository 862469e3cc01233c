/*
 * Checks under Robolectric that the time-list screen and TimeDialog both fill a tp_day list with
 * day labels. It also checks that TimeDialog.Builder places its title, buttons and content into
 * the dialog's layout. Each test builds a bare Activity only to serve as the Context and starter
 * for the code under test.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitro.activity.timepicker;
import com.cyvitro.common.TimeDialog;
import com.wellano.cyvitro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeListTest {

    @Test
    public void timeListScreenAndDialogShowTheDays() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        timepicker.actionStart(host);
        Activity screen = AppHost.next(1000);
        ListView days = screen.findViewById(R.id.tp_day);
        // Eight day entries, the first labelled as today.
        assertEquals(8, days.getAdapter().getCount());
        assertEquals("今天", days.getAdapter().getItem(0));

        // Built straight from the host, not through Builder, yet it shows the same day list, with
        // tomorrow's label second.
        TimeDialog dialog = new TimeDialog(host);
        ListView dialogDays = dialog.findViewById(R.id.tp_day);
        assertEquals("明天", dialogDays.getAdapter().getItem(1));
    }

    @Test
    public void builderMakesTheDialogWithTitleButtonsAndContent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the button code; -1 stays if the listener is
        // never called, so the last assertion fails.
        final int[] clicked = {-1};
        TextView content = new TextView(host);
        content.setText("15:20");
        TimeDialog dialog = new TimeDialog.Builder(host).setTitle("选择时间")
                .setPositiveButton("确定", (DialogInterface d, int which) -> clicked[0] = which)
                .setContentView(content).create();
        assertEquals("选择时间", ((TextView) dialog.findViewById(R.id.time_title)).getText().toString());
        // No negative button was set on the builder, so its view is expected to be hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.time_negativeButton).getVisibility());
        // Identity check: the content view itself, not a copy, sits in the time_content container.
        assertTrue(content.getParent() == dialog.findViewById(R.id.time_content));
        dialog.findViewById(R.id.time_positiveButton).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
    }
}
