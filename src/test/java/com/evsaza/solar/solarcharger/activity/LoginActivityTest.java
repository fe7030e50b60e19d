/*
 * Tests the account screens against a cloud server started through StandIns: the email rule, input
 * checks that stop a request, login result codes and saved credentials, registration, and the
 * mailed-code password reset. Each form is filled and sent through submit, which waits until the
 * screen reacts with a toast or by starting an activity. login and open build a fresh
 * LoginActivity on each call, so intents from earlier calls do not carry over.
 */
package com.evsaza.solar.solarcharger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.model.LoginModel;
import com.evsaza.solar.solarcharger.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standins.CloudServer;

/** LoginActivity and the RegisterActivity and ForgetPwdActivity that its links open. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Stays null in tests that need no server; stop checks for that.
     */
    private CloudServer cloud;

    @After
    public void stop() {
        if (cloud != null) cloud.stop();
    }

    private static void submit(Activity a, int button, int[] fields, String... texts) throws Exception {
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(texts[i]);
        // Counting toasts before the click lets any new toast end the wait, even one repeating the
        // last text.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(button).performClick();
        // peekNextStartedActivity leaves the intent in place, so login can still take it
        // afterwards.
        StandIns.waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(a).peekNextStartedActivity() != null);
    }

    private static Intent login(String email, String pwd) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(a, R.id.btn_login, new int[]{R.id.et_account, R.id.et_password}, email, pwd);
        // Null when the login starts nothing, as after a refused input.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(int link, Class<T> screen) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(link).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T s = Robolectric.buildActivity(screen, next).setup().get();
        // Checks the margin on both the login screen and the screen it opened.
        assertMarginKept(a, R.id.et_account);
        assertMarginKept(s, R.id.et_email);
        return s;
    }

    /** The layout's 32 dp margin stays inside the window insets that BaseActivity pads the root with. */
    static void assertMarginKept(Activity a, int fullWidthView) {
        int[] at = new int[2];
        a.findViewById(fullWidthView).getLocationInWindow(at);
        // The left edge in pixels must be at least 32 dp converted with the display density, e.g.
        // 64 px at density 2.
        assertTrue(at[0] >= 32 * a.getResources().getDisplayMetrics().density);
    }

    @Test
    public void mailCheckerRule() {
        assertTrue(Tools.mailChecker("a@b.com"));
        assertTrue(Tools.mailChecker("first.last+tag@mail.example.org"));
        // Bad cases: null, empty, no dot after the at sign, no at sign, a one-letter ending, a
        // space, and two at signs.
        for (String bad : new String[]{null, "", "a@b", "ab.com", "a@b.c", "a b@c.com", "a@@b.com"}) {
            assertFalse(bad, Tools.mailChecker(bad));
        }
    }

    @Test
    public void refusesBadInputBeforeAnyRequest() throws Exception {
        // An empty email is refused with a toast and starts no activity.
        assertEquals(null, login("", "pw"));
        assertEquals("Please input a valid Email account", ShadowToast.getTextOfLatestToast());
        // a@b fails the mail rule, so again no activity starts.
        login("a@b", "pw");
        login("a@b.com", "");
        assertEquals("Please input password", ShadowToast.getTextOfLatestToast());
        // No stand-in runs: a request would end in a "Network error" toast.
        Thread.sleep(500);
        StandIns.waitFor(() -> true);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void loginCodesAndSuccess() throws Exception {
        // Accounts are given as email:password and bindings as email:MAC.
        cloud = StandIns.cloud("--account", "a@b.com:pw", "--bind", "a@b.com:AA:BB:CC:DD:EE:01");
        login("x@b.com", "pw");
        assertEquals("Account not exist!", ShadowToast.getTextOfLatestToast());
        login("a@b.com", "bad");
        assertEquals("Password incorrect!", ShadowToast.getTextOfLatestToast());

        Intent next = login("a@b.com", "pw");
        assertEquals(CloudActivity.class.getName(), next.getComponent().getClassName());
        // A successful login passes the bound MAC in the LoginModel extra.
        assertEquals("AA:BB:CC:DD:EE:01", ((LoginModel) next.getSerializableExtra("loginModel")).getMacs());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0);
        // User, password and MAC are saved in the UserData preferences, along with a non-empty
        // token.
        assertEquals("a@b.com/pw/AA:BB:CC:DD:EE:01", sp.getString("userId", "") + "/" + sp.getString("pwd", "") + "/" + sp.getString("mac", ""));
        assertFalse(sp.getString("token", "").isEmpty());
    }

    @Test
    public void register() throws Exception {
        cloud = StandIns.cloud("--account", "a@b.com:pw");
        int[] fields = {R.id.et_email, R.id.et_password, R.id.et_password_confirm};
        RegisterActivity r = open(R.id.tv_register, RegisterActivity.class);
        submit(r, R.id.btn_register, fields, "new@b.com", "pw1", "pw2");
        assertEquals("Password not the same", ShadowToast.getTextOfLatestToast());
        submit(r, R.id.btn_register, fields, "a@b.com", "pw1", "pw1");
        assertEquals("Account already exist!", ShadowToast.getTextOfLatestToast());
        // A refused registration keeps the screen open; only success finishes it.
        assertFalse(r.isFinishing());
        submit(r, R.id.btn_register, fields, "new@b.com", "pw1", "pw1");
        assertEquals("Register Success!", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());

        // The new account can log in at once.
        assertEquals(CloudActivity.class.getName(), login("new@b.com", "pw1").getComponent().getClassName());
    }

    @Test
    public void resetPasswordWithMailedCode() throws Exception {
        cloud = StandIns.cloud("--account", "a@b.com:pw");
        ForgetPwdActivity f = open(R.id.tv_forget_pwd, ForgetPwdActivity.class);
        Button request = f.findViewById(R.id.btn_request);
        ((EditText) f.findViewById(R.id.et_email)).setText("a@b.com");
        request.performClick();
        // The request disables the button while a countdown runs.
        StandIns.waitFor(() -> !request.isEnabled());
        // The label counts down from 60 s; 59 allows one tick to have passed before the check.
        assertTrue(request.getText().toString().matches("(60|59)s"));
        // After 61 s the countdown has ended and the button is enabled with its label back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(request.isEnabled());
        assertEquals("Request", request.getText().toString());

        int[] fields = {R.id.et_verificationCode, R.id.et_password, R.id.et_password_confirm};
        String code = cloud.mailedCode("a@b.com");
        // A code sure to be wrong: 000000, or 000001 when the mailed code is 000000.
        submit(f, R.id.btn_reset, fields, code.equals("000000") ? "000001" : "000000", "new", "new");
        assertEquals("Verification code error!", ShadowToast.getTextOfLatestToast());
        submit(f, R.id.btn_reset, fields, code, "new", "new");
        assertEquals("Reset Success!", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());

        // The new password logs in.
        assertEquals(CloudActivity.class.getName(), login("a@b.com", "new").getComponent().getClassName());
    }
}
