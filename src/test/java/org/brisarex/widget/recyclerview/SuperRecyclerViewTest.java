/*
 * Checks that SuperRecyclerView's load-more listener still fires after the view is detached and
 * attached again, as happens to a cached tab's view. A six-row list is laid out, removed, added
 * back and laid out again, then flung toward its end. Exactly one load request must follow.
 */
package org.brisarex.widget.recyclerview;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The paging every list rests on: a list taken off the screen and put back (a cached tab's view) still loads more. */
@RunWith(RobolectricTestRunner.class)
public class SuperRecyclerViewTest {

    @Test
    public void aReattachedListStillAsksForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        SuperRecyclerView list = new SuperRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerAdapter<String>(activity, android.R.layout.simple_list_item_1,
                "1", "2", "3", "4", "5", "6") {
            @Override
            public void bindItem(RecyclerViewHolder holder, String item, int position) {
                ((TextView) holder.itemView).setText(item);
            }
        });
        // A one-element array lets the lambda count its calls.
        int[] loads = {0};
        list.setOnLoadMoreListener(() -> loads[0]++);
        screen.addView(list);
        // Idling the main looper runs the pending layout, so the rows exist before the detach.
        shadowOf(getMainLooper()).idle();

        screen.removeView(list);
        screen.addView(list);
        shadowOf(getMainLooper()).idle();
        // A downward fling of 5000 px/s moves toward the last rows. If the listener is lost on
        // reattach, the count stays 0 and the assertion fails.
        list.fling(0, 5000);
        assertEquals(1, loads[0]);
    }
}
