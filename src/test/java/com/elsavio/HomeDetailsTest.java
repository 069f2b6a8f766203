package com.elsavio;

import static com.elsavio.HomesTest.details;
import static com.elsavio.HomesTest.ok;
import static com.elsavio.HomesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.ViewGroup;
import com.elsavio.Activities.Process.selectwlanrematch;
import com.elsavio.Main.MainActivity;
import com.elsavio.Static.modStatic;
import com.elsavio.run.Host;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A home's details: its device, users and last data; invite, rename, photo, remove, re-pair. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailsTest {

    static String users(Fixture f) throws Exception {
        return Fixture.get(modStatic.urlGetUserList + "ClientName=" + f.espId);
    }

    static String photo(Fixture f) throws Exception {
        return new JSONArray(Fixture.get(modStatic.urlGetMyHomes + "UserID=" + f.userId)).getJSONObject(0).getString("Images");
    }

    @Test
    public void homeDetailsManageTheHome() throws Exception {
        Fixture guest = Fixture.account("Guest");
        Fixture f = Fixture.withDevice("Details Owner");
        Host host = f.signInToMain();
        details(host, "Flat");
        assertEquals("Flat", text(host, "txtMyLocation"));
        assertTrue(text(host, "txtHomeCurrent").matches("Room temperature: \\d\\d °C"));
        assertTrue(host.find("1-) Details Owner") != null);

        host.click("btnAddUser");
        host.type("EditText", guest.email);
        host.click("button1");
        ok(host, MainActivity.class);
        assertTrue(users(f).contains("\"Name\":\"Guest\",\"Role\":\"Invited\""));

        details(host, "Flat");
        host.click("btnUpdateLocation");
        host.type("Flat", "Villa");
        host.click("button1");
        ok(host, MainActivity.class);
        assertTrue(host.waitFor(15, () -> host.find("Location: Villa") != null));

        details(host, "Villa");
        ViewGroup guestRow = (ViewGroup) ((ViewGroup) host.find("linearUsers")).getChildAt(1);
        assertEquals("2-) Guest", text(host, "2-) Guest"));
        guestRow.getChildAt(1).performClick();
        host.settle();
        host.click("button1");
        ok(host, MainActivity.class);
        assertTrue(!users(f).contains("Guest"));

        details(host, "Villa");
        host.click("btnFotoCek");
        host.photo(Fixture.picture(16, 12));
        ok(host, MainActivity.class);
        assertEquals("PNG", new String(Base64.decode(photo(f), Base64.DEFAULT), 1, 3));

        details(host, "Villa");
        Fixture.pickFromGallery(host, "btnDosyadanSec", 40, 30);
        ok(host, MainActivity.class);
        assertEquals((byte) 0xFF, Base64.decode(photo(f), Base64.DEFAULT)[0]);
        assertTrue(Fixture.blue(photo(f)));

        details(host, "Villa");
        host.click("btnStationRe");
        ok(host, selectwlanrematch.class);
    }

    static void invite(Fixture f, String name) throws Exception {
        Fixture.post(modStatic.urlPostEmailApi, new JSONObject().put("Email", Fixture.account(name).email).put("EspID", f.espId));
    }

    @Test
    public void aHomeTakesInvitesUntilThereAreMoreThanItsLimit() throws Exception {
        Fixture f = Fixture.withDevice("Host Of Many");
        for (int i = 1; i <= 3; i++) {
            invite(f, "Guest " + i);
        }
        Host host = f.signInToMain();
        details(host, "Flat");
        host.click("btnAddUser");
        assertTrue("3 invited: the invite dialog opens", host.find("Invite a user") != null);
        host.click("button2");
        invite(f, "Guest 4");
        host.back();
        host.back();
        details(host, "Flat");
        assertTrue(host.find("5-) Guest 4") != null);
        host.click("btnAddUser");
        assertEquals("You cannot invite more users to this device.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.dialog() == null);
    }
}
