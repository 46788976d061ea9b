/*
 * Tests the buyer's sign-in flows under Robolectric: mobile number with OTP, email with PIN, the
 * failure texts for bad input, refused numbers, wrong codes and an unreachable server, and the
 * bundled terms page. Activities are built with Robolectric.buildActivity and driven through the
 * small view helpers below. The code needed at each step is read back from BackendServer.lastOtp
 * or lastEmailPin. Each screen's ViewSwitcher shows the entry page at child 0 and the code page at
 * child 1, so tests idle until shownPage reports 1 before typing a code. Success is judged by the
 * result code and by the session BuyerPrefs holds afterwards.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.RegisterWithEmailActivity;
import com.belrinia.buyer.activities.RegisterWithMobileActivity;
import com.belrinia.buyer.activities.TermsAndConditionsActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;
import com.privaza.common.widgets.vTextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Application context, captured again before each test and used for intents and BuyerPrefs
     * checks.
     */
    Context context;

    @Before
    public void setUp() {
        TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Types into the EditText inside the custom input layout. Errors are read back from the layout
     * itself by error().
     */
    static void type(Activity activity, int inputId, String text) {
        ((vTextInputLayout) activity.findViewById(inputId)).getEditText().setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * 0 means the number or address entry page is shown, 1 means the code entry page, as these
     * tests use it.
     */
    static int shownPage(Activity activity) {
        return ((ViewSwitcher) activity.findViewById(R.id.viewSwitcher)).getDisplayedChild();
    }

    /** The sidebar row with that title (its transparent itemSelector button takes the tap). */
    static View sidebarRow(Activity activity, String title) {
        // Matches the title exactly and returns null when no row has it, so a caller that
        // dereferences the result fails with a NullPointerException rather than an assertion.
        android.view.ViewGroup rows = activity.findViewById(R.id.itemsHolder);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** J6: sidebar Login/Register -> number -> OTP from the backend -> session stored, caller goes on. */
    @Test
    public void signInWithMobileAndOtpFromTheSidebar() {
        // Built with no session, so the sidebar still offers the Login/Register row.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View loginRow = sidebarRow(home, "Login/Register");
        assertEquals(View.VISIBLE, loginRow.getVisibility());
        loginRow.findViewById(R.id.itemSelector).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The mobile screen is started for a result with request code 190; the same intent is used
        // later to deliver the result back to the home screen.
        assertEquals(190, started.requestCode);

        RegisterWithMobileActivity mobile = Robolectric.buildActivity(RegisterWithMobileActivity.class, started.intent).setup().get();
        // Register stays disabled until the terms checkbox is ticked.
        assertFalse(mobile.findViewById(R.id.register).isEnabled());
        click(mobile, R.id.acceptTnC);
        assertTrue(mobile.findViewById(R.id.register).isEnabled());
        type(mobile, R.id.phone, "9000012345");
        click(mobile, R.id.register);
        // Sending the OTP is asynchronous; the page switches to code entry only after the backend
        // answers.
        assertTrue(TestSupport.idleUntil(() -> shownPage(mobile) == 1));

        // The code is read from the backend stub for that number, so the test never depends on a
        // fixed value.
        type(mobile, R.id.otp, BackendServer.lastOtp("9000012345"));
        click(mobile, R.id.verify);
        assertTrue(TestSupport.idleUntil(mobile::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());

        BuyerPrefs prefs = new BuyerPrefs(context);
        assertTrue(prefs.isSessionActive());
        assertEquals("9000012345", prefs.getMobile());
        assertEquals("9000012345", prefs.getBuyerDetails().getMobile());
        assertTrue(prefs.getBuyerId().length() > 0);
        assertTrue(prefs.getAccessToken().length() > 0);
        // Every captured log line is scanned so that the new access token never appears in the
        // device log.
        for (org.robolectric.shadows.ShadowLog.LogItem line : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertFalse("the session token is in the device log: " + line.msg, String.valueOf(line.msg).contains(prefs.getAccessToken()));
        }

        // Delivering the mobile screen's result makes the home screen confirm the login and hide
        // the Login/Register row.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(mobile).getResultIntent());
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(home).contains("Logged in successfully.")));
        assertEquals(View.GONE, sidebarRow(home, "Login/Register").getVisibility());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int inputId) {
        // An absent error becomes an empty string, so assertEquals compares plain text instead of
        // failing on null.
        CharSequence error = ((vTextInputLayout) activity.findViewById(inputId)).getError();
        return error == null ? "" : error.toString();
    }

    /**
     * Each call builds an independent, fully set-up mobile screen; serverDownAndOffline relies on
     * this to keep two of them on different pages.
     */
    static RegisterWithMobileActivity mobileScreen() {
        return Robolectric.buildActivity(RegisterWithMobileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterWithMobileActivity.class)).setup().get();
    }

    /** J6 checks: a short number, one the backend refuses, an empty and a wrong OTP, then resend. */
    @Test
    public void mobileSignInMistakesAndResend() {
        RegisterWithMobileActivity mobile = mobileScreen();
        click(mobile, R.id.acceptTnC);
        // A too-short number and a plus sign with one digit both fail the local check. The error
        // is set synchronously, and Register stays enabled for another try.
        for (String mistake : new String[] {"12345", "+9"}) {
            type(mobile, R.id.phone, mistake);
            click(mobile, R.id.register);
            assertEquals("*Enter a valid phone number (10 digits)", error(mobile, R.id.phone));
            assertTrue(mobile.findViewById(R.id.register).isEnabled());
        }

        type(mobile, R.id.phone, "1234567890");
        click(mobile, R.id.register);
        // A well-formed number that the backend refuses keeps the entry page; the test waits for
        // the reply by idling until Register is re-enabled.
        assertTrue(TestSupport.idleUntil(() -> mobile.findViewById(R.id.register).isEnabled()));
        assertEquals("Something went wrong while sending otp , try again!", text(mobile, R.id.validationStatus));
        assertEquals(0, shownPage(mobile));

        type(mobile, R.id.phone, "9876543210");
        click(mobile, R.id.register);
        assertTrue(TestSupport.idleUntil(() -> shownPage(mobile) == 1));
        click(mobile, R.id.verify);
        // Verify with an empty code sets the inline error synchronously.
        assertEquals("*Enter OTP sent to you", error(mobile, R.id.otp));

        String otp = BackendServer.lastOtp("9876543210");
        // Chooses a code that is sure to differ from the real one: 1111 when the real code is
        // 0000, otherwise 0000.
        type(mobile, R.id.otp, otp.equals("0000") ? "1111" : "0000");
        click(mobile, R.id.verify);
        assertTrue(TestSupport.idleUntil(() -> mobile.findViewById(R.id.verify).isEnabled()));
        assertEquals("Verification failure, check OTP & try again.", text(mobile, R.id.verficationStatus));

        // Resend shows a dialog while the new code is requested. Once it closes, lastOtp returns
        // the resent code, and verifying with it succeeds.
        click(mobile, R.id.not_received_otp);
        assertTrue(TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        type(mobile, R.id.otp, BackendServer.lastOtp("9876543210"));
        click(mobile, R.id.verify);
        assertTrue(TestSupport.idleUntil(mobile::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());
        // On success the buyer's name from the backend record is stored.
        assertEquals("Asha", new BuyerPrefs(context).getName());
    }

    /** J7: from the OTP page to e-mail, PIN from the backend, the mobile screen passes RESULT_OK on. */
    @Test
    public void signInWithEmailPinFromTheMobileScreen() {
        RegisterWithMobileActivity mobile = mobileScreen();
        click(mobile, R.id.acceptTnC);
        type(mobile, R.id.phone, "9876543210");
        click(mobile, R.id.register);
        assertTrue(TestSupport.idleUntil(() -> shownPage(mobile) == 1));
        // On the OTP page, the email option starts the email screen for a result.
        click(mobile, R.id.send_otp_to_email);
        ShadowActivity.IntentForResult started = shadowOf(mobile).getNextStartedActivityForResult();

        RegisterWithEmailActivity email = Robolectric.buildActivity(RegisterWithEmailActivity.class, started.intent).setup().get();
        assertFalse(email.findViewById(R.id.register).isEnabled());
        click(email, R.id.acceptTnC);
        type(email, R.id.email, "asha.rao@example.in");
        click(email, R.id.register);
        assertTrue(TestSupport.idleUntil(() -> shownPage(email) == 1));
        type(email, R.id.otp, BackendServer.lastEmailPin("asha.rao@example.in"));
        click(email, R.id.verify);
        assertTrue(TestSupport.idleUntil(email::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());

        BuyerPrefs prefs = new BuyerPrefs(context);
        assertTrue(prefs.isSessionActive());
        assertEquals("9876543210", prefs.getMobile());
        assertEquals("asha.rao@example.in", prefs.getEmail());
        assertTrue(prefs.getBuyerId().length() > 0 && prefs.getAccessToken().length() > 0);

        // When the email screen's RESULT_OK reaches the mobile screen, it finishes with RESULT_OK
        // as well, passing the sign-in on to its own caller.
        shadowOf(mobile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(email).getResultIntent());
        assertTrue(mobile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());
    }

    /** J7 checks: an invalid address, an empty and a wrong PIN, resend, an address no buyer has. */
    @Test
    public void emailSignInMistakesAndResend() {
        RegisterWithEmailActivity email = Robolectric.buildActivity(RegisterWithEmailActivity.class,
                new Intent(context, RegisterWithEmailActivity.class)).setup().get();
        click(email, R.id.acceptTnC);
        type(email, R.id.email, "nobody@");
        click(email, R.id.register);
        // An address with no domain fails locally and the entry page stays shown.
        assertEquals("*Enter a valid email address", error(email, R.id.email));
        assertEquals(0, shownPage(email));

        type(email, R.id.email, "nobody@example.in");
        click(email, R.id.register);
        assertTrue(TestSupport.idleUntil(() -> shownPage(email) == 1));
        click(email, R.id.verify);
        assertEquals("*Enter OTP sent to you", error(email, R.id.otp));

        click(email, R.id.not_received_otp);
        assertTrue(TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The PIN is read after the resend, so a known-wrong PIN can be tried first and the
        // correct one typed next.
        String pin = BackendServer.lastEmailPin("nobody@example.in");
        type(email, R.id.otp, pin.equals("0000") ? "1111" : "0000");
        click(email, R.id.verify);
        assertTrue(TestSupport.idleUntil(() -> text(email, R.id.verficationStatus).length() > 0));
        assertEquals("The PIN you entered is wrong. Please try again!", text(email, R.id.verficationStatus));

        type(email, R.id.otp, pin);
        click(email, R.id.verify);
        // The correct PIN for an address that no buyer has yields the not-found message and leaves
        // no session.
        assertTrue(TestSupport.idleUntil(() -> text(email, R.id.verficationStatus).startsWith("We could not find")));
        assertFalse(new BuyerPrefs(context).isSessionActive());
    }

    /** J6, J7: no reply from the server; the texts split on whether the device has a network. */
    @Test
    public void serverDownAndOffline() {
        // Three screens are brought to the step just before a backend call: a number screen with a
        // number typed, a second mobile screen on its OTP page with the code typed, and an email
        // screen on its PIN page with the PIN typed.
        RegisterWithMobileActivity number = mobileScreen();
        click(number, R.id.acceptTnC);
        type(number, R.id.phone, "9876543210");
        RegisterWithMobileActivity otp = mobileScreen();
        click(otp, R.id.acceptTnC);
        type(otp, R.id.phone, "9876543210");
        click(otp, R.id.register);
        assertTrue(TestSupport.idleUntil(() -> shownPage(otp) == 1));
        type(otp, R.id.otp, BackendServer.lastOtp("9876543210"));
        RegisterWithEmailActivity email = Robolectric.buildActivity(RegisterWithEmailActivity.class,
                new Intent(context, RegisterWithEmailActivity.class)).setup().get();
        click(email, R.id.acceptTnC);
        type(email, R.id.email, "asha.rao@example.in");
        click(email, R.id.register);
        assertTrue(TestSupport.idleUntil(() -> shownPage(email) == 1));
        type(email, R.id.otp, BackendServer.lastEmailPin("asha.rao@example.in"));

        BackendServer.setOffline(true);
        try {
            // The loop runs twice with the backend offline. The first pass still has a network
            // reported and expects the server-unreachable texts. setActiveNetworkInfo(null) at the
            // end of that pass switches the second pass to the no-internet texts.
            for (String expected : new String[] {"Not able to connect to Server. \nPlease try again after a while", "No Internet connection!"}) {
                click(number, R.id.register);
                assertTrue(TestSupport.idleUntil(() -> number.findViewById(R.id.register).isEnabled()));
                assertEquals(expected, text(number, R.id.validationStatus));
                click(otp, R.id.verify);
                assertTrue(TestSupport.idleUntil(() -> otp.findViewById(R.id.verify).isEnabled()));
                // The OTP screen replaces the server phrase with Verification failure and keeps
                // the rest of the text, line break included. On the second pass the phrase is
                // absent, so replace leaves the no-internet text unchanged.
                assertEquals(expected.replace("Not able to connect to Server", "Verification failure"), text(otp, R.id.verficationStatus));
                click(email, R.id.verify);
                assertTrue(TestSupport.idleUntil(() -> email.findViewById(R.id.verify).isEnabled()));
                assertEquals(expected, text(email, R.id.verficationStatus));
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
        } finally {
            BackendServer.setOffline(false);
        }
        // None of the failed calls may leave a session behind.
        assertFalse(new BuyerPrefs(context).isSessionActive());
    }

    /** J8: the terms link on the sign-up screen opens the bundled page; the content shows at 100%. */
    @Test
    public void readTheSignUpTerms() {
        RegisterWithMobileActivity mobile = mobileScreen();
        click(mobile, R.id.showTnC);
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class,
                shadowOf(mobile).getNextStartedActivity()).setup().get();
        WebView page = terms.findViewById(R.id.webview_terms_and_conditions);
        // The terms link starts a plain activity whose WebView loads the page bundled in the app's
        // assets.
        assertEquals("file:///android_asset/html/BelriniaTermsAndConditions.html", shadowOf(page).getLastLoadedUrl());
        ViewSwitcher switcher = terms.findViewById(R.id.view_switcher);
        assertTrue(TestSupport.screenText(terms).contains("Loading Belrinia Terms & Conditions, wait.."));
        // The switcher keeps the loading text at child 0 while progress is below 100, shown here
        // with 60, and switches to the page at child 1 only at 100.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        assertEquals(0, switcher.getDisplayedChild());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(1, switcher.getDisplayedChild());
    }
}
