/*
 * Exercises two shared widgets without their pages. DragListAdapter is tested for row moves and
 * its two-step delete, through an anonymous subclass that records removals instead of removing
 * rows. CustomSpinner is tested for popup selection, its label and its listener. The adapter's
 * getView returns null because only its data and click handling are used.
 */
package com.talrotia.library.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;


import com.talrotia.library.components.dragsortlistview.DragListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A plain Application keeps the app's own start-up out of these widget tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedWidgetsTest {

    @Test
    public void dragListDropMovesTheRowAndDeleteNeedsTheCheckThenTheDeleteText() {
        final List<String> removed = new ArrayList<>();
        DragListAdapter adapter = new DragListAdapter() {
            @Override
            protected void remove(int index) {
                // This records the row's code instead of deleting it, so the test can see which
                // index the delete resolved to.
                removed.add(mData.get(index));
            }

            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                return null;
            }
        };
        // A mutable list is handed over so that any change to it would show in the check below.
        List<String> codes = new ArrayList<>(Arrays.asList("00001", "00005", "00700", "09988"));
        adapter.setList(codes);
        // a drop moves the row (the rows between shift up), it does not swap the two ends
        adapter.moveRow(0, 2);
        // Moving row 0 to 2 takes 00001 out, shifts 00005 and 00700 up, and puts 00001 at index 2,
        // while 09988 stays last.
        assertEquals(Arrays.asList("00005", "00700", "00001", "09988"), Arrays.asList(
                adapter.getItem(0), adapter.getItem(1), adapter.getItem(2), adapter.getItem(3)));
        // the list the page passed in is a copy, not the adapter's rows
        assertEquals("00001", codes.get(0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The holder needs only the two views that the listener tells apart.
        DragListAdapter.Holder holder = new DragListAdapter.Holder();
        holder.check_del = new android.widget.ImageView(activity);
        holder.del = new TransTextView(activity, null);
        // A click on the check view for row 1 enters the delete state and remembers position 1
        // without removing anything.
        adapter.new onClickListener(holder, 1).onClick(holder.check_del);
        assertTrue(adapter.isHidden);
        assertEquals(1, adapter.deletePos);
        assertTrue(removed.isEmpty());
        // The delete-text click removes deletePos. After the move, index 1 holds 00700, so that is
        // the code recorded.
        adapter.new onClickListener(holder, 1).onClick(holder.del);
        assertEquals(Arrays.asList("00700"), removed);
    }

    @Test
    public void spinnerPopupPickSelectsTheRowShowsItsLabelAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomSpinner spinner = new CustomSpinner(activity);
        // The spinner is placed in the activity's content frame before it is clicked.
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(spinner);
        CustomSpinner.TextAdapter adapter = new CustomSpinner.TextAdapter(new String[]{"Stocks", "Warrants", "CBBC"});
        spinner.setAdapter(adapter);
        // a new adapter starts on its first row, without a click being reported
        assertEquals("Stocks", spinner.titleView.getText().toString());
        // A one-element array lets the listener lambda write the position it received.
        final int[] clicked = {-1};
        spinner.setOnItemClickListener(position -> clicked[0] = position);

        // The click opens the popup list, which is fetched as the application's latest popup.
        spinner.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = (ListView) popup.getContentView();
        // Row 2 is picked; idling then runs any work the pick posted to the main looper.
        rows.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();

        assertEquals(2, clicked[0]);
        // The pick moves the adapter's selection, the title text and the listener's value to 2
        // together, and closes the popup.
        assertEquals(2, adapter.getSelectedPosition());
        assertEquals("CBBC", spinner.titleView.getText().toString());
        assertFalse(popup.isShowing());
        // a position outside the adapter changes nothing
        spinner.setSelection(7);
        // Position 7 is beyond the three rows, so the selection stays at 2.
        assertEquals(2, spinner.getSelection());
    }
}
