/*
 * Checks the upgrade check and the password change against StandInServer. Both go through
 * ApiClient and reply on the shared Replies handler. Passwords are encrypted the way the app sends
 * them before modifyPwd is called. The password cases run in order, because each successful change
 * alters the server's stored password for the next call.
 */
package com.valvalio.ec.unitdesk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvalio.ec.unitdesk.models.http.SimpleResult;
import com.valvalio.ec.unitdesk.models.http.UpgradeInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Upgrade check and password change. */
public class SettingsApiTest extends StandInTest {

    /**
     * Varies only the package code and the installed version code; the other arguments are fixed.
     * Returns null when the server offers nothing newer.
     */
    private UpgradeInfo upgrade(String packageCd, int versionCode) throws Exception {
        ApiClient.upgrade(replies, 1, null, packageCd, versionCode, "1", null, "15", "UNIDESK_ACTION_UPGRADE");
        return (UpgradeInfo) replies.await(1).obj;
    }

    @Test
    public void upgradeOffersTheChannelsNewerVersionOnly() throws Exception {
        // Channel 2001 at version 1 is offered 1.1 with forceUpdate "2". Channel 2002 at version 2
        // gets forceUpdate "1". Channel 2001 at version 2 gets nothing.
        UpgradeInfo official = upgrade("2001", 1);
        assertEquals("1.1", official.softVersion);
        assertEquals("2", official.forceUpdate);
        // The offered download address must answer HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(official.upgradeUrl).openConnection()).getResponseCode());
        assertEquals("1", upgrade("2002", 2).forceUpdate);
        assertNull(upgrade("2001", 2));
    }

    /** What utils.Des3 sends: DESede/ECB/PKCS5Padding, the key's bytes in 24, Base64. */
    private static String des3(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESede needs a 24-byte key; Arrays.copyOf cuts the key's UTF-8 bytes to 24 or pads them
        // with zero bytes.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("<DES_KEY>".getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private SimpleResult modifyPwd(String newPwd, String oldPwd) throws Exception {
        ApiClient.modifyPwd(replies, 2, "S1001", des3(newPwd), des3(oldPwd), "UNIDESK_ACTION_UPDATE_PWD");
        return (SimpleResult) replies.await(2).obj;
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        // Trace: a wrong old password fails with result code "1". The right old one, 123456, sets
        // 654321. Giving 123456 as the old password again then fails, because the stored password
        // is now 654321.
        SimpleResult wrong = modifyPwd("654321", "111111");
        assertEquals("1", wrong.resultCode);
        assertEquals("原密码错误", wrong.resultMsg);
        assertEquals("0", modifyPwd("654321", "123456").resultCode);
        assertEquals("1", modifyPwd("123456", "123456").resultCode);
        // The overload with an area code changes S2001's password in area 0512.
        ApiClient.modifyPwd(replies, 2, "S2001", des3("654321"), des3("123456"), "0512", "UNIDESK_ACTION_UPDATE_PWD");
        assertEquals("0", ((SimpleResult) replies.await(2).obj).resultCode);
    }
}
