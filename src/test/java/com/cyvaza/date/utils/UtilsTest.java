/*
 * Pins down the behaviour of the utility classes. JsonUtils falls back to "", 0, false or null for
 * missing or null keys. NetworkUtils answers and shows a toast by the shown convention. Encrypter
 * decrypts what another instance encrypted.
 */
package com.cyvaza.date.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A reply without a key, or with null, reads as "", 0, false or null instead of throwing. */
    @Test
    public void jsonMissingKeys() throws Exception {
        // "status" is the string "1", "photos" is JSON null, and "data" is a string that holds a
        // JSON object.
        JSONObject reply = new JSONObject("{\"status\":\"1\",\"photos\":null,\"data\":\"{\\\"pages\\\":3}\"}");
        assertEquals("", JsonUtils.getString(reply, "statusDetail"));
        assertEquals("", JsonUtils.getString(reply, "photos"));
        assertEquals("", JsonUtils.getString(null, "status"));
        // The string "1" is read as the int 1.
        assertEquals(1, JsonUtils.getInt(reply, "status"));
        // A missing key gives "", and parseInt of "" gives 0.
        assertEquals(0, JsonUtils.parseInt(JsonUtils.getString(reply, "age")));
        assertFalse(JsonUtils.getBoolean(reply, "needPay"));
        assertNull(JsonUtils.getJSONArray(reply, "missingFields"));
        // getJSONObject turns the string value of "data" into an object, so "pages" reads as 3.
        assertEquals(3, JsonUtils.getInt(JsonUtils.getJSONObject(reply, "data"), "pages"));
    }

    /** Every NetworkUtils name answers true only when offline, and then shows the net-error toast. */
    @Test
    public void networkTrueMeansOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's default connected network makes this false, and no toast is shown yet.
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, all three methods return true, and afterwards a toast exists.
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertTrue(NetworkUtils.isNetworkUnavailable(context));
        assertTrue(NetworkUtils.shouldSkip(context));
        assertNotNull(ShadowToast.getLatestToast());
    }

    /** A password stored encrypted is read back by a new Encrypter. */
    @Test
    public void encrypterRoundTrip() {
        // Two separate instances are used, so the round trip needs no state kept in one Encrypter.
        String stored = new Encrypter().encrypt("secret密码1");
        assertNotEquals("secret密码1", stored);
        assertEquals("secret密码1", new Encrypter().decrypt(stored));
    }
}
