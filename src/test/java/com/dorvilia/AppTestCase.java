package com.dorvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.host.Backend;
import com.dorvilia.host.Launch;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app against the backend stand-in on loopback, moving between screens as it does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A new one is started before each test and stopped after it.
     */
    protected Backend mBackend;

    @Before
    public void startBackend() throws Exception {
        mBackend = Backend.start();
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Launch.waitFor(condition);
    }

    protected static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** The backend's rate for a night: Friday and Saturday nights at the weekend rate. */
    protected static int rate(LocalDate night, int weekday, int weekend) {
        DayOfWeek day = night.getDayOfWeek();
        // The night is keyed by its start date: a stay beginning Friday or Saturday gets the
        // weekend rate, and one beginning Sunday gets the weekday rate.
        return day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY ? weekend : weekday;
    }

    /** The launcher's screen with the first city's hotels listed. */
    protected static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list fills in the background, so the screen is only ready once it has rows.
        waitFor(() -> main.getListView().getAdapter().getCount() > 0);
        return main;
    }

    /** Runs the action and waits for the hotel list it replaces to be filled anew; returns the old list. */
    protected static ListAdapter reload(MainActivity main, Runnable action) throws InterruptedException {
        ListAdapter before = main.getListView().getAdapter();
        action.run();
        // Comparing with the old adapter keeps the wait from passing on the list that was already
        // showing before the action.
        waitFor(() -> main.getListView().getAdapter() != before && main.getListView().getAdapter().getCount() > 0);
        return before;
    }

    /** Builds the activity that the last one started, from the intent it started it with. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails the test if the screen started anything other than the expected activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static HotelActivity openHotel(MainActivity main, int position) throws InterruptedException {
        ListView list = main.getListView();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        HotelActivity hotel = next(main, HotelActivity.class);
        // The title stays empty until the hotel's details arrive.
        waitFor(() -> hotel.getActionBar().getTitle().length() > 0);
        return hotel;
    }

    protected static ReservationActivity reserve(HotelActivity hotel) throws InterruptedException {
        hotel.findViewById(R.id.reserve_button).performClick();
        ReservationActivity reservation = next(hotel, ReservationActivity.class);
        // The total cost stays empty until pricing has loaded.
        waitFor(() -> text(reservation.findViewById(R.id.total_cost_value)).length() > 0);
        return reservation;
    }

    /** The result dialog that shows after the given dialog. */
    protected static Dialog resultDialog(Dialog before) throws InterruptedException {
        // This waits for a newer dialog that carries a result view, skipping the one passed in.
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.result) != null);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }
}
