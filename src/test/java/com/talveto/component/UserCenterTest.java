/*
 * Drives the user center through the C# bridge: sync calls answer with plain strings such as
 * "true" and "false", while async calls answer with events read back through CSharp.sent by name,
 * each carrying its fields in event_data. The first test runs init, login and logout in that
 * order; the second shows that logging out with nobody signed in sends an error event and no
 * logout event.
 */
package com.talveto.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dsf.pickgarden.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Test
    public void loginThenLogoutThroughTheBridge() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        assertEquals("true", CSharp.sent(unity.get(), "userCenterOnInited").get(0)
                .getJSONObject("event_data").getString("isSuccess"));
        assertEquals("true", CSharp.sync("userCenterIsSupport", "{}"));
        assertEquals("false", CSharp.sync("userCenterIsLogin", "{}"));

        CSharp.async("userCenterShowLogin", "{}");
        String uid = CSharp.sent(unity.get(), "userCenterOnLogin").get(0).getJSONObject("event_data").getString("uid");
        assertTrue(uid.length() > 0);
        assertEquals("true", CSharp.sync("userCenterIsLogin", "{}"));
        assertEquals(uid, CSharp.sync("userCenterGetUid", "{}"));

        CSharp.async("userCenterLogout", "{}");
        // Logout sends exactly one event, after which the uid query answers with an empty string.
        assertEquals(1, CSharp.sent(unity.get(), "userCenterOnLogout").size());
        assertEquals("false", CSharp.sync("userCenterIsLogin", "{}"));
        assertEquals("", CSharp.sync("userCenterGetUid", "{}"));
        unity.pause().stop().destroy();
    }

    @Test
    public void logoutWhenNobodyIsSignedInIsAnError() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        CSharp.async("userCenterLogout", "{}");
        assertTrue(CSharp.sent(unity.get(), "userCenterOnLogout").isEmpty());
        assertTrue(CSharp.sent(unity.get(), "userCenterOnLogoutError").get(0)
                .getJSONObject("event_data").getString("msg").length() > 0);
        unity.pause().stop().destroy();
    }
}
