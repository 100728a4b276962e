package com.dorvilia.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvilia.MainActivity;
import com.dorvilia.R;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start command: Robolectric stands in for the device. It starts the backend
 * stand-in, launches MainActivity, lets its tasks run for a bounded time, prints what the main
 * screen shows and saves a picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Backend backend = Backend.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = activity.getListView();
            waitFor(() -> list.getChildCount() > 0 && ShadowToast.getLatestToast() != null
                    && photoShown(list.getChildAt(list.getChildCount() - 1)));
            System.out.println("check-in:  " + text(activity.findViewById(R.id.checkin_date_text)));
            System.out.println("check-out: " + text(activity.findViewById(R.id.checkout_date_text)));
            Spinner cities = find(activity.getWindow().getDecorView(), Spinner.class);
            StringBuilder names = new StringBuilder();
            for (int i = 0; cities != null && i < cities.getCount(); i++) {
                names.append(i == 0 ? "" : ", ").append(cities.getItemAtPosition(i));
            }
            System.out.println("cities:    " + names);
            System.out.println("greeting toast shown: " + (ShadowToast.getLatestToast() != null));
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("hotel row: " + text(row.findViewById(R.id.hotel_name)) + " | "
                        + text(row.findViewById(R.id.price)) + " | was "
                        + text(row.findViewById(R.id.orig_price))
                        + (row.findViewById(R.id.soldout_textview).getVisibility() == View.VISIBLE
                                ? " | " + text(row.findViewById(R.id.soldout_textview)) : ""));
            }
            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture:   target/main-screen.png");
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper, and the tasks it posts, until the condition holds or 15 s pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A row shows its photo once the placeholder gives way to the backend's 320 px image. */
    private static boolean photoShown(View row) {
        return ((ImageView) row.findViewById(R.id.hotel_image)).getDrawable().getIntrinsicWidth() == 320;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
