/*
 * Runs the app's sign-in journeys from a fresh launch against the server APIs in modStatic. It
 * covers sign-up, sign-in with a wrong and then a right password, an unconfirmed account, a stored
 * sign-in, an invited user, a password reset, and the documents behind the membership and warranty
 * buttons. newStart captures the mails printed to standard output, and mailTo reads confirmation
 * links and reset codes back out of them. Failures are driven with Fixture.unanswered, which runs
 * a step while one modStatic url goes unanswered. login, enter, answer and newPass are the shared
 * steps, and answer matches a dialog by its string resource.
 */
package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.elsavio.Activities.HomeDetails;
import com.elsavio.Activities.HomesActivity;
import com.elsavio.Activities.Login.ConfirmPassActivity;
import com.elsavio.Activities.Login.EmailConfirmActivity;
import com.elsavio.Activities.Login.ForgetPassActivity;
import com.elsavio.Activities.Login.InvitedUserActivity;
import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Activities.Login.LoginEnterActivity;
import com.elsavio.Activities.Login.NewPassConfirmActivity;
import com.elsavio.Activities.Login.NewUserActivity;
import com.elsavio.Activities.MapsActivity;
import com.elsavio.Activities.MembershipActivity;
import com.elsavio.Activities.Process.selectwlanrematch;
import com.elsavio.Activities.SplashActivity;
import com.elsavio.Activities.WarrantyActivity;
import com.elsavio.Activities.WarrantyNewActivity;
import com.elsavio.Database.Database;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in jobs from the app's start: sign up, sign in, stored sign-in, invited user, new password, documents. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final ByteArrayOutputStream mails = new ByteArrayOutputStream();
    private PrintStream out;

    /**
     * Each test is a new start of the app, whose process has no device selected yet, and keeps
     * what the API stand-in prints (its "mails") while the console still shows it.
     */
    @Before
    public void newStart() {
        // Clearing the static EspID keeps a device chosen in an earlier test from carrying into
        // this start.
        modStatic.EspID = "";
        out = System.out;
        // The tee writes every byte to both the console and mails, and with autoflush each println
        // reaches both at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                mails.write(b);
            }
        }, true));
    }

    @After
    public void restore() {
        // Putting the console stream back keeps later tests from writing into this test's capture.
        System.setOut(out);
    }

    /** The last match of the pattern's group 1 in the mails to that address. */
    private String mailTo(String email, String pattern) {
        // The address is quoted so its dots match literally, and .*? keeps the match inside one
        // line because . stops at line ends.
        Matcher m = Pattern.compile("MAIL to " + Pattern.quote(email) + ": .*?" + pattern).matcher(mails.toString());
        String found = null;
        // The loop keeps the last match, so after a resend or a second reset code the newest value
        // wins.
        while (m.find()) {
            found = m.group(1);
        }
        // A missing mail fails the test here instead of returning null.
        assertTrue("mail to " + email, found != null);
        return found;
    }

    private String confirmLink(String email) {
        return mailTo(email, "(http://\\S+ConfirmLink\\S+)");
    }

    /** Waits for a dialog saying the message, then taps its OK. */
    private static void answer(Host host, int message) {
        // The resource id is turned into the app's text, so the dialog is matched by what it
        // shows.
        String text = RuntimeEnvironment.getApplication().getString(message);
        assertTrue(text, host.waitFor(10, () -> host.dialog() != null && host.find(text) != null));
        // button1 is the dialog's positive button.
        host.click("button1");
    }

    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * The launch goes through the splash screen. seconds limits the wait for LoginActivity, which
     * is longer where a stored sign-in must first be refused.
     */
    private static Host login(double seconds) {
        Host host = Host.launch();
        host.location(41.01, 28.98);
        assertTrue(host.waitForScreen(seconds, LoginActivity.class));
        return host;
    }

    private static void enter(Host host, String email, String password) {
        host.type("edtUserName", email);
        host.type("edtPassword", password);
        host.click("btnSend");
    }

    @Test
    public void firstStartShowsTheSplashThenLogin() {
        Host host = Host.launch();
        assertTrue(host.current() instanceof SplashActivity);
        assertTrue(host.waitForScreen(10, LoginActivity.class));
    }

    @Test
    public void signUpNamesThePlaceRegistersAndGoesOnOnceConfirmed() throws Exception {
        Host host = login(10);
        host.click("btnSignUp");
        assertTrue(host.current() instanceof MapsActivity);
        // Matching without a place name gives msgMissingLocation. Typing "Flat" lets the flow go
        // on to the sign-up form.
        host.click("btnMatch");
        answer(host, R.string.msgMissingLocation);
        host.type("edtKonum", "Flat");
        host.click("btnMatch");
        assertTrue(host.current() instanceof NewUserActivity);
        // nanoTime makes the address new on every run, so registration never meets an existing
        // account.
        String email = "ada." + System.nanoTime() + "@example.com";
        host.type("edtNameSurname", "Ada");
        host.type("edtEmail", email);
        host.type("edtPassword", "secret123");
        // The repeated password differs by one character, which draws errconfpass before the real
        // sign-up.
        host.type("edtPassAgain", "secret124");
        host.click("chkMember");
        host.click("btnSignUp");
        answer(host, R.string.errconfpass);
        host.type("edtPassAgain", "secret123");
        host.click("btnSignUp");
        answer(host, R.string.msgSave);
        assertTrue(host.current() instanceof EmailConfirmActivity);
        assertEquals(email, text(host, "txtemailcodeconfirm"));
        host.click("btnResend");
        answer(host, R.string.msgEmailSend);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of mails to the address. That number must be two: the sign-up mail and the
        // resend.
        assertEquals(2, mails.toString().split(Pattern.quote("MAIL to " + email), -1).length - 1);
        // Opening the confirmation link on the server lets the waiting confirm screen go on to
        // selectwlanrematch.
        Fixture.get(confirmLink(email));
        assertTrue(host.waitForScreen(10, selectwlanrematch.class));
    }

    @Test
    public void signInAnswersAWrongPasswordThenGoesOn() throws Exception {
        Fixture f = Fixture.account("Bo");
        Host host = login(10);
        host.click("btnSignIn");
        assertTrue(host.current() instanceof LoginEnterActivity);
        enter(host, f.email, "wrongpass1");
        // A wrong password gives alert6 and leaves the sign-in screen where it is.
        answer(host, R.string.alert6);
        assertTrue(host.current() instanceof LoginEnterActivity);
        enter(host, f.email, f.password);
        assertTrue(host.waitForScreen(10, selectwlanrematch.class));
    }

    @Test
    public void unconfirmedSignInWaitsOnTheConfirmScreenUntilTheLinkIsOpened() throws Exception {
        Host.startStandIns();
        String email = "cy." + System.nanoTime() + "@example.com";
        // The account is registered through the API directly, so its confirmation link has not
        // been opened when sign-in starts.
        Fixture.post(modStatic.urlRegisterApi, new JSONObject().put("Name", "Cy").put("UserName", email)
                .put("Email", email).put("Password", "secret123").put("ConfirmPassword", "secret123").put("UserRoles", "User"));
        Host host = login(10);
        host.click("btnSignIn");
        // With urlConfirmApi unanswered, sign-in still reaches the confirm screen. With
        // urlLoginApi also unanswered, it stays there for three seconds. The conditions are just
        // true, so only the steps are checked.
        Fixture.unanswered(host, "urlConfirmApi", () -> {
            enter(host, email, "secret123");
            assertTrue(host.waitForScreen(10, EmailConfirmActivity.class));
            Fixture.unanswered(host, "urlLoginApi",
                    () -> assertFalse(host.waitFor(3, () -> !(host.current() instanceof EmailConfirmActivity))), () -> true);
        }, () -> true);
        assertEquals(email, text(host, "txtemailcodeconfirm"));
        // With both urls answered again, the screen still stays until the link is opened.
        assertFalse(host.waitFor(3, () -> !(host.current() instanceof EmailConfirmActivity)));
        Fixture.get(confirmLink(email));
        assertTrue(host.waitForScreen(10, selectwlanrematch.class));
    }

    @Test
    public void storedSignInGoesOnWithoutTyping() throws Exception {
        Fixture f = Fixture.withDevice("Di");
        Host host = f.signInToMain();
        // Each relaunch with one startup url unanswered must show msgErrorCloud: the first with
        // the device url unanswered, the second with the remote codes url.
        Fixture.unanswered(host, "urlGetDeviceApi", () -> answer(Host.launch(), R.string.msgErrorCloud), () -> true);
        Fixture.unanswered(host, "urlGetAirRemoteCodesApi", () -> answer(Host.launch(), R.string.msgErrorCloud), () -> true);
        // The remote codes fetched at the first sign-in stay in the local database as one row for
        // "CL".
        assertEquals(1, new Database(RuntimeEnvironment.getApplication()).GetCodesFromDB("CL").size());
        Host again = Host.launch();
        // A normal relaunch uses the stored sign-in and reaches MainActivity showing the home's
        // location.
        assertTrue(again.waitForScreen(20, MainActivity.class));
        assertTrue(again.waitFor(10, () -> again.find("Location: Flat") != null));
    }

    @Test
    public void refusedConnectionAnswersEmptyAndARefusedStoredSignInGoesBackToLogin() throws Exception {
        // Port 9 on the loopback refuses the connection, and makeRequest answers with an empty
        // string instead of throwing.
        assertEquals("", modStatic.makeRequest("http://127.0.0.1:9/api/Login", "{}"));
        Fixture f = Fixture.account("Ed");
        // signIn leaves the credentials stored. The password is then changed on the server with
        // the mailed reset code, so the stored credentials no longer work.
        f.signIn(selectwlanrematch.class);
        Fixture.post(modStatic.urlPostForgetMail, new JSONObject().put("Email", f.email));
        assertEquals("1", Fixture.post(modStatic.urlPostNewPass, new JSONObject().put("Email", f.email)
                .put("Code", mailTo(f.email, "reset code is (\\d+)")).put("Password", "changed123").put("ConfirmPassword", "changed123")));
        // The relaunch must end on LoginActivity, with 20 seconds allowed for the refused stored
        // sign-in.
        login(20);
    }

    @Test
    public void invitedUserRegistersAndSeesTheOwnersHome() throws Exception {
        Fixture owner = Fixture.withDevice("Owner");
        Host host = owner.signInToMain();
        host.click("Homes");
        assertTrue(host.waitFor(10, () -> host.find("Flat") != null));
        host.click("Flat");
        host.click("btnDeviceDetails");
        assertTrue(host.waitForScreen(10, HomeDetails.class));
        // The details count as loaded once no dialog shows and the current temperature text holds
        // °C.
        assertTrue(host.waitFor(10, () -> host.dialog() == null
                && ((TextView) host.find("txtHomeCurrent")).getText().toString().contains("\u00b0C")));
        host.click("btnAddUser");
        String email = "guest." + System.nanoTime() + "@example.com";
        ((EditText) ((ViewGroup) host.find("custom")).getChildAt(0)).setText(email);
        host.click("button1");
        // msgAddMail confirms the invitation, after which the app returns to MainActivity.
        answer(host, R.string.msgAddMail);
        assertTrue(host.waitForScreen(10, MainActivity.class));
        host.click("Logout");
        // Logout asks for confirmation, and its positive button leads to LoginActivity.
        assertTrue(host.waitFor(15, () -> host.dialog() != null));
        host.click("button1");
        assertTrue(host.waitForScreen(15, LoginActivity.class));

        host.click("btnInvitedUser");
        assertTrue(host.current() instanceof InvitedUserActivity);
        host.type("edtNameSurnameInvited", "Guest");
        host.type("edtEmailInvited", email);
        host.type("edtPasswordInvited", "secret123");
        host.type("edtPassAgainInvited", "secret123");
        host.click("chkMemberInvited");
        // The invited sign-up with the same address goes to the confirm screen. After the link is
        // opened, the guest reaches MainActivity showing the owner's home location.
        host.click("btnSignUpInvited");
        assertTrue(host.waitForScreen(10, EmailConfirmActivity.class));
        Fixture.get(confirmLink(email));
        assertTrue(host.waitForScreen(20, MainActivity.class));
        assertTrue(host.waitFor(10, () -> host.find("Location: Flat") != null));
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheMailedCode() throws Exception {
        Fixture f = Fixture.account("Fay");
        Host host = login(10);
        host.click("btnSignIn");
        host.click("btnForgetPassword");
        assertTrue(host.current() instanceof ForgetPassActivity);
        host.type("edtMailForget", f.email);
        // Sending the code with urlPostForgetMail unanswered gives msgErrorCloud and keeps
        // ForgetPassActivity open.
        Fixture.unanswered(host, "urlPostForgetMail", () -> {
            host.click("btnSendCode");
            answer(host, R.string.msgErrorCloud);
        }, () -> true);
        assertTrue(host.current() instanceof ForgetPassActivity);
        host.click("btnSendCode");
        answer(host, R.string.msgSendedKod);
        assertTrue(host.current() instanceof ConfirmPassActivity);
        // A wrong code still opens NewPassConfirmActivity, but saving the password there fails
        // with msgErrNewPass.
        host.type("edtSendCode", "000000");
        host.click("btnSendCode");
        newPass(host, R.string.msgErrNewPass);
        // Back leads to the sign-in screen, whose forgot-password button starts the flow again.
        host.back();
        host.click("btnForgetPassword");
        host.type("edtMailForget", f.email);
        host.click("btnSendCode");
        answer(host, R.string.msgSendedKod);
        // Two codes have been mailed by now, and mailTo takes the latest one.
        host.type("edtSendCode", mailTo(f.email, "reset code is (\\d+)"));
        host.click("btnSendCode");
        // The first save with urlPostNewPass unanswered fails. The second succeeds and returns to
        // LoginActivity.
        Fixture.unanswered(host, "urlPostNewPass", () -> newPass(host, R.string.msgErrNewPass), () -> true);
        newPass(host, R.string.msgNewPassSuccess);
        assertTrue(host.current() instanceof LoginActivity);
        host.click("btnSignIn");
        enter(host, f.email, f.password);
        // The old password is now refused with alert6, and the new one is accepted.
        answer(host, R.string.alert6);
        enter(host, f.email, "renewed123");
        assertTrue(host.waitForScreen(10, selectwlanrematch.class));
    }

    /** Types the new password twice on NewPassConfirmActivity, saves it and answers the message. */
    private static void newPass(Host host, int message) {
        assertTrue(host.current() instanceof NewPassConfirmActivity);
        host.type("edtNewPass", "renewed123");
        host.type("edtNewPassAgain", "renewed123");
        host.click("btnSaveNewPass");
        answer(host, message);
    }

    private static void document(Host host, String button, Class<?> screen, String view, String pdf) {
        // Taps the button and checks the screen's class. Its WebView must have loaded the pdf
        // through the embedded document viewer url, and then the test goes back.
        host.click(button);
        assertTrue(screen.isInstance(host.current()));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + pdf,
                shadowOf((WebView) host.find(view)).getLastLoadedUrl());
        host.back();
    }

    @Test
    public void membershipAndWarrantyButtonsOpenTheirDocuments() {
        Host host = login(10);
        // The document buttons sit on the sign-up form, which is reached through the map screen
        // with a place name.
        host.click("btnSignUp");
        host.type("edtKonum", "Flat");
        host.click("btnMatch");
        document(host, "btnMembership", MembershipActivity.class, "webmember",
                "http://www.vendor.example/pdf/en/mCAC400MemberShipEN.PDF");
        document(host, "btnGuarantee", WarrantyNewActivity.class, "warrantynew",
                "http://www.device-vendor.example/pdf/en/WarrantyEN.PDF");
        // One back leaves the sign-up form for the screen holding btnInvitedUser, whose two
        // buttons open the membership and warranty documents.
        host.back();
        host.click("btnInvitedUser");
        document(host, "btnGuaranteeInvited", MembershipActivity.class, "webmember",
                "http://www.vendor.example/pdf/en/mCAC400MemberShipEN.PDF");
        document(host, "btnGuaranteeInvited2", WarrantyActivity.class, "webwarranty",
                "http://www.device-vendor.example/pdf/en/WarrantyEN.PDF");
    }
}
