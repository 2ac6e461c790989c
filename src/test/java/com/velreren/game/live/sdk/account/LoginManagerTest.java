/*
 * Signs in against a local stub server. startSdk points every service URL of the SDK at the server
 * and initialises GameLiveSDK, and LoginManager calls report through an Outcome that the test
 * waits on by running the main looper. The tests cover password sign-in, the verification-code
 * step that follows a failed try, and cookie sign-in before and after logout. startSdk and signIn
 * are public static so that other test classes can reuse the same setup.
 */
package com.velreren.game.live.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.velreren.game.live.sdk.GameLiveSDK;

import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private StubServer server;

    /** Records the one outcome a call reports. */
    static class Outcome implements LoginCallback, LogoutCallback {
        /**
         * Stays null until a callback runs; both onSuccess overloads, one for sign-in and one for
         * logout, set it to success.
         */
        String kind;
        int code;
        LoginResponse response;

        @Override
        public void onSuccess(int errCode, LoginResponse loginResponse) {
            kind = "success";
            response = loginResponse;
        }

        @Override
        public void onFailed(int errCode) {
            kind = "failed";
            code = errCode;
        }

        @Override
        public void onNeedVCode(int errCode, LoginResponse loginResponse) {
            kind = "vcode";
            code = errCode;
        }

        @Override
        public void onSuccess(int errCode) {
            kind = "success";
        }

        /** Runs the main looper until the outcome arrives. */
        Outcome await() throws InterruptedException {
            // Polls up to 1000 times with 10 ms sleeps, about 10 s in all, idling the main looper
            // so that callbacks posted to it run; if none arrives it returns with kind still null,
            // and the caller's assertion fails.
            for (int i = 0; i < 1000 && kind == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    /** Points the vendor layer at a fresh local server and starts the SDK on this test's app. */
    public static StubServer startSdk() throws Exception {
        // Port 0 takes any free port, so baseUrl() is only known after start.
        StubServer server = new StubServer().installAll().start(0);
        // These properties are set before GameLiveSDK.init, each pointing one service name at the
        // server's base URL with a trailing slash.
        for (String service : new String[] {"iqiyipassport", "iqiyiiface", "iqiyiaccount", "iqiyilive", "iqiyidata"}) {
            System.setProperty("gamelive.url." + service, server.baseUrl() + "/");
        }
        GameLiveSDK.init(RuntimeEnvironment.getApplication());
        return server;
    }

    public static LoginResponse signIn(String account) throws Exception {
        Outcome outcome = new Outcome();
        // The empty third argument is the verification code, which a first try does not need.
        LoginManager.getInstance().loginByPwd(account, "secret", "", outcome);
        assertEquals("success", outcome.await().kind);
        return outcome.response;
    }

    @Before
    public void setUp() throws Exception {
        server = startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anyAccountWithAPasswordSignsIn() throws Exception {
        LoginResponse response = signIn("ann");
        assertEquals("ann", response.name);
        assertTrue(Passport.isLogin());
        assertEquals(response.cookie, PassportUtil.getAuthcookie());
    }

    @Test
    public void aFailedTryMakesTheNextOneNeedAVerificationCode() throws Exception {
        Outcome noPassword = new Outcome();
        LoginManager.getInstance().loginByPwd("bob", "", "", noPassword);
        assertEquals("failed", noPassword.await().kind);
        // An empty password fails with code 117, and as the next step shows, the account's next
        // try then needs a code.
        assertEquals(117, noPassword.code);

        Outcome noVcode = new Outcome();
        LoginManager.getInstance().loginByPwd("bob", "secret", "", noVcode);
        assertEquals("vcode", noVcode.await().kind);
        assertEquals(107, noVcode.code);
        // The stub serves the code image under its register path; the code itself is read from the
        // server's store, not from the picture.
        String image = LoginManager.getInstance().getLoginVCodeUrl();
        assertTrue(image.startsWith(server.baseUrl() + "/apis/register/vcode.action?"));
        assertEquals(128, ImageIO.read(new URL(image)).getWidth());
        String vcode = (String) server.store.list("iqiyi.vcodes").get(0).get("code");

        Outcome wrongVcode = new Outcome();
        // A wrong code keeps asking for a code instead of failing outright.
        LoginManager.getInstance().loginByPwd("bob", "secret", "wrong", wrongVcode);
        assertEquals("vcode", wrongVcode.await().kind);

        Outcome withVcode = new Outcome();
        LoginManager.getInstance().loginByPwd("bob", "secret", vcode, withVcode);
        assertEquals("success", withVcode.await().kind);
        assertFalse(Passport.getCurrentUser().getLoginResponse().cookie_qencry.isEmpty());
    }

    @Test
    public void theCookieSignsInAgainUntilLogout() throws Exception {
        String cookie = signIn("cat").cookie;

        Outcome byCookie = new Outcome();
        LoginManager.getInstance().loginByCookie(cookie, byCookie);
        assertEquals("success", byCookie.await().kind);
        assertEquals("cat", byCookie.response.name);

        Outcome logout = new Outcome();
        LoginManager.getInstance().logout(logout);
        assertEquals("success", logout.await().kind);
        assertFalse(Passport.isLogin());

        // After logout, the same cookie no longer signs in.
        Outcome stale = new Outcome();
        LoginManager.getInstance().loginByCookie(cookie, stale);
        assertEquals("failed", stale.await().kind);
    }
}
