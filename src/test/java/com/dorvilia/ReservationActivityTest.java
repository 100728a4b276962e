/*
 * Covers the booking screen reached through startMain, openHotel and reserve. The tests check
 * shown prices and terms for three hotels, a refused and then an accepted booking, an Alipay
 * charge handed to the payment activity, and failures once the backend stops. Results arrive as
 * dialogs, and resultDialog waits for one newer than the dialog passed in, so each step passes
 * along the previous result. pay clears earlier starts, submits, checks the charge extra, runs the
 * payment activity and hands its result back to the reservation screen.
 */
package com.dorvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pingplusplus.android.PaymentActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ReservationActivityTest extends AppTestCase {

    /**
     * The message row text expected in a refused booking's result.
     */
    private static final String FAILED = "对不起，提交订单时出了错误";

    @Test
    public void reservationShowsStayPricesAndTerms() throws Exception {
        MainActivity main = startMain();
        LocalDate checkin = LocalDate.now();
        LocalDate checkout = checkin.plusDays(3);
        // The end picker is set three nights out, and the set button reloads the list so the
        // booking uses the new stay.
        main.findViewById(R.id.checkout_date_text).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.enddatepicker))
                .updateDate(checkout.getYear(), checkout.getMonthValue() - 1, checkout.getDayOfMonth());
        reload(main, () -> dates.findViewById(R.id.setDateButton).performClick());

        ReservationActivity reservation = reserve(openHotel(main, 0));
        int total = 0;
        // The total sums each night's rate from check-in up to but not including check-out;
        // Thursday, Friday and Saturday nights give 880 + 980 + 980 = 2840.
        for (LocalDate night = checkin; night.isBefore(checkout); night = night.plusDays(1)) {
            total += rate(night, 880, 980);
        }
        assertEquals("外滩花园酒店", text(reservation.findViewById(R.id.reservation_hotelname)));
        assertEquals(checkin.toString(), text(reservation.findViewById(R.id.checkin_date_value)));
        assertEquals(checkout.toString(), text(reservation.findViewById(R.id.checkout_date_value)));
        assertEquals("3", text(reservation.findViewById(R.id.num_nights)));
        // The shown room rate is the integer mean, total / 3; with 2840 it is ¥946.
        assertEquals("¥" + total / 3, text(reservation.findViewById(R.id.room_rate_value)));
        assertEquals("¥" + total, text(reservation.findViewById(R.id.total_cost_value)));
        assertEquals("提交订单 - ¥" + total, text(reservation.findViewById(R.id.reserve_button)));
        assertEquals("无需担保，请于 20:00 之前到店。", text(reservation.findViewById(R.id.nonguarantee_description)));
        // Hotel 0 needs no guarantee, so the payment table stays hidden; hotel 1 shows it and
        // hotel 2 uses Alipay.
        assertEquals(View.GONE, reservation.findViewById(R.id.paymentinfo_table).getVisibility());

        ReservationActivity guaranteed = reserve(openHotel(main, 1));
        assertEquals("本酒店需要信用卡担保，请填写以下信息。", text(guaranteed.findViewById(R.id.nonguarantee_description)));
        assertEquals(View.VISIBLE, guaranteed.findViewById(R.id.paymentinfo_table).getVisibility());

        ReservationActivity alipay = reserve(openHotel(main, 2));
        assertEquals("本酒店通过支付宝付款。", text(alipay.findViewById(R.id.nonguarantee_description)));
    }

    @Test
    public void submitBooksOrShowsTheReason() throws Exception {
        MainActivity main = startMain();
        // Rooms available before booking; after a refresh the count must be one lower.
        int roomsBefore = ((Item) main.getListView().getAdapter().getItem(0)).getRoomsAvail();
        ReservationActivity reservation = reserve(openHotel(main, 0));
        ((EditText) reservation.findViewById(R.id.mobile_number_value)).setText("13800000000");
        // Submitting with only the mobile number filled is refused with three reason rows.
        reservation.findViewById(R.id.reserve_button).performClick();
        // Passing the current latest dialog makes resultDialog wait for one shown after it.
        Dialog refused = resultDialog(ShadowDialog.getLatestDialog());
        assertEquals("预订失败", text(refused.findViewById(R.id.result)));
        TableLayout reasons = refused.findViewById(R.id.conf_bookinginfo_table);
        assertEquals(3, reasons.getChildCount());
        assertRow(reasons, 0, "信息", FAILED);
        assertRow(reasons, 1, "原因", "入住人姓名和手机号码不能为空");
        assertRow(reasons, 2, "", "，请填写后重新提交");

        ((EditText) reservation.findViewById(R.id.booking_name_value)).setText("张三");
        // With the name filled, the same screen books successfully, and the result must be a newer
        // dialog than the refused one.
        reservation.findViewById(R.id.reserve_button).performClick();
        Dialog booked = resultDialog(refused);
        assertEquals("预订成功", text(booked.findViewById(R.id.result)));
        TableLayout info = booked.findViewById(R.id.conf_bookinginfo_table);
        LocalDate today = LocalDate.now();
        assertRow(info, 0, "入住日期", today.toString());
        assertRow(info, 1, "离店日期", today.plusDays(1).toString());
        assertRow(info, 2, "总价", "¥" + rate(today, 880, 980));
        assertRow(info, 3, "酒店", "外滩花园酒店");
        assertRow(info, 4, "地址", "中山东一路18号");
        booked.findViewById(R.id.dialogButtonOK).performClick();
        // Confirming the dialog finishes the reservation screen.
        assertTrue(reservation.isFinishing());

        reload(main, () -> shadowOf(main).clickMenuItem(R.id.action_refresh));
        assertEquals(roomsBefore - 1, ((Item) main.getListView().getAdapter().getItem(0)).getRoomsAvail());
    }

    @Test
    public void alipayChargeGoesToPaymentAndItsAnswerShows() throws Exception {
        ReservationActivity reservation = reserve(openHotel(startMain(), 2));
        // Hotel 2 costs ¥420 on weekday nights and ¥460 on Friday and Saturday nights, and the
        // charge amount must equal tonight's rate.
        int total = rate(LocalDate.now(), 420, 460);
        // Before answerWith is called in this test, the payment's answer leads to a failed
        // booking.
        Dialog unpaid = pay(reservation, total, ShadowDialog.getLatestDialog());
        assertEquals("预订失败", text(unpaid.findViewById(R.id.result)));
        assertRow(unpaid.findViewById(R.id.conf_bookinginfo_table), 1, "原因", "支付过程中出了错误");

        // answerWith sets the payment activity's reply for later runs; the finally sets it back to
        // "fail" for other tests.
        PaymentActivity.answerWith("success");
        try {
            Dialog paid = pay(reservation, total, unpaid);
            assertEquals("预订成功", text(paid.findViewById(R.id.result)));
            TableLayout info = paid.findViewById(R.id.conf_bookinginfo_table);
            assertRow(info, 0, "入住日期", LocalDate.now().toString());
            assertRow(info, 2, "总价", "¥" + total);
            assertRow(info, 3, "酒店", "静安传统客栈");
        } finally {
            PaymentActivity.answerWith("fail");
        }
    }

    @Test
    public void unreachableServerShowsTheBookingFailed() throws Exception {
        MainActivity main = startMain();
        HotelActivity hotel = openHotel(main, 0);
        ReservationActivity booking = reserve(hotel);
        ReservationActivity alipay = reserve(openHotel(main, 2));
        // The two reservation screens are loaded before the backend stops, so only their submits
        // fail.
        mBackend.stop();

        booking.findViewById(R.id.reserve_button).performClick();
        Dialog notBooked = resultDialog(ShadowDialog.getLatestDialog());
        assertEquals("预订失败", text(notBooked.findViewById(R.id.result)));

        alipay.findViewById(R.id.reserve_button).performClick();
        Dialog noCharge = resultDialog(notBooked);
        assertEquals("预订失败", text(noCharge.findViewById(R.id.result)));

        // A reservation screen opened after the backend stops shows the failure dialog while
        // loading.
        hotel.findViewById(R.id.reserve_button).performClick();
        next(hotel, ReservationActivity.class);
        Dialog notLoaded = resultDialog(noCharge);
        assertEquals("预订失败", text(notLoaded.findViewById(R.id.result)));
    }

    /** Submits, checks the charge the app hands to the payment activity, and returns its answer's dialog. */
    private static Dialog pay(ReservationActivity reservation, int total, Dialog before) throws Exception {
        // Empties the queue of started activities so the next entry is the payment start.
        while (shadowOf(reservation).getNextStartedActivityForResult() != null) {
            continue; // plain starts of the earlier screens are listed here too
        }
        reservation.findViewById(R.id.reserve_button).performClick();
        // The payment start comes after the click asynchronously, so it is polled for.
        waitFor(() -> shadowOf(reservation).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(reservation).getNextStartedActivityForResult();
        // The charge is carried as a JSON string in the payment activity's CHARGE extra.
        JSONObject charge = new JSONObject(started.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        assertEquals("alipay", charge.getString("channel"));
        assertEquals(total, charge.getInt("amount"));
        // The intent is resolved through the package manager, and the targetActivity of the
        // matching entry names the class built with the same intent.
        ActivityInfo target = reservation.getPackageManager().resolveActivity(started.intent, 0).activityInfo;
        Activity payment = Robolectric.buildActivity(
                Class.forName(target.targetActivity).asSubclass(Activity.class), started.intent).setup().get();
        // The payment activity finishes as soon as it is set up, leaving a result code and intent.
        assertTrue(payment.isFinishing());
        Intent answer = shadowOf(payment).getResultIntent();
        // Handing that result to the reservation screen, as if returned by the payment activity,
        // makes it show the result dialog.
        shadowOf(reservation).receiveResult(started.intent, shadowOf(payment).getResultCode(), answer);
        return resultDialog(before);
    }

    private static void assertRow(TableLayout table, int row, String label, String value) {
        // Cell 0 of the row holds the label and cell 1 the value.
        assertEquals(label, text(((TableRow) table.getChildAt(row)).getChildAt(0)));
        assertEquals(value, text(((TableRow) table.getChildAt(row)).getChildAt(1)));
    }
}
