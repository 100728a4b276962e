/*
 * Inflates an ItemView into a bare FrameLayout under a plain Activity and checks that setItem
 * copies the hotel name, price and original price into their text views.
 */
package com.dorvilia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {

    @Test
    public void inflatedItemViewShowsNameAndPrices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemView view = ItemView.inflate(new FrameLayout(activity));
        // The prices are passed as ready-formatted strings and must appear exactly as given.
        view.setItem(new Item("外滩花园酒店", "¥880", "¥1280", null));
        assertEquals("外滩花园酒店", ((TextView) view.findViewById(R.id.hotel_name)).getText().toString());
        assertEquals("¥880", ((TextView) view.findViewById(R.id.price)).getText().toString());
        assertEquals("¥1280", ((TextView) view.findViewById(R.id.orig_price)).getText().toString());
    }
}
