/*
 * Checks that the provider's static getUserInfo follows the login manager. After sign-in it shows
 * LOGIN status, the name and the cookie. After logout it shows LOGOUT with no user id or cookie.
 * Each test starts the SDK against a fresh stub server and stops it afterwards.
 */
package com.iqiyi.passportsdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.game.live.sdk.account.LoginManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PassportContentProviderTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginManagerTest.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servesTheSignedInUserAndNoneWhenSignedOut() throws Exception {
        // The cookie from the sign-in is kept to compare with the provider's copy.
        String cookie = LoginManagerTest.signIn("ann").cookie;

        UserInfo user = PassportContentProvider.getUserInfo();
        assertEquals(UserInfo.USER_STATUS.LOGIN, user.getUserStatus());
        assertEquals("ann", user.getLoginResponse().uname);
        assertEquals(cookie, user.getLoginResponse().cookie_qencry);

        LoginManager.getInstance().logout();
        user = PassportContentProvider.getUserInfo();
        assertEquals(UserInfo.USER_STATUS.LOGOUT, user.getUserStatus());
        // The login response is still present after logout; only its fields are cleared.
        assertNull(user.getLoginResponse().getUserId());
        assertNull(user.getLoginResponse().cookie_qencry);
    }
}
