/*
 * Drives the order screens under Robolectric and checks the order JSON they store through
 * Utilities and the screen each one opens next. Each test starts a screen, then fills fields,
 * checks radio buttons, picks dialog items or hands back picker results through the helpers at the
 * end, and reads the stored order back with order(). The price tests write an order straight into
 * Utilities, run ShippingActivity on it and read back the amount it stores. The order JSON in
 * Utilities is shared between steps, so a test that starts a later screen must first store the
 * order that screen reads.
 */
package com.fenmetec;

import static com.fenmetec.Support.next;
import static com.fenmetec.Support.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmetec.activities.EditingActivity;
import com.fenmetec.activities.EditingPichabookActivity;
import com.fenmetec.activities.ImageSelectorActivity;
import com.fenmetec.activities.LinkImagesActivity;
import com.fenmetec.activities.SelectOptionsActivity;
import com.fenmetec.activities.SelectOptionsMountsActivity;
import com.fenmetec.activities.SelectOptionsPichabookActivity;
import com.fenmetec.activities.ShippingActivity;
import com.fenmetec.utilities.Utilities;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Building an order from product choice through editing to shipping and its price. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Test
    public void loosePrintsOrder() throws Exception {
        // Radio child 1 with dialog item 0 goes to the album picker; linkScreen uses item 1 of the
        // same child to reach the link screen instead.
        SelectOptionsActivity a = start(SelectOptionsActivity.class);
        choose(a, R.id.radioGroup, 1, 0);
        // Ten paths are enough here, while minimumPhotoChecks shows 19 paths rejected for radio
        // child 0, so the minimum depends on the chosen size.
        IntentForResult pick = pickPaths(a, 10);
        assertEquals("com.sangcomz.fishbun.AlbumActivity", pick.intent.getComponent().getClassName());
        assertEquals(27, pick.requestCode);
        assertOrder(0, 1, 10);
        assertEquals(10, opened(a, "EditingActivity").getStringArrayExtra("photos").length);
    }

    @Test
    public void mountsOrder() throws Exception {
        SelectOptionsMountsActivity a = start(SelectOptionsMountsActivity.class);
        // Child 1 of the mount group is stored as mount_type 2, and child 2 of the size group as
        // mappingId 2.
        click(a, R.id.radioGroupMount, 1);
        choose(a, R.id.radioGroup, 2, 0);
        pickPaths(a, 1);
        assertOrder(2, 2, 1);
        assertEquals(2, order().getInt("mount_type"));
        opened(a, "EditingActivity");
    }

    @Test
    public void photoBookOrder() throws Exception {
        SelectOptionsPichabookActivity a = start(SelectOptionsPichabookActivity.class);
        text(a, R.id.mePichabookName, "Family");
        ((Spinner) a.findViewById(R.id.snumPhoto)).setSelection(2);
        choose(a, R.id.radioGroupPichabook, 1, 1);
        // Quantity stays 0 because the photos come later, through LinkImagesActivity with the 30
        // to 100 range carried as extras.
        JSONObject o = assertOrder(1, 1, 0);
        assertEquals("Family", o.getString("pichabook_name"));
        assertEquals(2, o.getInt("no_of_books"));
        Intent link = opened(a, "LinkImagesActivity");
        assertEquals(100, link.getIntExtra("noOfPhotos", 0));
        assertEquals(30, link.getIntExtra("minNoOfPhotos", 0));
        assertEquals(1, link.getIntExtra("isPichabook", 0));
    }

    @Test
    public void photosByLink() throws Exception {
        LinkImagesActivity l = linkScreen();
        // The link screen reached from SelectOptionsActivity shows the from_drive text.
        assertEquals(l.getString(R.string.from_drive), ((TextView) l.findViewById(R.id.tvText)).getText().toString());
        link(l, "https://drive.google.com/x", "12");
        assertEquals("https://drive.google.com/x", assertOrder(0, 1, 12).getJSONArray("photos_links").getString(0));
        Intent e = opened(l, "EditingActivity");
        assertEquals(12, e.getIntExtra("noOfPhotos", 0));
        assertTrue(e.getBooleanExtra("isLink", false));
    }

    @Test
    public void imageSelectorChecksTheMinimum() throws Exception {
        // Extras isLoosePhotos 1 and id 1 set a minimum of 10; the rejected screen reopens itself
        // with the same intent, so the retry starts from what it opened.
        ImageSelectorActivity s = start(ImageSelectorActivity.class, new Intent().putExtra("isLoosePhotos", 1).putExtra("id", 1));
        pickUris(s, 9);
        assertEquals("Please select atleast 10 photos!", ShadowToast.getTextOfLatestToast());
        s = start(ImageSelectorActivity.class, opened(s, "ImageSelectorActivity"));
        pickUris(s, 10);
        // The last of the ten file URIs comes back as its plain path, so index 9 is p9.jpg without
        // the file scheme.
        assertEquals("/sdcard/Pictures/p9.jpg", opened(s, "EditingActivity").getStringArrayExtra("photos")[9]);
        // With isPhotoMounts a single photo is the minimum, so zero is refused and one is
        // accepted.
        s = start(ImageSelectorActivity.class, new Intent().putExtra("isPhotoMounts", 1));
        pickUris(s, 0);
        assertEquals("Please select atleast one photo!", ShadowToast.getTextOfLatestToast());
        s = start(ImageSelectorActivity.class, opened(s, "ImageSelectorActivity"));
        pickUris(s, 1);
        assertEquals(1, opened(s, "EditingActivity").getIntExtra("noOfPhotos", 0));
        // For a photo book the minimum comes from the minNoOfPhotos extra, and exactly 30 passes.
        s = start(ImageSelectorActivity.class, new Intent().putExtra("isPichabook", 1).putExtra("noOfPhotos", 100).putExtra("minNoOfPhotos", 30));
        pickUris(s, 30);
        assertEquals(30, opened(s, "EditingPichabookActivity").getStringArrayExtra("photos").length);
    }

    @Test
    public void editingChoice() throws Exception {
        // org.json parses unquoted keys, so the short form is enough for the screen to read
        // is_pichabook.
        Utilities.setJsonString("{is_pichabook:0}");
        String[] photos = {"/p/a.jpg"};
        EditingActivity e = start(EditingActivity.class, new Intent().putExtra("photos", photos));
        // Switching editing on shows the hidden options; child 1 of rgSelect is then stored as
        // edit_type 2.
        e.findViewById(R.id.sbEdit).performClick();
        assertEquals(View.VISIBLE, e.findViewById(R.id.hidden).getVisibility());
        click(e, R.id.rgSelect, 1);
        e.findViewById(R.id.tvOrder).performClick();
        assertEdit(2);
        assertEquals("/p/a.jpg", order().getJSONArray("photos").getString(0));
        assertArrayEquals(photos, opened(e, "ShippingActivity").getStringArrayExtra("photos"));
        assertNoEditAfterSwitchingOff(e);
        // The photo book editing screen reads is_pichabook 1 from the stored order and offers its
        // own basic option, which is also stored as type 2.
        Utilities.setJsonString("{is_pichabook:1}");
        EditingPichabookActivity p = start(EditingPichabookActivity.class);
        p.findViewById(R.id.sbEdit).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.rbBasicPichabook).getVisibility());
        p.findViewById(R.id.rbBasicPichabook).performClick();
        p.findViewById(R.id.tvOrder).performClick();
        assertEdit(2);
        opened(p, "ShippingActivity");
        assertNoEditAfterSwitchingOff(p);
    }

    @Test
    public void shippingAndPrice() throws Exception {
        Support.loggedInUser();
        // Twenty prints of mappingId 0 with edit type 2, delivered inside: 20 × 25 + 350 = 850.
        Utilities.setJsonString(order(0, 0, 20, 2, ""));
        // isLink false makes the order go to PhotosUploadActivity with the two photos, not to
        // payment.
        ShippingActivity s = shipping(false, true);
        assertEquals("Ann", ((TextView) s.findViewById(R.id.mefNm)).getText().toString());
        s.findViewById(R.id.tvCreate).performClick();
        assertEquals(2, opened(s, "PhotosUploadActivity").getStringArrayExtra("photos").length);
        JSONObject o = order();
        assertEquals(20 * 25 + 350, o.getInt("amount"));
        assertEquals("4x6", o.getString("size"));
        assertEquals("Moi Avenue", o.getString("shipping_address"));
    }

    @Test
    public void loosePrintPrices() throws Exception {
        Support.loggedInUser();
        // Delivery outside adds 300: 2 prints at 250 for mappingId 3 give 500, and the total is
        // 800.
        assertEquals(2 * 250 + 300, price(order(0, 3, 2, 0, ""), false));
        assertEquals(10 * 50, price(order(0, 1, 10, 1, ""), true));
        // 250 prints with edit type 2 give 6250 + 700 = 6950, where 20 prints with the same type
        // add 350.
        assertEquals(250 * 25 + 2 * 350, price(order(0, 0, 250, 2, ""), true));
        // Edit type 3 here adds 300 per print: 5 × 150 + 5 × 300 = 2250.
        assertEquals(5 * 150 + 5 * 300, price(order(0, 2, 5, 3, ""), true));
    }

    @Test
    public void mountPrices() throws Exception {
        Support.loggedInUser();
        // Storing the price also rewrites mount_type 1 as the word wooden and sets the size text
        // for mappingId 0.
        assertEquals(2 * 800, price(order(2, 0, 2, 0, ",mount_type:1"), true));
        assertEquals("wooden", order().getString("mount_type"));
        assertEquals("8x10", order().getString("size"));
        // One print at 2500, edit type 3, delivered outside: 2500 + 300 + 300 = 3100, and
        // mount_type 2 becomes metalic.
        assertEquals(2500 + 300 + 300, price(order(2, 2, 1, 3, ",mount_type:2"), false));
        assertEquals("metalic", order().getString("mount_type"));
        assertEquals(3 * 1000, price(order(2, 1, 3, 1, ",mount_type:1"), true));
        assertEquals(50 * 1500 + 350, price(order(2, 1, 50, 2, ",mount_type:2"), true));
        // 250 mounts of type 2 with edit type 2: 300000 + 700.
        assertEquals(250 * 1200 + 700, price(order(2, 0, 250, 2, ",mount_type:2"), true));
    }

    @Test
    public void photoBookPrices() throws Exception {
        Support.loggedInUser();
        // Two books at 2500 with edit type 2, delivered outside: 5000 + 350 + 300 = 5650; a photo
        // book stores an empty size.
        assertEquals(2 * 2500 + 350 + 300, price(order(1, 1, 50, 2, ",no_of_books:'2'"), false));
        assertEquals("", order().getString("size"));
        // One book of mappingId 0, unedited, delivered inside, costs 1500.
        assertEquals(1500, price(order(1, 0, 25, 0, ",no_of_books:'1'"), true));
    }

    @Test
    public void shippingFieldChecks() throws Exception {
        Support.loggedInUser();
        Utilities.setJsonString(order(0, 0, 20, 0, ""));
        // Each case starts a fresh filled-in screen and breaks one field, so one failed check
        // cannot hide another.
        ShippingActivity s = shipping(true, true);
        text(s, R.id.meAddress, "");
        s.findViewById(R.id.tvCreate).performClick();
        assertEquals(s.getString(R.string.error_field_required), ((EditText) s.findViewById(R.id.meAddress)).getError());
        assertNull(next(s));
        s = shipping(true, true);
        // Eight digits are refused, while the nine-digit 712345678 used in PaymentJobsTest is
        // accepted.
        text(s, R.id.meMobNo, "71234567");
        s.findViewById(R.id.tvCreate).performClick();
        assertEquals("Invalid mobile number!", ((EditText) s.findViewById(R.id.meMobNo)).getError());
        assertNull(next(s));
        s = shipping(true, true);
        ((CheckBox) s.findViewById(R.id.terms)).setChecked(false);
        s.findViewById(R.id.tvCreate).performClick();
        assertEquals("Please accept Terms & Conditions!", ShadowToast.getTextOfLatestToast());
        assertNull(next(s));
    }

    @Test
    public void linkChecks() throws Exception {
        LinkImagesActivity l = linkScreen();
        link(l, "", "12");
        assertEquals(l.getString(R.string.error_field_required), ((EditText) l.findViewById(R.id.meLink)).getError());
        // Without a scheme the link counts as not valid.
        link(l, "drive.google.com/x", "12");
        assertEquals(l.getString(R.string.enter_valid_link), ((EditText) l.findViewById(R.id.meLink)).getError());
        // Radio child 1 of SelectOptionsActivity needs at least 10 photos, so 9 is refused.
        link(l, "https://drive.google.com/x", "9");
        assertEquals("Please enter atleast 10 photos!", ShadowToast.getTextOfLatestToast());
        assertNull(next(l));
        Utilities.setJsonString(order(1, 1, 0, 0, ""));
        // A photo book link screen takes its bounds from the minNoOfPhotos and noOfPhotos extras.
        l = start(LinkImagesActivity.class, new Intent().putExtra("isPichabook", 1).putExtra("noOfPhotos", 100).putExtra("minNoOfPhotos", 30));
        for (String n : new String[]{"29", "101"}) {
            // Resetting makes each pass check its own toast and not the one left by the previous
            // pass.
            ShadowToast.reset();
            link(l, "https://drive.google.com/x", n);
            assertEquals("Please select photos between 30 and 100!", ShadowToast.getTextOfLatestToast());
        }
        assertNull(next(l));
    }

    @Test
    public void minimumPhotoChecks() throws Exception {
        SelectOptionsActivity a = start(SelectOptionsActivity.class);
        // Without a size checked, tvSelect only shows a toast.
        a.findViewById(R.id.tvSelect).performClick();
        assertEquals("Please select size!", ShadowToast.getTextOfLatestToast());
        choose(a, R.id.radioGroup, 0, 0);
        pickPaths(a, 19);
        assertEquals("Please select atleast 20 photos!", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        SelectOptionsPichabookActivity p = start(SelectOptionsPichabookActivity.class);
        text(p, R.id.mePichabookName, "Family");
        ((Spinner) p.findViewById(R.id.snumPhoto)).setSelection(1);
        choose(p, R.id.radioGroupPichabook, 0, 0);
        pickPaths(p, 19);
        assertEquals("Please select atleast 20 photos!", ShadowToast.getTextOfLatestToast());
        assertNull(next(p));
    }

    /**
     * When next returns null, the comparison fails with a readable assertion instead of a
     * NullPointerException.
     */
    private static Intent opened(Activity a, String name) {
        Intent i = next(a);
        assertEquals(".activities." + name, i == null ? null : i.getComponent().getShortClassName());
        return i;
    }

    private static void click(Activity a, int group, int child) {
        ((RadioGroup) a.findViewById(group)).getChildAt(child).performClick();
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Checks radio button child of group, clicks tvSelect and picks item of the dialog that opens. */
    private static void choose(Activity a, int group, int child, int item) {
        // A dialog from tvSelect is read from ShadowDialog, so the radio child must be checked
        // before the click.
        click(a, group, child);
        a.findViewById(R.id.tvSelect).performClick();
        // Running the main looper lets the dialog's list lay out its rows; before that, getChildAt
        // has no row to click.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(item).performClick();
    }

    /** Hands n paths back from the album picker the activity started; returns that request. */
    private static IntentForResult pickPaths(Activity a, int n) {
        // The picker is started for a result. Calling next(a) as well takes that start off the
        // queue, so the later opened() check sees the screen started after the result.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        next(a);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++)
            paths.add("/sdcard/Pictures/p" + i + ".jpg");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Define.INTENT_PATH, paths));
        return pick;
    }

    private static void pickUris(Activity a, int n) {
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        next(a);
        // The selector uses a different picker from SelectOptionsActivity, with request code 13,
        // and gets file URIs back under image_uris.
        assertEquals("com.gun0912.tedpicker.ImagePickerActivity", pick.intent.getComponent().getClassName());
        assertEquals(13, pick.requestCode);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < n; i++)
            uris.add(Uri.parse("file:///sdcard/Pictures/p" + i + ".jpg"));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("image_uris", uris));
    }

    /** The Drive link screen as SelectOptionsActivity opens it for size 5x7 (at least 10 photos). */
    private static LinkImagesActivity linkScreen() {
        SelectOptionsActivity a = start(SelectOptionsActivity.class);
        choose(a, R.id.radioGroup, 1, 1);
        // The intent SelectOptionsActivity started is reused to launch the link screen with the
        // extras it set.
        return start(LinkImagesActivity.class, next(a));
    }

    private static void link(LinkImagesActivity l, String link, String count) {
        text(l, R.id.meLink, link);
        text(l, R.id.meNoOfPhotos, count);
        // tvNext validates the link and count, then stores them or shows an error.
        l.findViewById(R.id.tvNext).performClick();
    }

    private static JSONObject order() throws Exception {
        return new JSONObject(Utilities.getOrderJsonString());
    }

    /**
     * Checks the three fields every order carries and returns the order for further checks.
     */
    private static JSONObject assertOrder(int kind, int mappingId, int quantity) throws Exception {
        JSONObject o = order();
        assertEquals(kind, o.getInt("is_pichabook"));
        assertEquals(mappingId, o.getInt("mappingId"));
        assertEquals(quantity, o.getInt("quantity"));
        return o;
    }

    private static void assertEdit(int type) throws Exception {
        // Each call reads the order again from Utilities, so both values come from the latest
        // stored JSON.
        assertEquals(1, order().getInt("is_photo_edit"));
        assertEquals(type, order().getInt("edit_type"));
    }

    /** Editing switched off after a choice: the order is sent unedited. */
    private static void assertNoEditAfterSwitchingOff(Activity a) throws Exception {
        // A second click on sbEdit switches editing off again; the order button then stores 0 for
        // both fields.
        a.findViewById(R.id.sbEdit).performClick();
        a.findViewById(R.id.tvOrder).performClick();
        assertEquals(0, order().getInt("is_photo_edit"));
        assertEquals(0, order().getInt("edit_type"));
    }

    /**
     * Builds lenient order JSON with is_photo_edit set to 1 whenever editType > 0; more must start
     * with a comma. For example, order(2, 0, 2, 0, ",mount_type:1") gives
     * {user_id:1,is_pichabook:2,mappingId:0,quantity:2,is_photo_edit:0,edit_type:0,mount_type:1}.
     */
    private static String order(int kind, int mappingId, int quantity, int editType, String more) {
        return "{user_id:1,is_pichabook:" + kind + ",mappingId:" + mappingId + ",quantity:" + quantity
                + ",is_photo_edit:" + (editType > 0 ? 1 : 0) + ",edit_type:" + editType + more + "}";
    }

    /** ShippingActivity for the stored order and the logged-in user, address filled and terms accepted. */
    private static ShippingActivity shipping(boolean isLink, boolean inside) {
        ShippingActivity s = start(ShippingActivity.class, new Intent().putExtra("isLink", isLink)
                .putExtra("photos", new String[]{"/p/a.jpg", "/p/b.jpg"}));
        text(s, R.id.meAddress, "Moi Avenue");
        ((CheckBox) s.findViewById(R.id.terms)).setChecked(true);
        // Radio child 0 means delivery inside and child 1 outside, as price() confirms through
        // is_inside_niarobi.
        click(s, R.id.radioGroup, inside ? 0 : 1);
        return s;
    }

    /**
     * isLink true skips the upload, so a valid order goes straight to ChoosePaymentTypeActivity
     * and the stored amount can be returned.
     */
    private static int price(String order, boolean inside) throws Exception {
        Utilities.setJsonString(order);
        ShippingActivity s = shipping(true, inside);
        s.findViewById(R.id.tvCreate).performClick();
        opened(s, "ChoosePaymentTypeActivity");
        assertEquals(inside ? 1 : 0, order().getInt("is_inside_niarobi"));
        return order().getInt("amount");
    }
}
