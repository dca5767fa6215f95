/*
 * Robolectric tests that drive the launch, tutorial, account, dashboard, edit-details and contact
 * screens through their views. Each test starts an activity, fills fields by id, clicks, and then
 * checks the next started activity, toasts, field errors, dialogs or stored preferences. Tests
 * that use the server create a fresh e-mail each time, so sign-ups never collide with earlier
 * runs. They use waitFor to poll until an asynchronous reply has landed. These tests, and the one
 * that polls a POP3 mailbox, need the HTTP and mail servers named in Constants to be running.
 */
package com.fenmetec;

import static com.fenmetec.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenmetec.activities.*;
import com.fenmetec.model.OrderModel;
import com.fenmetec.utilities.Utilities;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, tutorial, account screens, dashboard, edit details, contact form. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Ids in the order the fill calls pass values: first name, last name, mobile, email, password,
     * confirmation.
     */
    private static final int[] SIGNUP = {R.id.mefNm, R.id.melNm, R.id.meMobNo, R.id.meEmail, R.id.mePwd, R.id.mePwdCnfrm};
    /**
     * Contact form order: first name, last name, email, message.
     */
    private static final int[] CONTACT = {R.id.mefNm, R.id.melNm, R.id.meEmail, R.id.meMsg};

    /**
     * Matches values to ids by index. Fewer values than ids throws ArrayIndexOutOfBoundsException,
     * and extra values are ignored.
     */
    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++)
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
    }

    /**
     * Returns null when the field has no error, which the tests use to show that a field passed
     * its check.
     */
    private static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    /**
     * The first-run flag isFirstTime lives in this file, apart from the user_prefs file that
     * Utilities uses.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs_file", 0);
    }

    @Test
    public void launchRoutesByFirstRunAndLogin() {
        // A fresh app has no isFirstTime, so the first launch goes to the tutorial.
        assertEquals(".activities.TutorialActivity", nextName(start(SelectorActivity.class)));
        // commit() writes synchronously, so the next start sees the flag.
        prefs().edit().putBoolean("isFirstTime", false).commit();
        assertEquals(".activities.LoginActivity", nextName(start(SelectorActivity.class)));
        Utilities.setLoggedIn(true);
        // Once the logged-in flag is set, launch skips login and goes straight to the dashboard.
        assertEquals(".activities.DashBoardActivity", nextName(start(SelectorActivity.class)));
    }

    @Test
    public void tutorialPagesDotsAndDone() {
        TutorialActivity t = start(TutorialActivity.class);
        ViewPager pager = (ViewPager) t.findViewById(R.id.tutorial_pager);
        // Five pages, one for each tutorial fragment.
        assertEquals(5, pager.getAdapter().getCount());
        int[] dots = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five};
        // Goes to the last page and then back to page 1. This checks that the dots follow the
        // current page and that the label changes back from Done to Skip.
        for (int page : new int[] {4, 1}) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 5; i++)
                assertEquals(i == page ? R.drawable.round_white : R.drawable.black_round,
                        shadowOf(t.findViewById(dots[i]).getBackground()).getCreatedFromResId());
            assertEquals(page == 4 ? "Done" : "Skip", text(t, R.id.tvSkipTuts));
        }
        // Skip writes isFirstTime as false and opens login, so the next launch goes past the
        // tutorial.
        t.findViewById(R.id.tvSkipTuts).performClick();
        assertEquals(".activities.LoginActivity", nextName(t));
        assertFalse(prefs().getBoolean("isFirstTime", true));
    }

    @Test
    public void logInStoresUserAndOpensDashboard() throws Exception {
        String email = newEmail();
        // Creates the account through the API, so this test covers only the login screen.
        int id = api("signup", "first_name", "Ann", "last_name", "Wanjiru", "password", "secret", "email", email).getInt("user_id");
        LoginActivity a = start(LoginActivity.class);
        // A wrong password first: a toast appears, the screen stays open and no login is stored.
        fill(a, new int[] {R.id.meEmail, R.id.mePwd}, email, "wrong");
        a.findViewById(R.id.tvLogin).performClick();
        waitFor(() -> "Invalid email or password!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(Utilities.isLoggedIn());
        // Only the password is refilled; the email field keeps its value.
        fill(a, new int[] {R.id.mePwd}, "secret");
        a.findViewById(R.id.tvLogin).performClick();
        waitFor(a::isFinishing);
        assertEquals(".activities.DashBoardActivity", nextName(a));
        assertEquals(id, Utilities.getUserId());
        assertTrue(Utilities.isLoggedIn());
        // No mobile_no was given at sign-up, so the stored info has three entries, not four.
        assertEquals(Arrays.asList("Ann", "Wanjiru", email), Utilities.getUserInfo("info"));
    }

    @Test
    public void signUpCreatesAccountOnceOnly() throws Exception {
        String email = newEmail();
        SignUpActivity s = start(SignUpActivity.class);
        fill(s, SIGNUP, "Ann", "Wanjiru", "712345678", email, "pw1234", "pw1234");
        s.findViewById(R.id.tvCreate).performClick();
        waitFor(s::isFinishing);
        assertEquals(".activities.LoginActivity", nextName(s));
        // A direct login with the new password returns the first name typed on the form.
        assertEquals("Ann", api("login", "email", email, "password", "pw1234").getString("first_name"));
        SignUpActivity again = start(SignUpActivity.class);
        // Same email with different details: the server refuses it, a toast shows and the screen
        // stays open.
        fill(again, SIGNUP, "Bob", "Otieno", "700000000", email, "other1", "other1");
        again.findViewById(R.id.tvCreate).performClick();
        waitFor(() -> "User is already registered!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        String email = newEmail();
        api("signup", "first_name", "Ann", "last_name", "W", "mobile_no", "7", "password", "old", "email", email);
        ForgotPwdActivity f = start(ForgotPwdActivity.class);
        fill(f, new int[] {R.id.etUsername}, email);
        f.findViewById(R.id.bGetCodeOnSMS).performClick();
        // ll2 appears only after the code request has been answered, so the test waits for it.
        waitFor(() -> f.findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
        // The code is read from the private securityCode field because it is sent by SMS. Renaming
        // that field breaks this test.
        Field code = ForgotPwdActivity.class.getDeclaredField("securityCode");
        code.setAccessible(true);
        fill(f, new int[] {R.id.etSecurityCode}, (String) code.get(f));
        f.findViewById(R.id.bVerify).performClick();
        // Checked right after the click without waiting, so verification happens without a network
        // reply.
        assertEquals(View.VISIBLE, f.findViewById(R.id.ll3).getVisibility());
        // Passwords that differ by one character set an error on the confirmation field, and the
        // screen stays open.
        fill(f, new int[] {R.id.etNewPassword, R.id.etConfirmNewPassword}, "new123", "new124");
        f.findViewById(R.id.bChangePwd).performClick();
        assertEquals("Password and confirm password should be same!", error(f, R.id.etConfirmNewPassword));
        assertFalse(f.isFinishing());
        fill(f, new int[] {R.id.etConfirmNewPassword}, "new123");
        f.findViewById(R.id.bChangePwd).performClick();
        waitFor(f::isFinishing);
        assertEquals(".activities.LoginActivity", nextName(f));
        // A success value of 1 shows that the server saved the new password.
        assertEquals(1, api("login", "email", email, "password", "new123").getInt("success"));
    }

    @Test
    public void dashboardEntriesMenuBadgeAndBack() {
        DashBoardActivity d = start(DashBoardActivity.class);
        // Runs pending main-looper tasks so the toolbar menu is built before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) d.findViewById(R.id.toolbar)).getMenu();
        // With no pending orders, the badge item is hidden.
        assertFalse(menu.findItem(R.id.pending_badge).isVisible());
        int[] ids = {R.id.loosePhotos, R.id.pichabook, R.id.photomounts, R.id.history, R.id.settings, R.id.contactUs};
        String[] screens = {"SelectOptions", "SelectOptionsPichabook", "SelectOptionsMounts", "OrderHistory",
                "EditDetails", "ContactDetails"};
        // The first three entries are views on the screen and the rest are menu items. Each index
        // in ids maps to the same index in screens.
        for (int i = 0; i < ids.length; i++) {
            if (i < 3)
                d.findViewById(ids[i]).performClick();
            else
                menu.performIdentifierAction(ids[i], 0);
            assertEquals(".activities." + screens[i] + "Activity", nextName(d));
        }
        // Rate us opens the store listing for this package with ACTION_VIEW.
        menu.performIdentifierAction(R.id.rateUs, 0);
        Intent rate = next(d);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.fenmetec", rate.getDataString());
        // Back opens a dialog with the rating message instead of leaving at once.
        d.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(d.getString(R.string.rate_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Gson fills order_id, amount and quantity from the JSON, and the rest keep their
        // defaults.
        Utilities.savePendingOrder(new Gson().fromJson("{\"order_id\":7,\"amount\":500,\"quantity\":10}", OrderModel.class));
        // A new dashboard is started because the badge is read when the screen is built; one saved
        // order shows as "1".
        DashBoardActivity withPending = start(DashBoardActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem badge = ((Toolbar) withPending.findViewById(R.id.toolbar)).getMenu().findItem(R.id.pending_badge);
        assertTrue(badge.isVisible());
        assertEquals("1", ((TextView) badge.getActionView()
                .findViewById(com.mikepenz.actionitembadge.library.R.id.menu_badge)).getText().toString());
    }

    @Test
    public void editDetailsUpdatesServerAndStoredInfo() throws Exception {
        // loggedInUser returns the e-mail of a logged-in account whose stored first name is Ann.
        String email = loggedInUser();
        EditDetailsActivity e = start(EditDetailsActivity.class);
        assertEquals("Ann", text(e, R.id.mefNm));
        assertEquals(email, text(e, R.id.meEmail));
        // Changes the first name and the password together.
        fill(e, new int[] {R.id.mefNm, R.id.mePwd, R.id.mePwdCnfrm}, "Beth", "fresh1", "fresh1");
        e.findViewById(R.id.tvCreate).performClick();
        waitFor(() -> "Your details are updated!!".equals(ShadowToast.getTextOfLatestToast()));
        // Entry 0 of the stored info is the first name, and the local copy now holds the new one.
        assertEquals("Beth", Utilities.getUserInfo("info").get(0));
        // The server accepts the new password and returns the new name.
        JSONObject login = api("login", "email", email, "password", "fresh1");
        assertEquals(1, login.getInt("success"));
        assertEquals("Beth", login.getString("first_name"));
    }

    @Test
    public void contactFormIsMailed() throws Exception {
        // nanoTime makes the body unique, so the poll cannot match an older mail in the inbox.
        String body = "Prints are late " + System.nanoTime();
        ContactDetailsActivity c = start(ContactDetailsActivity.class);
        fill(c, CONTACT, "Ann", "Wanjiru", "ann.w@mail.example.co.ke", body);
        c.findViewById(R.id.tvSend).performClick();
        // The toast is checked straight after the click, because sending runs on its own thread
        // and returns at once.
        assertEquals(c.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        String replyTo = null;
        // Tries up to 50 times with 200 ms between tries, about 10 seconds in all.
        for (int i = 0; i < 50 && replyTo == null; i++) {
            Thread.sleep(200);
            // Each try opens a new POP3 connection, reads INBOX read-only and closes without
            // expunging, so nothing is deleted.
            Store store = Session.getInstance(new Properties()).getStore("pop3");
            store.connect("127.0.0.1", 3110, "contact@localhost", "any");
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            for (Message m : inbox.getMessages())
                if (String.valueOf(m.getContent()).contains(body))
                    replyTo = ((InternetAddress) m.getReplyTo()[0]).getAddress();
            inbox.close(false);
            store.close();
        }
        // Reply-To carries the address typed into the form.
        assertEquals("ann.w@mail.example.co.ke", replyTo);
    }

    @Test
    public void signUpFieldChecksSendNothing() {
        SignUpActivity s = start(SignUpActivity.class);
        // An empty first name gets the required-field error.
        fill(s, SIGNUP, "", "Wanjiru", "712345678", newEmail(), "pw1234", "pw1234");
        s.findViewById(R.id.tvCreate).performClick();
        assertEquals(s.getString(R.string.error_field_required), error(s, R.id.mefNm));
        // Once the first name is filled, its error clears. An email with no dot after the @ is
        // then rejected.
        fill(s, SIGNUP, "Ann", "Wanjiru", "712345678", "ann@example", "pw1234", "pw1234");
        s.findViewById(R.id.tvCreate).performClick();
        assertNull(error(s, R.id.mefNm));
        assertEquals(s.getString(R.string.error_invalid_email), error(s, R.id.meEmail));
        // A password and confirmation that differ set the mismatch error on the confirmation
        // field.
        fill(s, SIGNUP, "Ann", "Wanjiru", "712345678", newEmail(), "pw1234", "pw9999");
        s.findViewById(R.id.tvCreate).performClick();
        assertEquals("Password and confirm password should be same!", error(s, R.id.mePwdCnfrm));
        // None of the three attempts opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactFieldChecksSendNothing() {
        ContactDetailsActivity c = start(ContactDetailsActivity.class);
        // A message of only a space counts as empty.
        fill(c, CONTACT, "Ann", "Wanjiru", "ann@example.com", " ");
        c.findViewById(R.id.tvSend).performClick();
        assertEquals(c.getString(R.string.error_field_required), error(c, R.id.meMsg));
        fill(c, CONTACT, "Ann", "Wanjiru", "ann@example", "Hello");
        c.findViewById(R.id.tvSend).performClick();
        assertEquals(c.getString(R.string.error_invalid_email), error(c, R.id.meEmail));
        // No toast at all, so the sent message never appeared for either attempt.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
