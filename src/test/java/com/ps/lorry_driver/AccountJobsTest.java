/*
 * Robolectric tests of the account screens: log in, sign-up with its personal and company pages,
 * OTP verification and resend, changing the number, forgot password and terms. Each test builds an
 * activity, fills EditTexts with type, presses views with click, then polls through waitFor with
 * toast or started until the backend's answer has shown a message or opened the next screen.
 * Screens hand data to each other through static fields (LoginActivity.vUserEmail, SignUp.phone,
 * SignUp.country_code, SignUp.vpPager, VerifyMobileNoActivity.vPhone_No), so tests set or read
 * these directly instead of passing intents. What the backend stored is checked with server.driver
 * and server.otpFor.
 */
package com.ps.lorry_driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ps.BackendTestCase;
import com.ps.Utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-8: log in, sign up (personal and company), OTP, mobile number for an OTP, forgot password, terms. */
public class AccountJobsTest extends BackendTestCase {

    /**
     * VERIFIED logs in and reaches home; UNVERIFIED has an account but is sent to the mobile
     * number screen instead.
     */
    private static final String VERIFIED = "1012345678", UNVERIFIED = "1098765432";

    @Before
    public void grantLocation() {
        // Runs before each test, so every screen a test builds finds fine location already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void logInRemembersTheFieldsAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_email, VERIFIED);
        type(login, R.id.input_password, "secret1");
        // Remember me is ticked before submitting, so a second login screen built afterwards
        // starts with both fields filled and the box checked.
        login.findViewById(R.id.chkRememberme).performClick();
        click(login, R.id.submit_button);
        started(HomeScreen.class);
        SessionManager session = new SessionManager(login);
        assertTrue(session.isLogin());
        assertEquals("1", session.getUserDetail().getDriver_id());
        assertEquals("11", session.getUserDetail().getVehicle_id());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.chkRememberme)).isChecked());
        assertEquals(VERIFIED, text(again, R.id.input_email));
        assertEquals("secret1", text(again, R.id.input_password));
    }

    @Test
    public void loginAnswersWrongPasswordAndUnverifiedDriver() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are rejected at once, without a request: the toast is read immediately,
        // with no wait.
        click(login, R.id.submit_button);
        assertEquals(login.getString(R.string.enter_phone_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.input_email, VERIFIED);
        type(login, R.id.input_password, "wrong");
        click(login, R.id.submit_button);
        // A wrong password comes back from the server as a failure toast and leaves the session
        // logged out.
        toast("رقم الهاتف أو كلمة المرور غير صحيحة");
        assertFalse(new SessionManager(login).isLogin());

        type(login, R.id.input_email, UNVERIFIED);
        type(login, R.id.input_password, "secret2");
        click(login, R.id.submit_button);
        // An unverified driver with the right password is sent to EnterMobileNoActivity and still
        // not logged in.
        started(EnterMobileNoActivity.class);
        assertFalse(new SessionManager(login).isLogin());
    }

    @Test
    public void enterMobileNumberSendsAnOtpAndOpensVerification() throws Exception {
        // The screen fills its field from this static field, which it reads when created.
        LoginActivity.vUserEmail = UNVERIFIED;   // as the login screen leaves it for an unverified driver
        EnterMobileNoActivity enter = Robolectric.buildActivity(EnterMobileNoActivity.class).setup().get();
        assertEquals(UNVERIFIED, text(enter, R.id.verification_mobile_no));
        // A 9-digit number is rejected locally; "0" plus the 10-digit number is accepted, and the
        // leading 0 is dropped before it is stored in SignUp.phone.
        type(enter, R.id.verification_mobile_no, "012345678");
        click(enter, R.id.verification_mobile_no_action);
        assertEquals(enter.getString(R.string.invalid_phone_num), ShadowToast.getTextOfLatestToast());
        type(enter, R.id.verification_mobile_no, "0" + UNVERIFIED);
        pickCountry(enter, "Jordan");
        click(enter, R.id.verification_mobile_no_action);
        Intent next = started(VerifyMobileNoActivity.class);
        assertTrue(enter.isFinishing());
        assertEquals(UNVERIFIED, SignUp.phone);
        // Picking Jordan sets the code 962, which the verification screen shows as "+962 " with a
        // trailing space.
        assertEquals("962", SignUp.country_code);
        assertEquals("+962 ", text(Robolectric.buildActivity(VerifyMobileNoActivity.class, next).setup().get(), R.id.country_code));
    }

    @Test
    public void verifyOtpWithWrongCodeResendChangeNumberThenLogIn() throws Exception {
        SignUp.phone = UNVERIFIED;
        SignUp.country_code = "20";
        ActivityController<VerifyMobileNoActivity> screen = Robolectric.buildActivity(VerifyMobileNoActivity.class).setup();
        VerifyMobileNoActivity verify = screen.get();
        assertEquals(UNVERIFIED, text(verify, R.id.mobile_no));
        type(verify, R.id.verification_code, "0000");
        click(verify, R.id.verify_action);
        // A wrong code opens WrongVerifyCodeActivity and clears the code field for another try.
        Intent wrong = started(WrongVerifyCodeActivity.class);
        assertEquals("", text(verify, R.id.verification_code));
        WrongVerifyCodeActivity wrongScreen = Robolectric.buildActivity(WrongVerifyCodeActivity.class, wrong).setup().get();
        assertEquals("Mobile +20 " + UNVERIFIED, text(wrongScreen, R.id.mobile_no));

        View resend = verify.findViewById(R.id.re_send_action);
        assertFalse(resend.isEnabled());
        // Resend is disabled when the screen starts and becomes enabled after 31 seconds of
        // main-looper time; pressing it shows an alert whose message ends with the full number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        resend.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("+20 " + UNVERIFIED); }
        });

        click(verify, R.id.change_mobile_action);
        Activity change = Robolectric.buildActivity(ChangeMobileNoActivity.class, started(ChangeMobileNoActivity.class)).setup().get();
        assertEquals(UNVERIFIED, text(change, R.id.change_mobile_no));
        type(change, R.id.change_mobile_no, "01077788899");
        click(change, R.id.change_mobile_action);
        toast(change.getString(R.string.mobile_no_changed));
        assertTrue(change.isFinishing());
        // The new 11-digit number is stored without its leading 0 in the static vPhone_No.
        assertEquals("1077788899", VerifyMobileNoActivity.vPhone_No);
        // Pausing and resuming makes the verification screen show the changed number again, which
        // it does only after resuming.
        screen.pause().resume();
        assertEquals("1077788899", text(verify, R.id.mobile_no));

        // The correct code for the changed number opens LoginActivity with the DEFULT_LOGIN extra;
        // building that screen logs in by itself, opens home and marks the driver verified on the
        // server.
        type(verify, R.id.verification_code, server.otpFor("1077788899"));
        click(verify, R.id.verify_action);
        Intent auto = started(LoginActivity.class);
        assertEquals("DEFULT_LOGIN", auto.getStringExtra("DEFULT_LOGIN"));
        Robolectric.buildActivity(LoginActivity.class, auto).setup();
        started(HomeScreen.class);
        assertEquals("1", server.driver("1077788899").get("is_verified").getAsString());
        assertTrue(new SessionManager(verify).isLogin());
    }

    @Test
    public void signUpPersonalPageRegistersAndOpensVerification() throws Exception {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        fillPageOne(signUp, "secret9", "secret9");
        pickCountry(signUp, "Saudi Arabia");
        // check_status opens the terms screen and checkb ticks the box; btNext then registers the
        // driver and opens verification.
        click(signUp, R.id.check_status);
        started(TermsAndConditionsActivity.class);
        click(signUp, R.id.checkb);
        click(signUp, R.id.btNext);
        started(VerifyMobileNoActivity.class);
        assertTrue(signUp.isFinishing());
        // The server keeps the number without its leading 0, the country code with a "+" and
        // is_company "0", and holds an OTP for the number.
        JsonObject driver = server.driver("1122334455");
        assertEquals("Nour", driver.get("first_name").getAsString());
        assertEquals("+966", driver.get("country_code").getAsString());
        assertEquals("0", driver.get("is_company").getAsString());
        assertTrue(server.otpFor("1122334455") != null);
    }

    @Test
    public void signUpValidationMessages() throws Exception {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        // Each expect presses btNext and reads the latest toast, so every step leaves exactly one
        // field wrong and checks the rule for it.
        click(signUp, R.id.btNext);
        assertEquals(signUp.getString(R.string.first_name_requ), ShadowToast.getTextOfLatestToast());
        fillPageOne(signUp, "secret9", "secret9");
        type(signUp, R.id.edtEmail, "nour@example");
        expect(signUp, R.string.invalid_email);
        type(signUp, R.id.edtEmail, "nour@example.com");
        // A three-character password and a letters-only one both fail password_validation.
        for (String weak : new String[]{"ab1", "abcdefg"}) {
            type(signUp, R.id.edtPassword, weak);
            type(signUp, R.id.edtConfirmPassword, weak);
            expect(signUp, R.string.password_validation);
        }
        type(signUp, R.id.edtPassword, "secret9");
        type(signUp, R.id.edtConfirmPassword, "secret8");
        expect(signUp, R.string.confirm_password_not_match);
        type(signUp, R.id.edtConfirmPassword, "secret9");
        // An 11-digit number is valid; a 10-digit one starting with 0 is rejected.
        type(signUp, R.id.edtPhone, "0123456789");
        expect(signUp, R.string.invalid_phone_num);
        type(signUp, R.id.edtPhone, "01122334455");
        expect(signUp, R.string.please_check_terms_conditions);
        click(signUp, R.id.checkb);
        // Clicking the box twice leaves it unticked, so the terms message comes back.
        click(signUp, R.id.checkb);
        expect(signUp, R.string.please_check_terms_conditions);
    }

    @Test
    public void signUpWithCompanyDetails() throws Exception {
        final SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        fillPageOne(signUp, "secret9", "secret9");
        click(signUp, R.id.checkb);
        click(signUp, R.id.company_info_status);
        // The company button moves the pager to page 1 instead of registering.
        assertEquals(1, SignUp.vpPager.getCurrentItem());
        final Spinner industry = (Spinner) signUp.findViewById(R.id.spin_industry_name);
        final Spinner city = (Spinner) signUp.findViewById(R.id.spinCity);
        // Both spinners load from the server; industry has 4 entries, and the city list is ready
        // once Cairo sits at position 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return industry.getCount() == 4 && "Cairo".equals(city.getItemAtPosition(1).toString()); }
        });
        assertEquals("Food And Beverages", industry.getItemAtPosition(1).toString());
        click(signUp, R.id.btnDone);
        assertEquals(signUp.getString(R.string.select_industry), ShadowToast.getTextOfLatestToast());

        // Picking an industry and a city makes the company field load that city's 2 companies as
        // suggestions.
        industry.setSelection(1, false);
        city.setSelection(2, false);
        final AutoCompleteTextView company = (AutoCompleteTextView) signUp.findViewById(R.id.edtCompanyname);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return company.getAdapter() != null && company.getAdapter().getCount() == 2; }
        });
        // A company name typed in full still fills the company email.
        company.setText("Nile Foods");   // typed in full, not picked
        assertEquals("info@nilefoods.example", text(signUp, R.id.edtCompanyEmail));
        company.setText("Delta");
        // Typing "Delta" filters the suggestions to one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return company.getAdapter().getCount() == 1; }
        });
        company.showDropDown();   // the host gives no window focus, so the filter does not open it itself
        shadowOf(Looper.getMainLooper()).idle();
        company.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        company.performCompletion();
        assertEquals("Delta Dairy", company.getText().toString());
        assertEquals("contact@deltadairy.example", text(signUp, R.id.edtCompanyEmail));
        click(signUp, R.id.btnDone);
        started(VerifyMobileNoActivity.class);
        JsonObject driver = server.driver("1122334455");
        assertEquals("1", driver.get("is_company").getAsString());
        assertEquals("2", driver.get("company_id").getAsString());
        assertEquals("1", driver.get("industry_id").getAsString());
        // City position 2 is saved as city_id 4, so the id comes from the picked item, not from
        // its position.
        assertEquals("4", driver.get("city_id").getAsString());
    }

    @Test
    public void forgotPasswordSendsTheEmail() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.input_email, "ahmed.driver@example");
        click(forgot, R.id.btnSendPwd);
        // A malformed email is rejected locally; a well-formed unknown one fails on the server; a
        // known one sends the mail and clears the field.
        assertEquals(forgot.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.input_email, "nobody@example.com");
        click(forgot, R.id.btnSendPwd);
        toast(forgot.getString(R.string.server_comm_fail));
        type(forgot, R.id.input_email, "ahmed.driver@example.com");
        click(forgot, R.id.btnSendPwd);
        toast(forgot.getString(R.string.email_have_been_sent));
        assertEquals("", text(forgot, R.id.input_email));
        click(forgot, R.id.register_now);
        started(SignUp.class);
    }

    @Test
    public void termsAndConditionsShowTheServerText() throws Exception {
        // The language is set before the screen is built, since it asks for the terms when
        // created.
        new SessionManager(RuntimeEnvironment.getApplication()).language("1");
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        final WebView html = (WebView) terms.findViewById(R.id.html_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(html).getLastLoadData().data.contains("valid licence"); }
        });
        click(terms, R.id.back_action);
        assertTrue(terms.isFinishing());
    }

    private void fillPageOne(Activity a, String password, String confirm) {
        // Valid page-one values; the 11-digit phone with a leading 0 is saved by the server as
        // 1122334455.
        type(a, R.id.edtFname, "Nour");
        type(a, R.id.edtLname, "Samy");
        type(a, R.id.edtEmail, "nour@example.com");
        type(a, R.id.edtPassword, password);
        type(a, R.id.edtConfirmPassword, confirm);
        type(a, R.id.edtPhone, "01122334455");
    }

    /** Opens the country picker through its own view, searches for the country and taps it in the list. */
    private static void pickCountry(Activity a, String country) {
        // The picker is opened through its own click consumer view, as a tap on it would.
        a.findViewById(R.id.ccp).findViewById(com.hbb20.R.id.rlClickConsumer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.hbb20.R.id.editText_search)).setText(country);
        RecyclerView list = (RecyclerView) dialog.findViewById(com.hbb20.R.id.recycler_countryDialog);
        // The RecyclerView is measured and laid out by hand because it has no child rows without a
        // layout, and getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Idling lets the dialog close after the tap, which the assertion checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void expect(Activity a, int message) {
        click(a, R.id.btNext);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Polls until the latest toast has this exact text, for toasts that appear only once the
     * server answers.
     */
    private static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        });
    }

    /** Waits for the app to start the given screen and hands back its intent. */
    private static Intent started(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so any intent for another screen
        // met while polling is dropped; the first match ends the wait and is returned for building
        // the next screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
