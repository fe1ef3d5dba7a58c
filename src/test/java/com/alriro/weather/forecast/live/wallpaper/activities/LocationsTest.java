/*
 * Drives the saved-places screens on Robolectric against the stub server from StubServerTest. Each
 * test starts the main screen with saved places and taps its title, which starts the list screen
 * for a result. The open helper turns that recorded start into a built activity, and returnResult
 * passes the finished screen's result code and intent back to the caller's shadow. A test must
 * therefore open a screen before driving it, and return its result before checking the caller.
 * Stored places are checked by reading Preference directly.
 */
package com.alriro.weather.forecast.live.wallpaper.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.adapters.LocationPagerAdapter;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationsTest extends StubServerTest {

    /** Opens the screen the activity started for a result, with that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> screen, int requestCode) {
        // Pops the next for-result start recorded on the caller. Checking the class and request
        // code before building fails the test at once if the tap launched something else.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // setup() runs the lifecycle up to a visible, resumed activity, so its views can be found
        // and clicked right away.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private static void returnResult(Activity from, Activity to, int requestCode) {
        // Delivers the finished screen's result code and result intent to the caller, so the
        // caller's result handling runs as if the platform had returned it.
        shadowOf(to).receiveResult(new Intent(from, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A finger's tap, after the page loaded: a view that is not clickable lets it pass. */
    private static void tap(View view) {
        // Down and up share one down time and are 50 ms apart, well under the long-press timeout,
        // so the view sees a plain tap at (1,1).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click that follows ACTION_UP is posted, not run inline, so the main looper is idled
        // to run it before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the first saved place in the list, confirmed: how many places there were. */
    private static int deleteFirstRow(MyLocationActivity list) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.rv_my_location);
        // A RecyclerView creates no view holders until it is measured and laid out; the 1000×1000
        // box leaves room for row 0 so its holder is not null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The count is read before deleting so the wait can compare against it: with 2 places it
        // waits until the stored list has 1.
        int count = rows.getAdapter().getItemCount();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        // The row's delete button only asks; nothing is removed until the dialog's positive button
        // is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls instead of asserting at once, because the stored list is only checked after the
        // deletion has been carried out.
        waitUntil(() -> Preference.getAddressList(list).size() == count - 1);
        return count;
    }

    @Test
    public void theSavedListDeletesAndThePagerFollows() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542), place("Reykjavik, Iceland", 64.1466, -21.9426));
        tap(main.findViewById(R.id.llTitleToolbar));
        MyLocationActivity list = open(main, MyLocationActivity.class, 110);
        // deleteFirstRow returns the count before deletion, so 2 here, and the remaining place
        // moves to index 0.
        assertEquals(2, deleteFirstRow(list));
        assertEquals("Reykjavik, Iceland", Preference.getAddressList(list).get(0).getFormatted_address());

        ((CompoundButton) list.findViewById(R.id.tg_current_location)).setChecked(true);
        // The toolbar's navigation button is an ImageButton child with no id of its own, so every
        // ImageButton child is clicked to press it.
        Toolbar toolbar = list.findViewById(R.id.toolbar_edit);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(list.isFinishing());
        // The result intent carries the change key with the key itself as its value; the main
        // screen reloads its pages on seeing it.
        assertEquals("KEY_ADDRESS_LIST_BE_CHANGED", shadowOf(list).getResultIntent().getStringExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        returnResult(list, main, 110);
        // The pages now are this machine's place (current location was turned on), Reykjavik and the ad.
        waitUntil(() -> "London,United Kingdom".equals(((TextView) main.findViewById(R.id.tvTitle)).getText().toString())
                && !pageText(main, R.id.tvTemperature).isEmpty());
        // getLocationCount counts the places the pager pages through, three after the list change.
        assertEquals(3, ((LocationPagerAdapter) main.getPager().getAdapter()).getLocationCount());
        // smoothScroll false jumps straight to the page; index 2 is expected to show the remaining
        // saved place.
        main.getPager().setCurrentItem(2, false);
        waitUntil(() -> "Reykjavik, Iceland".equals(((TextView) main.findViewById(R.id.tvTitle)).getText().toString()));
    }

    @Test
    public void aPlaceIsFoundByNameAndAdded() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        tap(main.findViewById(R.id.llTitleToolbar));
        MyLocationActivity list = open(main, MyLocationActivity.class, 110);
        list.findViewById(R.id.ll_add_location).performClick();
        SearchLocationActivity search = open(list, SearchLocationActivity.class, 115);
        ListView results = search.findViewById(R.id.lv_search_location);

        // Request count snapshot: a blank query must not add to it.
        int requests = server.requestCount();
        ((EditText) search.findViewById(R.id.et_search_location)).setText("  ");
        // settle drains pending work, so a request sent late would still be counted before the
        // check.
        settle();
        assertEquals(requests, server.requestCount());
        assertEquals(0, results.getAdapter().getCount());

        // The reply for "new" lands once the field says "newcastle": after each task the list
        // shows nothing or the two places of "newcastle", never those of "new".
        ((EditText) search.findViewById(R.id.et_search_location)).setText("new");
        // Polls at most 500 × 10 ms = 5 s for the request for "new" to reach the server.
        for (int wait = 0; wait < 500 && server.requestCount() == requests; wait++) {
            Thread.sleep(10);
        }
        // The field changes 300 ms after that request, while its reply may still be in flight or
        // queued on the main looper.
        Thread.sleep(300);
        ((EditText) search.findViewById(R.id.et_search_location)).setText("newcastle");
        Thread.sleep(300);
        // Running the main looper one task at a time lets the adapter count be checked after every
        // step, not just at the end.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(results.getAdapter().getCount() == 0 || results.getAdapter().getCount() == 2);
        }
        waitUntil(() -> results.getAdapter().getCount() == 2);
        // A ListView under Robolectric has no child views until populateItems lays them out, so
        // getChildAt(1) would be null without it.
        shadowOf(results).populateItems();
        // Picking the second result finishes the search with RESULT_OK and appends the place after
        // the existing one, at index 1.
        results.getChildAt(1).findViewById(R.id.ll_item_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Newcastle, New South Wales, Australia", Preference.getAddressList(search).get(1).getFormatted_address());

        // Returning the search result makes the list screen reload, so it shows both places.
        returnResult(search, list, 115);
        RecyclerView rows = list.findViewById(R.id.rv_my_location);
        assertEquals(2, rows.getAdapter().getItemCount());

        // A touch that takes the focused field away raises nothing (the shadow keeps the focus).
        SearchLocationActivity typing = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText field = typing.findViewById(R.id.et_search_location);
        shadowOf(typing).setCurrentFocus(field);
        field.setOnTouchListener((view, event) -> {
            ((ViewGroup) view.getParent()).removeView(view);
            shadowOf(typing).setCurrentFocus(null);
            return true;
        });
        // The touch lands just inside the field's top-left corner, so it is routed to the field's
        // touch listener.
        typing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getLeft() + 1, field.getTop() + 1, 0));
        // A null parent proves the listener ran and the activity's touch handling went on without
        // the field.
        assertEquals(null, field.getParent());
    }

    @Test
    public void backDoesNotLeaveWithNoPlaceAndCurrentLocationOff() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        tap(main.findViewById(R.id.llTitleToolbar));
        MyLocationActivity list = open(main, MyLocationActivity.class, 110);
        // Deleting the only place leaves none, and current location is still off, so back must not
        // close the screen.
        deleteFirstRow(list);
        list.onBackPressed();
        assertFalse(list.isFinishing());
    }
}
