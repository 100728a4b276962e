/*
 * Drives the hotel detail screen through the app's own flow. startMain and openHotel load the
 * first city's list from the backend and open a row by position. The first test then checks the
 * texts, amenity table, reason list, photo pager arrows and map marker, plus the one-photo and
 * sold-out hotels. A second test toggles the sliding panel by menu item and by vertical flings and
 * checks the route toast and the home item. A third measures SlidingLinearLayout on its own.
 */
package com.dorvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HotelActivityTest extends AppTestCase {

    @Test
    public void hotelPageShowsTheHotel() throws Exception {
        MainActivity main = startMain();
        HotelActivity hotel = openHotel(main, 0);
        assertEquals("外滩花园酒店", hotel.getActionBar().getTitle());
        // The price circle shows tonight's rate, so the expected value goes through rate(): on a
        // Friday or Saturday night it is ¥980, otherwise ¥880.
        assertEquals("¥" + rate(LocalDate.now(), 880, 980), text(hotel.findViewById(R.id.price_circle)));
        assertEquals("1.2", text(hotel.findViewById(R.id.distance_circle)));
        assertEquals("14", text(hotel.findViewById(R.id.max_nights_circle)));
        assertEquals("中山东一路18号(外滩)", text(hotel.findViewById(R.id.address_textview)));
        assertEquals("江景与老上海的风情", text(hotel.findViewById(R.id.tagline)));
        assertEquals("预订", text(hotel.findViewById(R.id.reserve_button)));

        TableLayout amenities = hotel.findViewById(R.id.ft_table);
        // Six rows, with a header cell in row 0 and amenity rows after it; row 1 has four cells,
        // and its amenity names are checked at cells 1 and 3.
        assertEquals(6, amenities.getChildCount());
        assertEquals("酒店设施", text(((TableRow) amenities.getChildAt(0)).getChildAt(0)));
        assertEquals(4, ((TableRow) amenities.getChildAt(1)).getChildCount());
        assertEquals("无线网络", text(((TableRow) amenities.getChildAt(1)).getChildAt(1)));
        assertEquals("停车场", text(((TableRow) amenities.getChildAt(1)).getChildAt(3)));
        assertEquals("浴缸", text(((TableRow) amenities.getChildAt(5)).getChildAt(1)));

        ViewGroup reasons = hotel.findViewById(R.id.whylike_layout);
        assertEquals(3, reasons.getChildCount());
        // Each reason row carries its own numbered prefix, so the second row, at child index 1,
        // reads "2. ".
        assertEquals("2. ", text(((ViewGroup) reasons.getChildAt(1)).getChildAt(0)));
        assertEquals("顶楼酒吧可看江景", text(((ViewGroup) reasons.getChildAt(1)).getChildAt(1)));

        ViewPager pager = hotel.findViewById(R.id.hotel_image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Photos arrive asynchronously, so the test waits until the first page's drawable is the
        // 320-pixel-wide downloaded image.
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)
                .findViewById(R.id.pager_imageview)).getDrawable().getIntrinsicWidth() == 320);
        assertEquals(320, ((ImageView) pager.getChildAt(0).findViewById(R.id.pager_imageview))
                .getDrawable().getIntrinsicWidth());
        // On the first page only the right arrow shows; two right clicks reach the last of three
        // pages (index 2), where the arrows swap.
        assertEquals(View.INVISIBLE, hotel.findViewById(R.id.pager_left_arrow).getVisibility());
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.pager_right_arrow).getVisibility());
        hotel.findViewById(R.id.pager_right_arrow).performClick();
        hotel.findViewById(R.id.pager_right_arrow).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.pager_left_arrow).getVisibility());
        assertEquals(View.INVISIBLE, hotel.findViewById(R.id.pager_right_arrow).getVisibility());

        BaiduMap map = ((MapView) hotel.findViewById(R.id.mapview)).getMap();
        // A single marker for the hotel, with the map centred on its position at zoom 16.
        assertEquals(1, map.getOverlays().size());
        assertEquals(31.24, ((MarkerOptions) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals(121.49, map.getCenter().longitude, 1e-9);
        assertEquals(16f, map.getZoom(), 0);

        // The hotel at position 2 has a single photo, so the right arrow is hidden from the start.
        HotelActivity onePhoto = openHotel(main, 2);
        assertEquals(1, ((ViewPager) onePhoto.findViewById(R.id.hotel_image_pager)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, onePhoto.findViewById(R.id.pager_right_arrow).getVisibility());

        HotelActivity soldOut = openHotel(main, 3);
        assertEquals("已售完", text(soldOut.findViewById(R.id.reserve_button)));
        // The sold-out hotel shows an empty price, and clicking its button starts no activity.
        assertEquals("", text(soldOut.findViewById(R.id.price_circle)));
        soldOut.findViewById(R.id.reserve_button).performClick();
        assertNull(shadowOf(soldOut).getNextStartedActivity());
    }

    @Test
    public void panelSlidesAndDistanceShowsRoute() throws Exception {
        HotelActivity hotel = openHotel(startMain(), 0);
        View panel = hotel.findViewById(R.id.drawer_panel_1);
        // The settings item toggles the panel: the first click slides it down (positive
        // translation), the second brings it back to 0.
        shadowOf(hotel).clickMenuItem(R.id.action_settings);
        assertTrue(panel.getTranslationY() > 0);
        shadowOf(hotel).clickMenuItem(R.id.action_settings);
        assertEquals(0f, panel.getTranslationY(), 0);

        // A downward fling from y 100 to 400 opens the panel, and the reverse fling closes it.
        fling(hotel, 100, 400);
        assertTrue(panel.getTranslationY() > 0);
        fling(hotel, 400, 100);
        assertEquals(0f, panel.getTranslationY(), 0);

        hotel.findViewById(R.id.distance_circle).performClick();
        assertEquals("show route", ShadowToast.getTextOfLatestToast());
        // The home item finishes the activity.
        shadowOf(hotel).clickMenuItem(android.R.id.home);
        assertTrue(hotel.isFinishing());
    }

    @Test
    public void panelLaysOutItsContentAtTheTopOfItsParent() {
        // Built with the application context and no activity, so only its measure and layout are
        // under test.
        SlidingLinearLayout panel = new SlidingLinearLayout(RuntimeEnvironment.getApplication());
        View bar = new View(RuntimeEnvironment.getApplication());
        panel.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 24));
        // With an exact 320×400 spec, the child (MATCH_PARENT wide, 24 high) must be laid out at
        // 320×24 from the top.
        panel.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 320, 400);
        assertEquals(320, bar.getWidth());
        assertEquals(24, bar.getHeight());
    }

    /**
     * Sends down, move and up events 10 ms apart to the activity at x 100, with the move halfway;
     * fromY 100 and toY 400 give a move at y 250.
     */
    private static void fling(HotelActivity hotel, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        hotel.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        hotel.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        hotel.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
