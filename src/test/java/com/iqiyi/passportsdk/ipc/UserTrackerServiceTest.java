/*
 * Checks that a callback registered through the bound tracker service hears a sign-in exactly
 * once, with the right name and login status. The SDK runs against a stub server. Robolectric
 * creates and binds the service, and the callback collects every UserInfo it is given.
 */
package com.iqiyi.passportsdk.ipc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.game.live.sdk.account.LoginManagerTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserTrackerServiceTest {

    @Test
    public void aBoundTrackerIsToldOfTheUserChange() throws Exception {
        StubServer server = LoginManagerTest.startSdk();
        ServiceController<UserTrackerService> service = Robolectric.buildService(UserTrackerService.class).create();
        IUserTracker tracker = IUserTracker.Stub.asInterface(service.get().onBind(new Intent()));
        // A concurrent list, so the callback can add from any thread while the test reads it
        // later.
        final List<UserInfo> heard = new CopyOnWriteArrayList<>();
        tracker.startTracking(new IUserTrackerCb.Stub() {
            @Override
            public void onCurrentUserChanged(UserInfo userInfo) {
                heard.add(userInfo);
            }
        });

        LoginManagerTest.signIn("bea");
        // Both are stopped before the asserts, so only what arrived during the sign-in is checked.
        service.destroy();
        server.stop();

        // Exactly one: a single sign-in must not notify twice.
        assertEquals(1, heard.size());
        assertEquals("bea", heard.get(0).getLoginResponse().uname);
        assertEquals(UserInfo.USER_STATUS.LOGIN, heard.get(0).getUserStatus());
    }
}
