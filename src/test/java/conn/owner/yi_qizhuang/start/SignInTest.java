/*
 * Exercises signing in and out: the WeChat choice screen, account login, registration with a
 * verification code, and logout from a web page. Tests type into the real layouts, click, and let
 * the main looper run. They then check the started activity, the preference keys personId, exits,
 * memberDegree, managerDegree and companyId, and the push registrations recorded by the store.
 * Refusals and failures come from seeding the store's accounts and codes or from marking endpoints
 * unavailable, which StartBase clears after each test.
 */
package conn.owner.yi_qizhuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.GuideActivity;
import conn.owner.yi_qizhuang.activity.LoginPage;
import conn.owner.yi_qizhuang.activity.LoginPageWithWX;
import conn.owner.yi_qizhuang.activity.RegisterActivity;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.SPUtils;
import conn.owner.yi_qizhuang.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** Sign-in choice, account login, registration, signed-in state. */
public class SignInTest extends StartBase {

    /** Asserts what every successful sign-in leaves: the main screen for personId, the state, the push alias. */
    private void assertSignedIn(Activity from, String personId) {
        // started advances the app clock in steps until the activity starts something, so a
        // sign-in that finishes asynchronously is still caught.
        Intent main = started(from);
        assertEquals("MainNewActivity", target(main));
        assertEquals(personId, main.getStringExtra("personId"));
        waitFor("the push registration", () -> store.pushRegistrations.containsKey(personId));
        assertEquals(personId, sp("personId"));
        assertEquals(true, sp("exits"));
        assertTrue(from.isFinishing());
    }

    /**
     * Fills both fields and clicks login. The click idles the main looper, but the server answer
     * can arrive later, so callers wait for its effects.
     */
    private LoginPage login(String account, String password) {
        LoginPage page = launch(LoginPage.class).get();
        type(page, R.id.login_account, account);
        type(page, R.id.login_password, password);
        click(page, R.id.login_login);
        return page;
    }

    private String notice(Activity page, int id) {
        // Visibility is checked first so that hidden leftover text in the notice view cannot pass
        // as a shown error.
        assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        return text(page, id);
    }

    private static String freshMobile() {
        // "139" plus the last eight digits of nanoTime, zero-padded. For example, nanoTime
        // 1234567890123 gives 67890123 and the number 13967890123, which is unlikely to clash with
        // an account made earlier.
        return String.format("139%08d", System.nanoTime() % 100000000);
    }

    @Test
    public void weChatSignInGoesThroughTheStandInAndTheServer() {
        // Cleared so the choice screen does not act on a code left by another test; the next test
        // shows that a non-null code is acted on when the screen starts.
        Constant.CODE = null;
        String code = "wx-" + System.nanoTime();
        ActivityController<LoginPageWithWX> choice = launch(LoginPageWithWX.class);
        click(choice.get(), R.id.img_log_weixin);
        // The first recorded WeChat request must be a SendAuth.Req asking for the snsapi_userinfo
        // scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.SENT.get(0)).scope);
        // The screen is paused and stopped here and later restarted and resumed, so the code set
        // by WXEntryActivity is picked up when the screen returns to the foreground.
        choice.pause().stop();

        // WXEntryActivity receives the WeChat result extras. An error code of 0 with an auth code
        // leaves that code in Constant.CODE.
        launch(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra("wx_errcode", 0).putExtra("wx_auth_code", code));
        assertEquals(code, Constant.CODE);
        // The account is tied to the auth code so the server can resolve it. Its degrees and
        // company differ from the values stored just below, which proves sign-in overwrote them.
        Store.Account account = store.newAccount("", "", "微信用户", code);
        account.memberDegree = "3";
        account.managerDegree = "2";
        account.companyId = "4";
        SPUtils.put(app, "memberDegree", "2");
        SPUtils.put(app, "companyId", "1");
        choice.restart().resume();
        assertSignedIn(choice.get(), account.personId);
        assertEquals("3", sp("memberDegree"));
        assertEquals("2", sp("managerDegree"));
        assertEquals("4", sp("companyId"));
    }

    @Test
    public void choiceOpensAccountLoginOrTheAppAndShowsWeChatFailures() {
        Constant.CODE = null;
        LoginPageWithWX choice = launch(LoginPageWithWX.class).get();
        click(choice, R.id.tv_login_with_account);
        assertEquals("LoginPage", target(shadowOf(choice).getNextStartedActivity()));
        click(choice, R.id.tv_use_app);
        Intent main = shadowOf(choice).getNextStartedActivity();
        assertEquals("MainNewActivity", target(main));
        // "Use the app" opens the main screen without any personId extra, that is, signed out.
        assertFalse(main.hasExtra("personId"));

        // An empty code gives the missing-authorisation toast. A real code with getPersonId.do
        // failing gives the failure toast and starts nothing.
        Constant.CODE = "";
        launch(LoginPageWithWX.class);
        waitFor("the refusal", () -> "缺少微信授权信息".equals(ShadowToast.getTextOfLatestToast()));
        store.unavailable.add("getPersonId.do");
        Constant.CODE = "wx-" + System.nanoTime();
        Activity failed = launch(LoginPageWithWX.class).get();
        waitFor("the failure", () -> "失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void accountLoginStoresTheDegreesAndOpensTheMainScreen() {
        // Old registrations are removed so that the waits in assertSignedIn can only be satisfied
        // by these logins.
        store.pushRegistrations.remove("1002");
        store.pushRegistrations.remove("1001");
        LoginPage page = login("13800000002", "abc123");
        assertSignedIn(page, "1002");
        assertEquals("2", sp("memberDegree"));
        assertEquals("1", sp("managerDegree"));
        assertEquals("1", sp("companyId"));
        // Signing in as 1001 after 1002 turns companyId from "1" into "", so login replaces the
        // stored value rather than keeping it.
        assertSignedIn(login("13800000001", "123456"), "1001");
        assertEquals("", sp("companyId"));
    }

    @Test
    public void loginShowsFormErrorsAndRefusals() {
        assertEquals("账号不能为空", notice(login("", "abc123"), R.id.login_error_notice));
        assertEquals("密码不能为空", notice(login("13800000002", ""), R.id.login_error_notice));
        // Ten digits fails the format check, while the eleven-digit numbers used elsewhere pass
        // it.
        assertEquals("账号格式不正确", notice(login("1380000000", "abc123"), R.id.login_error_notice));
        LoginPage refused = login("13800000002", "wrong1");
        // A well-formed wrong password reaches the server, so its refusal appears asynchronously.
        // No exits key is written.
        waitFor("the refusal", () -> "密码错误".equals(text(refused, R.id.login_error_notice)));
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertNull(sp("exits"));
    }

    @Test
    public void failedLoginRequestsShowTheUnknownErrorToast() {
        // Each pass fails only one endpoint. The toast is reset so the previous pass's toast
        // cannot satisfy the wait, and a failing getAuthDegree.do blocks the main screen even
        // though login itself answered.
        for (String endpoint : new String[] {"login.do", "getAuthDegree.do"}) {
            ShadowToast.reset();
            store.unavailable.clear();
            store.unavailable.add(endpoint);
            LoginPage page = login("13800000001", "123456");
            waitFor("the toast for " + endpoint, () -> "失败了".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void registrationWithTheServersCodeSignsIn() throws Exception {
        String mobile = freshMobile();
        LoginPage login = launch(LoginPage.class).get();
        click(login, R.id.btn_go);
        // btn_go starts the registration screen, and launchNext builds whatever activity the login
        // page started.
        Activity page = launchNext(login).get();
        type(page, R.id.register_account, mobile);
        click(page, R.id.register_get_code);
        View getCode = page.findViewById(R.id.register_get_code);
        assertFalse(getCode.isEnabled());
        // The countdown label appears after the request answers, so the clock is stepped 100 ms at
        // a time until the label leaves its default.
        waitFor("the countdown", () -> {
            later(100);
            return !"获取验证码".equals(text(page, R.id.register_get_code));
        });
        assertEquals("重新获取(60)", text(page, R.id.register_get_code));
        // The countdown starts at 60 seconds. After 60000 ms of app time the label returns to its
        // default and the button is enabled again.
        later(60000);
        assertEquals("获取验证码", text(page, R.id.register_get_code));
        assertTrue(getCode.isEnabled());

        type(page, R.id.register_nikename, "新业主");
        type(page, R.id.register_password, "pw1234");
        // The code is the one the store issued for this mobile number when the button was clicked.
        type(page, R.id.register_validate_code, store.codes.get(mobile).code());
        // A preset companyId of "1" that reads "" after sign-up shows that registration overwrote
        // it. New accounts come back with memberDegree 1 and managerDegree 0.
        SPUtils.put(app, "companyId", "1");
        click(page, R.id.register_register);
        waitFor("the account", () -> store.accountByLogin(mobile) != null);
        assertSignedIn(page, store.accountByLogin(mobile).personId);
        assertEquals("1", sp("memberDegree"));
        assertEquals("0", sp("managerDegree"));
        assertEquals("", sp("companyId"));
    }

    @Test
    public void codeRequestChecksTheNumberAndComesBackAfterAFailure() {
        RegisterActivity page = launch(RegisterActivity.class).get();
        click(page, R.id.register_get_code);
        assertEquals("账号不能为空", notice(page, R.id.error_error_notice));
        // 15412345678 has eleven digits yet is rejected as badly formatted, while the 139 numbers
        // from freshMobile pass.
        type(page, R.id.register_account, "15412345678");
        click(page, R.id.register_get_code);
        assertEquals("账号格式不正确", notice(page, R.id.error_error_notice));

        store.unavailable.add("getCode.do");
        type(page, R.id.register_account, freshMobile());
        // performClick is used instead of click so the looper is not idled, and the disabled state
        // can be seen before the failing request returns.
        page.findViewById(R.id.register_get_code).performClick();
        assertFalse(page.findViewById(R.id.register_get_code).isEnabled());
        waitFor("the button", () -> page.findViewById(R.id.register_get_code).isEnabled());
        // After the failure the button comes back without a countdown: two seconds on, the label
        // is still the default.
        later(2000);
        assertEquals("获取验证码", text(page, R.id.register_get_code));
    }

    @Test
    public void registrationShowsFormErrorsAndTheServersRefusals() {
        String mobile = freshMobile();
        RegisterActivity page = launch(RegisterActivity.class).get();
        // Each row holds account, password, code, nickname and the expected notice. The rows check
        // in turn an empty account, an empty password, a bad number, an empty code and an empty
        // nickname.
        String[][] forms = {{"", "pw", "1", "nick", "账号不能为空"}, {mobile, "", "1", "nick", "密码不能为空"},
                {"1390000", "pw", "1", "nick", "账号格式不正确"}, {mobile, "pw1234", "", "nick", "验证码不能为空"},
                {mobile, "pw1234", "1", "", "昵称不能为空"}};
        for (String[] form : forms) {
            register(page, form[0], form[1], form[2], form[3]);
            assertEquals(form[4], notice(page, R.id.error_error_notice));
        }
        // A fresh code "123456" is seeded, so the wrong code 654321 gets the code-error message.
        store.codes.put(mobile, new Store.Code("123456", System.currentTimeMillis()));
        assertRefused(page, mobile, "654321", R.string.register_error_code_error);
        // The code is dated one second past its lifetime; with a 60-second lifetime it would be 61
        // seconds old, so it counts as timed out.
        long expired = System.currentTimeMillis() - (store.codeLifetimeSeconds + 1) * 1000;
        store.codes.put(mobile, new Store.Code("123456", expired));
        assertRefused(page, mobile, "123456", R.string.register_error_code_timeout);
        // 13800000001 already belongs to an account, so the server refuses it as used even with a
        // valid code.
        assertRefused(page, "13800000001", "123456", R.string.register_error_account_used);
        store.unavailable.add("register.do");
        assertRefused(page, mobile, "123456", R.string.register_error_unknown);
        // None of the refused attempts created an account for the number.
        assertNull(store.accountByLogin(mobile));
    }

    private void register(RegisterActivity page, String mobile, String password, String code, String nick) {
        type(page, R.id.register_account, mobile);
        type(page, R.id.register_password, password);
        type(page, R.id.register_validate_code, code);
        type(page, R.id.register_nikename, nick);
        click(page, R.id.register_register);
    }

    private void assertRefused(RegisterActivity page, String mobile, String code, int text) {
        register(page, mobile, "pw1234", code, "nick");
        String expected = app.getString(text);
        // Waiting for the button to be enabled as well as for the message ensures the previous
        // request is finished before the next attempt clicks again.
        waitFor(expected, () -> page.findViewById(R.id.register_register).isEnabled()
                && expected.equals(text(page, R.id.error_error_notice)));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void signedInStateReachesThePagesAndLogoutClearsIt() throws Exception {
        LoginPage page = login("13800000001", "123456");
        // The main screen is launched only after sign-in has set exits to true.
        waitFor("the sign-in", () -> Boolean.TRUE.equals(sp("exits")));
        Activity main = launchNext(page).get();
        // info doubles as the assertion message, so a failure prints the plugin's full answer.
        String info = exec(main, "PersonInfo", "getInfo", "[]");
        assertTrue(info, info.contains("\"personId\":\"1001\"") && info.contains("\"isSignIn\":\"Y\""));

        exec(main, "Logout", "exit", "[]");
        // Logout asks for confirmation. Confirming sets exits to false, finishes the page, makes
        // getInfo report isSignIn N, and sends Guide to the WeChat choice screen.
        click(newDialog(null), R.id.comfirm_dialog_comfirm);
        assertEquals(false, sp("exits"));
        assertTrue(main.isFinishing());
        assertTrue(exec(main, "PersonInfo", "getInfo", "[]").contains("\"isSignIn\":\"N\""));
        assertEquals("LoginPageWithWX", target(shadowOf(launch(GuideActivity.class).get()).getNextStartedActivity()));
    }
}
