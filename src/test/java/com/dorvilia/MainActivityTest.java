/*
 * Exercises the launcher screen against the loopback backend: start-up dates, city spinner and
 * greeting toast, and an empty start with the backend stopped. It also covers city switching,
 * photo loading through ImageManager and MemCache when a row view is reused, the dates dialog, and
 * the options menu. Most tests begin with startMain, which waits for the first city's hotels, and
 * poll with waitFor for results that arrive from background work. CommonData and MemCache are
 * shared singletons, so some steps set or clear their state first.
 */
package com.dorvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvilia.host.Launch;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startFillsCitiesDatesAndGreeting() throws Exception {
        MainActivity main = startMain();
        LocalDate today = LocalDate.now();
        // The default stay is tonight: check-in today, check-out tomorrow, in ISO date form.
        assertEquals(today.toString(), text(main.findViewById(R.id.checkin_date_text)));
        assertEquals(today.plusDays(1).toString(), text(main.findViewById(R.id.checkout_date_text)));
        // The city list is found by type in the decor view and holds four cities.
        Spinner cities = Launch.find(main.getWindow().getDecorView(), Spinner.class);
        assertEquals(4, cities.getCount());
        assertEquals("上海", cities.getItemAtPosition(0));
        assertEquals("杭州", cities.getItemAtPosition(3));
        // The greeting is an image toast shown after loading, hence the wait before reading it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(((ImageView) ShadowToast.getLatestToast().getView()).getDrawable());
    }

    @Test
    public void startWithoutServerListsNothing() throws Exception {
        // Stopping the backend before the activity is built makes its requests fail.
        mBackend.stop();
        CommonData.getInstance(RuntimeEnvironment.getApplication()).setCheckinDate(null); // no SETUP yet, as at a fresh start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The navigation mode is set to list even with no cities, so the wait ends on the mode
        // rather than on a count.
        waitFor(() -> main.getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST);
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, main.getActionBar().getNavigationMode());
        assertEquals(0, main.getActionBar().getNavigationItemCount());
        assertEquals(0, main.getListView().getAdapter().getCount());

        main.findViewById(R.id.checkin_date_text).performClick();
        // Without a check-in date, the dialog that opens has no start date picker.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.startdatepicker));
    }

    @Test
    public void choosingCityListsItsHotels() throws Exception {
        MainActivity main = startMain();
        ListView list = main.getListView();
        // The view is built straight from the adapter for row 3, the sold-out hotel, which shows
        // its label and blank prices.
        View soldOut = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.soldout_textview).getVisibility());
        assertEquals("", text(soldOut.findViewById(R.id.price)));
        assertEquals("", text(soldOut.findViewById(R.id.orig_price)));

        // Selecting index 2 loads that city's hotels; the wait covers the row names and the first
        // row's photo reaching 320 pixels wide.
        main.getActionBar().setSelectedNavigationItem(2);
        waitFor(() -> list.getChildCount() > 1 && "金鸡湖设计酒店".equals(text(list.getChildAt(1).findViewById(R.id.hotel_name)))
                && ((ImageView) list.getChildAt(0).findViewById(R.id.hotel_image)).getDrawable().getIntrinsicWidth() == 320);
        View row = list.getChildAt(0);
        assertEquals("平江路传统客栈", text(row.findViewById(R.id.hotel_name)));
        // This hotel's rate is ¥380 on weekday nights and ¥420 on Friday and Saturday nights.
        assertEquals("¥" + rate(LocalDate.now(), 380, 420), text(row.findViewById(R.id.price)));
        assertEquals("¥520", text(row.findViewById(R.id.orig_price)));
        // The original price is drawn struck through.
        assertTrue((((android.widget.TextView) row.findViewById(R.id.orig_price)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.soldout_textview).getVisibility());
        assertEquals(320, ((ImageView) row.findViewById(R.id.hotel_image)).getDrawable().getIntrinsicWidth());

        // Beijing's first hotel has no original price and isn't listed; the row after it opens its own hotel
        reload(main, () -> main.getActionBar().setSelectedNavigationItem(1));
        assertEquals(1, list.getAdapter().getCount());
        // Opening row 0 must show the hotel that row lists, so the click follows the shown list
        // rather than the backend's order.
        assertEquals("国贸豪华酒店", openHotel(main, 0).getActionBar().getTitle());
    }

    /**
     * Native graphics mode lets decoded bitmaps be compared pixel by pixel with sameAs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowShowsItsOwnPhotoAndNoErrorAnswerIsKept() throws Exception {
        MainActivity main = startMain();
        ListView list = main.getListView();
        String first = ((Item) list.getAdapter().getItem(0)).getImageId();
        String second = ((Item) list.getAdapter().getItem(1)).getImageId();
        // The test waits for the second photo to be cached, then evicts the first, so hotel 0's
        // photo must be fetched again while hotel 1's comes from memory.
        waitFor(() -> MemCache.getInstance().get(second) != null);
        MemCache.getInstance().remove(first);
        // The count before the fetch lets the later wait tell when this new fetch of the first
        // photo has finished.
        int shown = photoTasksDone(first);
        View row = list.getAdapter().getView(0, null, list);
        // The same row view is rebound to hotel 1 before hotel 0's fetch ends; once that fetch
        // finishes, the row must still show hotel 1's photo.
        list.getAdapter().getView(1, row, list); // reused for the next hotel before the first photo arrives
        waitFor(() -> photoTasksDone(first) > shown);
        Bitmap photo = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.hotel_image)).getDrawable()).getBitmap();
        byte[] secondJpeg = MemCache.getInstance().get(second);
        // The cached JPEG is decoded as RGB_565 through photo565() so sameAs can compare it with
        // the bitmap the row shows.
        assertTrue(photo.sameAs(BitmapFactory.decodeByteArray(secondJpeg, 0, secondJpeg.length, photo565())));

        // An id the backend does not have: the task still finishes and logs, but nothing is cached
        // for it.
        new ImageManager(main).SetViewImage("missing", new ImageView(main), false, false);
        waitFor(() -> photoTasksDone("missing") > 0);
        assertNull(MemCache.getInstance().get("missing"));
    }

    private static BitmapFactory.Options photo565() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /** How many times ImageManager has finished showing the photo, whether or not it decoded. */
    private static int photoTasksDone(String id) {
        // Counts setImageTask log messages equal to "onPostExecute() " plus the id; two such lines
        // for an id give 2.
        int done = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("setImageTask")) {
            done += item.msg.equals("onPostExecute() " + id) ? 1 : 0;
        }
        return done;
    }

    @Test
    public void datesDialogKeepsCheckoutAfterCheckinAndReloads() throws Exception {
        MainActivity main = startMain();
        LocalDate today = LocalDate.now();
        // Clicking the check-in text opens the dialog with both pickers set to the current stay.
        main.findViewById(R.id.checkin_date_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker start = dialog.findViewById(R.id.startdatepicker);
        DatePicker end = dialog.findViewById(R.id.enddatepicker);
        assertEquals(today, date(start));
        assertEquals(today.plusDays(1), date(end));

        LocalDate checkin = today.plusDays(1);
        // DatePicker months are zero-based, hence the minus one; date() adds it back when reading.
        start.updateDate(checkin.getYear(), checkin.getMonthValue() - 1, checkin.getDayOfMonth());
        // Moving check-in to tomorrow updates both texts right away and pushes check-out to the
        // day after, keeping it later than check-in.
        assertEquals(checkin.toString(), text(main.findViewById(R.id.checkin_date_text)));
        assertEquals(checkin.plusDays(1).toString(), text(main.findViewById(R.id.checkout_date_text)));
        assertEquals(checkin.plusDays(1), date(end));

        // The set button closes the dialog and reloads the list, so the first hotel's price now
        // follows the new check-in night's rate.
        reload(main, () -> dialog.findViewById(R.id.setDateButton).performClick());
        assertTrue(!dialog.isShowing());
        Item first = (Item) main.getListView().getAdapter().getItem(0);
        assertEquals("¥" + rate(checkin, 880, 980), first.getPrice());
    }

    @Test
    public void menuRefreshesOpensMapAndGreets() throws Exception {
        MainActivity main = startMain();
        // Refresh replaces the adapter with a new one holding the same four hotels.
        ListAdapter before = reload(main, () -> shadowOf(main).clickMenuItem(R.id.action_refresh));
        assertNotSame(before, main.getListView().getAdapter());
        assertEquals(4, main.getListView().getAdapter().getCount());

        shadowOf(main).clickMenuItem(R.id.action_map);
        // The map item only starts MapActivity here; it is not built.
        assertEquals(MapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Settings shows another toast; counting first tells it apart from the greeting toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertNotEquals(toasts, ShadowToast.shownToastCount());
    }

    private static LocalDate date(DatePicker picker) {
        // Adds one to the picker's zero-based month to build a LocalDate.
        return LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }
}
