package com.elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.elsavio.Activities.UserActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The selected device's users (UserActivity). */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Test
    public void listsTheSelectedDevicesUsers() throws Exception {
        Fixture guest = Fixture.account("Bob Guest");
        Fixture.withDevice("Cy Stranger");
        Fixture f = Fixture.withDevice("Ada Owner");
        Fixture.post(modStatic.urlPostEmailApi, new JSONObject().put("Email", guest.email).put("EspID", f.espId));
        Host host = f.signInToMain();
        // nothing in the app opens UserActivity: it is started here as a screen of its own
        host.start(UserActivity.class);
        assertTrue(host.waitFor(20, () -> host.find("Bob Guest") != null));
        assertNotNull(host.find("Ada Owner"));
        assertNull(host.find("Cy Stranger"));

        // a user's row opens on its child row, the role, which alone has the swipe menu
        host.click("Bob Guest");
        assertEquals("User", ((TextView) host.find("txt_items")).getText().toString());
        assertFalse(ProgramTest.swipe(host, "Bob Guest").isOpen());
        assertTrue(ProgramTest.swipe(host, "txt_items").isOpen());
    }
}
