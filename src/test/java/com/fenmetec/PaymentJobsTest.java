/*
 * Runs the later order steps under Robolectric: uploading photos to S3, choosing PayPal or M-Pesa,
 * sending an M-Pesa code, the success screen, and the order history list. Orders are stored as
 * JSON in Utilities or parked as pending OrderModel objects, and the tests read both back.
 * Requests to the server go through helpers such as api, history and waitFor, which poll until
 * work done off the main thread shows its effect. Services the screens start are recorded by
 * Robolectric, so the tests build and run them by hand.
 */
package com.fenmetec;

import static com.fenmetec.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.fenmetec.activities.*;
import com.fenmetec.model.OrderModel;
import com.fenmetec.utilities.Constants;
import com.fenmetec.utilities.Utilities;
import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photo upload, payment choice, M-Pesa payment, success screen, order history. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An order JSON as ShippingActivity leaves it. */
    private static JSONObject order(int amount) throws Exception {
        // Carries every field the later screens read, so each test can change just one field with
        // put.
        return new JSONObject().put("user_id", Utilities.getUserId()).put("is_pichabook", 1).put("quantity", 3)
                .put("mount_type", "").put("no_of_books", "2").put("mappingId", 1).put("pichabook_name", "Trip")
                .put("photos", new JSONArray().put("/p/a.jpg")).put("photos_links", new JSONArray().put("https://x/a.jpg"))
                .put("is_photo_edit", 1).put("edit_type", 2).put("mobile_no", "712345678").put("email", "a@b.co")
                .put("is_inside_niarobi", 1).put("shipping_address", "Moi Ave").put("amount", amount).put("size", "");
    }

    private static JSONArray history() throws Exception {
        // Returns the history array for the logged-in user, so index 0 is the order a test has
        // just sent.
        return api("order_history", "user_id", "" + Utilities.getUserId()).getJSONArray("history");
    }

    /** A photo named IMG_0001.jpg with the given content, in a folder of its own. */
    private static String photo(String content) throws Exception {
        // Each photo gets its own temporary folder so two files can share one name; the upload
        // links must then differ only by a prefix before _IMG_0001.jpg.
        File photo = new File(Files.createTempDirectory("up").toFile(), "IMG_0001.jpg");
        Files.write(photo.toPath(), content.getBytes());
        return photo.getPath();
    }

    /** Hands each service start the upload screen asks for to S3's TransferService, until the screen closes. */
    private void uploadUntilClosed(Activity a) throws Exception {
        waitFor(() -> {
            Intent service = shadowOf(app).getNextStartedService();
            // Robolectric only records startService, so each recorded start is run here on a real
            // TransferService until the screen finishes.
            if (service != null)
                Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
            return a.isFinishing();
        });
    }

    @Test
    public void photoUploadPutsFilesInBucketStoresLinksAndOpensPaymentChoice() throws Exception {
        loggedInUser();
        Utilities.setJsonString(order(500).toString());
        ActivityController<PhotosUploadActivity> screen = Robolectric.buildActivity(PhotosUploadActivity.class,
                new Intent(app, PhotosUploadActivity.class).putExtra("photos", new String[] {photo("one"), photo("two")})).setup();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        PhotosUploadActivity a = screen.get();
        // The same instance after a landscape change shows the screen handles the change without
        // being recreated, so an upload in progress keeps its activity.
        assertSame(a, screen.configurationChange(landscape).get());
        uploadUntilClosed(a);
        assertEquals(".activities.ChoosePaymentTypeActivity", nextName(a));
        JSONArray links = new JSONObject(Utilities.getOrderJsonString()).getJSONArray("photos_links");
        for (int i = 0; i < 2; i++) {
            String link = links.getString(i);
            assertTrue(link, link.startsWith("https://s3.amazonaws.com/pichappdata/android_app/") && link.endsWith("_IMG_0001.jpg"));
            // Each link is read back through the test endpoint, and its content must match the
            // photo at the same index, which checks that link order follows photo order.
            assertEquals(i == 0 ? "one" : "two", new String(new URL(link.replace("https://s3.amazonaws.com", Constants.S3_ENDPOINT)).openStream().readAllBytes()));
        }
        String missing = photo("gone");
        PhotosUploadActivity failed = start(PhotosUploadActivity.class, new Intent(app, PhotosUploadActivity.class).putExtra("photos", new String[] {missing}));
        // Deleting the file after the screen starts but before the upload service runs makes the
        // upload fail.
        new File(missing).delete();
        uploadUntilClosed(failed);
        assertEquals("Upload failed!", ShadowToast.getTextOfLatestToast());
        assertNull(next(failed));
    }

    @Test
    public void paymentChoiceOpensPayPalWithDollarsOrMpesa() throws Exception {
        Utilities.setJsonString(order(12345).toString());
        ChoosePaymentTypeActivity a = start(ChoosePaymentTypeActivity.class);
        a.findViewById(R.id.paypal).performClick();
        Intent pay = next(a);
        assertEquals(com.paypal.android.sdk.payments.PaymentActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject p = ((PayPalPayment) pay.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT)).toJSONObject();
        // An order of 12345 is sent to PayPal as 123 USD.
        assertEquals("123 USD", p.getString("amount") + " " + p.getString("currency_code"));
        Intent service = shadowOf(app).getNextStartedService();
        PayPalService paypal = Robolectric.buildService(PayPalService.class, service).create().startCommand(0, 1).get();
        // Binding the started PayPalService lets its PaymentActivity start without finishing at
        // once.
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), paypal.onBind(service));
        assertFalse(start(com.paypal.android.sdk.payments.PaymentActivity.class, pay).isFinishing());
        // A cancelled payment starts nothing, shows no dialog and keeps the choice screen open.
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertNull(next(a));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.mpesa).performClick();
        assertEquals(".activities.PaymentActivity", nextName(a));
    }

    @Test
    public void mpesaCodeSendsOrderAndPayLaterKeepsItPending() throws Exception {
        loggedInUser();
        Utilities.setJsonString(order(1500).toString());
        PaymentActivity a = start(PaymentActivity.class);
        assertEquals("1500 ksh", text(a, R.id.tvPayment));
        assertEquals("712345678", text(a, R.id.phoneNum));
        ((EditText) a.findViewById(R.id.etPayment)).setText("QK12AB34CD");
        a.findViewById(R.id.complete).performClick();
        waitFor(a::isFinishing);
        assertEquals(".activities.SuccessOrderActivity", nextName(a));
        assertEquals("QK12AB34CD", history().getJSONObject(0).getString("payment_code"));

        // Ten pending orders with ids 0 to 9 are parked first, so the next one parked gets id 10.
        for (int id = 0; id < 10; id++)
            Utilities.savePendingOrder(new Gson().fromJson(order(100).put("order_id", id).toString(), OrderModel.class));
        Utilities.setJsonString(order(700).toString());
        PaymentActivity later = start(PaymentActivity.class);
        later.findViewById(R.id.pay_later).performClick();
        assertEquals(11, Utilities.getNumberOfPendingOrders());
        OrderModel parked = Utilities.getPendingOrders().get(10);
        assertEquals("700 10", parked.getAmount() + " " + parked.getOrder_id());
        // Paying later parks the order as pending and clears the current order to an empty string.
        assertEquals("", Utilities.getOrderJsonString());
        assertEquals(".activities.DashBoardActivity", nextName(later));
    }

    @Test
    public void successScreenSharesOrOpensStoreAndGoesHome() {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Main");
        // Registering the app with a launcher filter makes it count as installed, so the share
        // intent goes to its package; the other three apps are missing and open store pages
        // instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, launcher);
        SuccessOrderActivity a = start(SuccessOrderActivity.class);
        a.findViewById(R.id.ivTwitter).performClick();
        Intent share = next(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(a.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        int[] ids = {R.id.ivFBShare, R.id.ivWhatsapp, R.id.ivGooglePlus};
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.google.android.apps.plus"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals("market://details?id=" + apps[i], next(a).getDataString());
        }
        a.onBackPressed();
        // Back shows a dialog and keeps the screen open while isRated is unset in AppPrefs; once
        // it is true, back goes straight to the dashboard.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tvBackToHome).performClick();
        assertEquals(".activities.DashBoardActivity", nextName(a));
        app.getSharedPreferences("AppPrefs", 0).edit().putBoolean("isRated", true).commit();
        SuccessOrderActivity rated = start(SuccessOrderActivity.class);
        rated.onBackPressed();
        assertEquals(".activities.DashBoardActivity", nextName(rated));
    }

    @Test
    public void orderHistoryShowsPendingThenServerOrdersAndReopensPendingForPayment() throws Exception {
        loggedInUser();
        JSONObject pending = order(900).put("order_id", 7);
        Utilities.savePendingOrder(new Gson().fromJson(pending.toString(), OrderModel.class));
        // The server order carries a payment code and the pending one does not; they appear in the
        // list with pending first.
        int serverId = api("order", "order_data", order(400).put("payment_code", "ZZ99YY88XX").toString()).getInt("order_id");
        OrderHistoryActivity a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().visible().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvOrderHistory);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        layOut(rv);
        View first = rv.findViewHolderForAdapterPosition(0).itemView, second = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("7", ((TextView) first.findViewById(R.id.tvOrderID)).getText().toString());
        assertEquals(R.drawable.pending_2, shadowOf(((ImageView) first.findViewById(R.id.ivOrderStatus)).getDrawable()).getCreatedFromResId());
        assertEquals("" + serverId, ((TextView) second.findViewById(R.id.tvOrderID)).getText().toString());
        assertEquals("ZZ99YY88XX", ((TextView) second.findViewById(R.id.tvPaymentCode)).getText().toString());
        assertEquals(R.drawable.complete, shadowOf(((ImageView) second.findViewById(R.id.ivOrderStatus)).getDrawable()).getCreatedFromResId());
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Binding row 1's holder with the pending order at position 0 must clear the payment code,
        // so a reused row never keeps the last order's code.
        adapter.bindViewHolder(rv.findViewHolderForAdapterPosition(1), 0);
        assertEquals("", ((TextView) second.findViewById(R.id.tvPaymentCode)).getText().toString());
        adapter.notifyDataSetChanged();
        // After notifyDataSetChanged the view held from before starts nothing; only the row laid
        // out again opens payment.
        first.performClick();
        assertNull(next(a));
        layOut(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(".activities.PaymentActivity", nextName(a));
        JSONObject restored = new JSONObject(Utilities.getOrderJsonString());
        // Each key is compared as a string, so number and text forms of the same value count as
        // equal.
        for (Iterator<String> k = pending.keys(); k.hasNext(); ) {
            String key = k.next();
            assertEquals(key, pending.get(key).toString(), restored.get(key).toString());
        }
    }

    private static void layOut(RecyclerView rv) {
        // The list creates view holders only after measure and layout; 480 × 800 is enough room
        // for both rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    @Test
    public void badPaymentCodesAreRefusedWithoutRequest() {
        String parked = "{\"order_id\":4,\"amount\":100,\"mobile_no\":\"712345678\"}";
        Utilities.savePendingOrder(new Gson().fromJson(parked, OrderModel.class));
        Utilities.setJsonString(parked);
        PaymentActivity a = start(PaymentActivity.class);
        EditText code = a.findViewById(R.id.etPayment);
        // An empty code gets the required error; nine characters or a lowercase letter are refused
        // as invalid.
        String[][] cases = {{"", a.getString(R.string.error_field_required)}, {"QK12AB34C", "Invalid payment code!"},
                {"QK12AB34Cd", "Invalid payment code!"}};
        for (String[] c : cases) {
            code.setText(c[0]);
            a.findViewById(R.id.complete).performClick();
            assertEquals(c[1], code.getError().toString());
        }
        // Refused codes leave the parked order in place.
        assertEquals(1, Utilities.getNumberOfPendingOrders());
        // With no current order, both buttons show only an error toast and neither opens a screen
        // nor changes the pending list.
        Utilities.setJsonString("");
        PaymentActivity broken = start(PaymentActivity.class);
        ((EditText) broken.findViewById(R.id.etPayment)).setText("QK12AB34CD");
        broken.findViewById(R.id.complete).performClick();
        assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        broken.findViewById(R.id.pay_later).performClick();
        assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Utilities.getNumberOfPendingOrders());
        assertNull(next(broken));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(next(a));
    }

    @Test
    public void pendingOrdersAreCountedDeletedAndRemovedWhenPaid() throws Exception {
        loggedInUser();
        JSONObject mounts = order(2400).put("is_pichabook", 2).put("mount_type", "wooden").put("no_of_books", 0)
                .put("photos", new JSONArray().put("/a.jpg")).put("order_id", 3);
        Utilities.savePendingOrder(new Gson().fromJson(order(900).put("order_id", 5).toString(), OrderModel.class));
        Utilities.savePendingOrder(new Gson().fromJson(mounts.toString(), OrderModel.class));
        Utilities.savePendingOrder(new Gson().fromJson(order(100).put("order_id", 8).toString(), OrderModel.class));
        assertEquals(3, Utilities.getNumberOfPendingOrders());
        // Deleting order 5 leaves the mounts order 3 first, ahead of 8.
        Utilities.deletePendingOrder(5);
        assertEquals(3, (int) Utilities.getPendingOrders().get(0).getOrder_id());
        Utilities.setJsonString(new Gson().toJson(Utilities.getPendingOrders().get(0)));
        PaymentActivity a = start(PaymentActivity.class);
        ((EditText) a.findViewById(R.id.etPayment)).setText("MP00MP00MP");
        a.findViewById(R.id.complete).performClick();
        waitFor(a::isFinishing);
        // Paying the parked order 3 takes it off the pending list, leaving only 8.
        assertEquals(1, Utilities.getNumberOfPendingOrders());
        assertEquals(8, (int) Utilities.getPendingOrders().get(0).getOrder_id());
        JSONObject sent = history().getJSONObject(0);
        // The server receives the mounts order's own fields: is_pichabook 2, quantity 3, amount
        // 2400 and the entered code.
        assertEquals("2 3 2400 MP00MP00MP", sent.getInt("is_pichabook") + " " + sent.getInt("quantity") + " "
                + sent.getInt("amount") + " " + sent.getString("payment_code"));
    }
}
