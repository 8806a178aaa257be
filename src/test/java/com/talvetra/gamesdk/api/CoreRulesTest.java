/*
 * Checks the storage rules of MDKAuthentication, how submitted player data is normalised, and when
 * MDKLaunch refuses a profile intent. restarted() builds a new instance initialised with the
 * application context but with no field values set, so its reads show what was persisted. The
 * tests show reads go from the instance field to the "auth_token" preferences and then to a file.
 * They also show what clearAuth keeps, which roleId, level, zone, balance, vip and party inputs
 * are replaced, and which installed app version and user type the profile intent needs.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garterex.zskj.ttxxx.AppTestBase;
import com.garterex.zskj.ttxxx.SdkAdapterMoMo;
import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CoreRulesTest extends AppTestBase {

    /** As after a restart: nothing in the fields yet. */
    private static MDKAuthentication restarted() {
        // A new instance rather than defaultAuthentication(), so nothing from earlier set calls is
        // held in its fields.
        MDKAuthentication a = new MDKAuthentication();
        a.init("YOUR_MOMO_APP_ID", "r", "s", RuntimeEnvironment.getApplication());
        return a;
    }

    @Test
    public void quickTokenAndNameAreReadFromFieldThenPreferencesThenFile() {
        MDKAuthentication auth = MDKAuthentication.defaultAuthentication();
        // An uninitialised instance returns "" rather than null.
        assertEquals("", new MDKAuthentication().getAuthTokenQuick());
        auth.setAuthTokenQuick("q1");
        auth.setName("n1");
        auth.setAuthTokenQuick("q2");
        auth.setName("n2");
        // Each restarted() call is a separate instance, so these writes reach only storage, not
        // auth's fields.
        restarted().setAuthTokenQuick("q3");
        restarted().setName("n3");
        // auth keeps its own last field values, while a new instance reads q3 and n3, the last
        // values written to preferences.
        assertEquals("q2", auth.getAuthTokenQuick());
        assertEquals("n2", auth.getName());
        assertEquals("q3", restarted().getAuthTokenQuick());
        assertEquals("n3", restarted().getName());
        // With the preferences cleared, reads fall back to the file, which still holds the first
        // values, q1 and n1, so later sets did not overwrite it.
        RuntimeEnvironment.getApplication().getSharedPreferences("auth_token", 0).edit().clear().commit();
        assertEquals("q1", restarted().getAuthTokenQuick());
        assertEquals("n1", restarted().getName());
    }

    @Test
    public void clearAuthKeepsNameAndQuickTokenFileAndAnEmptyTokenIsNotAuthorised() {
        MDKAuthentication auth = MDKAuthentication.defaultAuthentication();
        // An empty token does not count as authorised.
        auth.setAuthToken("", MDKMomo.QUICK);
        assertFalse(auth.isAuthorized());
        auth.setAuthToken("t", MDKMomo.QUICK);
        auth.setAuthTokenQuick("q");
        auth.setName("n");
        assertTrue(auth.isAuthorized());
        auth.clearAuth();
        assertFalse(auth.isAuthorized());
        // clearAuth removes the token from storage too, yet the quick token and the name survive a
        // restart.
        assertFalse(restarted().isAuthorized());
        assertEquals("q", restarted().getAuthTokenQuick());
        assertEquals("n", restarted().getName());
    }

    private static String submit(String roleId, String level, String zoneId, String balance, String vip,
            String party) {
        // Sends an enterServer event through the adapter; the role and zone names are fixed.
        SdkAdapterMoMo.sdkSubmitPlayerDataWithDic("enterServer", roleId, "Hero", level, zoneId, "Zone",
                balance, vip, party);
        return MDKMomo.defaultMDKMomo().getPlayerInfo();
    }

    @Test
    public void submittedPlayerDataIsKept() {
        // Level, balance and vip become JSON numbers, while ids and names stay strings.
        assertEquals("{\"roleId\":\"1001\",\"roleName\":\"Hero\",\"roleLevel\":12,\"zoneId\":\"z9\","
                + "\"zoneName\":\"Zone\",\"balance\":50,\"vip\":3,\"partyName\":\"Guild\"}",
                submit("1001", "12", "z9", "50", "3", "Guild"));
    }

    @Test
    public void submittedPlayerDataIsNormalisedAndAMissingNameTakesItsDefault() {
        // Non-numeric "abc" empties roleId, level 0 becomes 1, an empty zone becomes "all_1", "x"
        // and "y" become balance 0 and vip 1, and an empty party takes the default party name.
        String info = submit("abc", "0", "", "x", "y", "");
        assertEquals("{\"roleId\":\"\",\"roleName\":\"Hero\",\"roleLevel\":1,\"zoneId\":\"all_1\","
                + "\"zoneName\":\"Zone\",\"balance\":0,\"vip\":1,\"partyName\":\"无帮派\"}", info);
        // 99999999999 is larger than the int maximum of 2147483647, so the roleId is emptied as
        // well.
        info = submit("99999999999", "1", "z", "1", "1", "p");
        assertTrue(info.startsWith("{\"roleId\":\"\","));
        assertEquals("{\"roleId\":\"5\",\"roleName\":\"Hero\",\"roleLevel\":1,\"zoneId\":\"z\","
                + "\"zoneName\":\"Zone\",\"balance\":1,\"vip\":1,\"partyName\":\"无帮派\"}",
                submit("5", "1", "z", "1", "1", null));
    }

    /**
     * Registers an app under the package the profile intent targets, with the given versionCode.
     */
    private static void installMomo(int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.talvetra.momo";
        p.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void userProfileIntentGoesToTheMomoApp() throws Exception {
        // With version 203 installed and a regular token set, the intent targets that package and
        // carries the appid, the token, the user id and sdk_version 107.
        installMomo(203);
        MDKAuthentication.defaultAuthentication().setAuthToken("tok", MDKMomo.COMMOM);
        Intent it = new MDKLaunch().getUserProfileActivityIntent("100002", activity);
        assertEquals("com.talvetra.momo", it.getPackage());
        assertEquals("YOUR_MOMO_APP_ID", it.getStringExtra("appid"));
        assertEquals("tok", it.getStringExtra("token"));
        assertEquals("100002", it.getStringExtra("user_id"));
        assertEquals(107, it.getIntExtra("sdk_version", 0));
        assertEquals(MDKPersionalCenterActivity.class.getName(),
                new MDKLaunch().getPersionalCenterActivityIntet(activity).getComponent().getClassName());
    }

    private void assertProfileRefused(int code, Class<?> type) {
        try {
            new MDKLaunch().getUserProfileActivityIntent("100002", activity);
            fail();
        } catch (MDKException e) {
            assertEquals(code, e.getErrorCode());
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void userProfileIsRefusedToQuickLoginUsersAndWithoutARecentMomoApp() {
        // With the app missing, and again with version 202, the call fails with
        // MDKSupportException code 40214.
        assertProfileRefused(40214, MDKSupportException.class);
        installMomo(202);
        assertProfileRefused(40214, MDKSupportException.class);
        // With version 203 installed, a quick-login user is still refused, with a plain
        // MDKException code 40213.
        MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLogin);
        installMomo(203);
        assertProfileRefused(40213, MDKException.class);
    }
}
