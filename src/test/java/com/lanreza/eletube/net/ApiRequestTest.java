/*
 * Exercises ApiRequest end to end against a local ApiServer that setUp starts and tearDown stops.
 * Each request is configured with the url_hometab setting key, a cache age in hours and a Replies
 * recorder. The test then waits on the recorder until the expected number of replies has arrived.
 * The envelope test rebuilds the field order and the MD5 signature from what the server received
 * and compares them. The cache test steers the on-disk entries through their file timestamps and
 * the shadowed connectivity state, and setUp creates the cache directory so those entries can be
 * written.
 */
package com.lanreza.eletube.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ApiRequest against the server stand-in: the envelope, the reply cache and isSuccess. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * Assigned in setUp and stopped in tearDown, so call counts and last parameters are read from
     * this test's server.
     */
    private ApiServer server;

    /** Records each reply handed to validate and answers as told. */
    static final class Replies implements ContentValidator {
        /**
         * Every reply in arrival order. Tests poll its size to know a callback ran, and a null
         * entry means validate was given null.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Returned from validate. Setting it to false makes the request treat a reply as rejected,
         * which for a cached entry leads to its deletion.
         */
        boolean answer = true;

        @Override
        public boolean validate(String content) {
            seen.add(content);
            return answer;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        new File(AppConfig.getSetting("gPathCache")).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tag parameter makes each cache key distinct, because the entry's file name comes from
     * the setting key plus the params text.
     */
    private static ApiRequest request(String tag, int cacheHours, Replies replies) {
        ApiRequest request = new ApiRequest();
        request.configure("url_hometab", cacheHours, replies);
        request.params.add("tag", tag);
        return request;
    }

    /**
     * The digest is read as unsigned because BigInteger gets signum 1, and %032x puts back leading
     * zeros the number would drop.
     */
    private static String md5(String s) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, hash));
    }

    @Test
    public void envelopeAddsRuntimeFieldsSortsAndSigns() throws Exception {
        Replies replies = new Replies();
        ApiRequest request = request("envelope", 0, replies);
        request.params.add("alpha", "a b&c=\u00fc");
        request.execute();
        // execute answers asynchronously here, so the check waits until exactly one reply is
        // recorded.
        AppRunner.waitFor("form reply", () -> replies.seen.size() == 1);
        assertTrue(ApiRequest.isSuccess(replies.seen.get(0)));

        Map<String, String> sent = server.lastParams("hometab");
        List<String> names = new ArrayList<>(sent.keySet());
        // remove returns the name it takes off, so this one line checks the last name and trims it
        // before the order check.
        assertEquals("sign comes last", "sign", names.remove(names.size() - 1));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("uuid", "appver", "appid", "osver", "language",
                "network_type", "alpha", "tag")));
        // The remaining names must already be in natural String order, so the request sorts its
        // fields before sending.
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
        // The value arrives exactly as added, so the space, the & and = signs and the non-ASCII
        // character survive form encoding.
        assertEquals("a b&c=\u00fc", sent.get("alpha"));
        // Rebuilds the signed text as name=value& for each sorted field, trailing & included, then
        // appends the salt before hashing. For example, fields a=1 and b=2 give a=1&b=2& followed
        // by the salt.
        StringBuilder signed = new StringBuilder();
        for (String name : names) {
            signed.append(name).append('=').append(sent.get(name)).append('&');
        }
        assertEquals(md5(signed + "YOUR_SIGN_SALT"), sent.get("sign"));

        // executeAsync sends a body over 1024 chars gzipped; the server reads it whole.
        Replies big = new Replies();
        ApiRequest gz = request("gzip", 0, big);
        // At 1500 characters the body is over 1024, the size past which executeAsync gzips it.
        String blob = String.join("", Collections.nCopies(1500, "x"));
        gz.params.add("blob", blob);
        gz.executeAsync();
        AppRunner.waitFor("gzip reply", () -> big.seen.size() == 1);
        assertEquals(blob, server.lastParams("hometab").get("blob"));
        assertTrue(ApiRequest.isSuccess(big.seen.get(0)));
    }

    @Test
    public void isSuccessWantsStatusOne() {
        assertTrue(ApiRequest.isSuccess("{\"status\":1}"));
        assertTrue(ApiRequest.isSuccess("{\"status\":\"1\"}"));
        assertFalse(ApiRequest.isSuccess("{\"status\":\"0\"}"));
        assertFalse(ApiRequest.isSuccess("{\"data\":\"x\"}"));
        assertFalse(ApiRequest.isSuccess("not json"));
        assertFalse(ApiRequest.isSuccess(null));
    }

    @Test
    public void cachedReplyIsServedWithoutARequestAndOfflineAtAnyAge() throws Exception {
        // nanoTime makes the tag unique, so no earlier entry is already cached under this key.
        String tag = "cache" + System.nanoTime();
        Replies first = new Replies();
        request(tag, 1, first).execute();
        AppRunner.waitFor("first reply", () -> first.seen.size() == 1);
        // A single server call shows the first request found no entry and went to the network.
        assertEquals(1, server.calls("hometab").size());

        // A fresh entry is handed to validate at once, with no request.
        Replies second = new Replies();
        request(tag, 1, second).execute();
        // Compared with no wait: a fresh cached entry is handed to validate inside execute itself.
        assertEquals(first.seen, second.seen);
        assertEquals(1, server.calls("hometab").size());

        // An entry older than the age is not used online...
        File entry = new File(AppConfig.getSetting("gPathCache"), String.valueOf(("url_hometab" + "tag=" + tag).hashCode()));
        assertTrue(entry.isFile());
        // Three hours back, which is past the one-hour age the requests are given.
        long old = System.currentTimeMillis() - 3 * 60 * 60 * 1000L;
        entry.setLastModified(old);
        Replies stale = new Replies();
        request(tag, 1, stale).execute();
        // Checked right after execute: a stale entry is not handed over synchronously, so validate
        // has not run yet.
        assertTrue(stale.seen.isEmpty());
        AppRunner.waitFor("fresh reply", () -> stale.seen.size() == 1);
        assertEquals(2, server.calls("hometab").size());

        // ...but offline an entry of any age is served.
        entry.setLastModified(old);
        ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // Kept so the finally block can restore connectivity for the steps that follow.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadow.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        try {
            assertFalse(AppConfig.isNetworkAvailable());
            Replies offline = new Replies();
            request(tag, 1, offline).execute();
            assertEquals(first.seen, offline.seen);
            // Still two calls, because offline nothing is sent.
            assertEquals(2, server.calls("hometab").size());
        } finally {
            shadow.setActiveNetworkInfo(online);
        }

        // A cached entry that validate rejects is deleted, and the request goes out.
        entry.setLastModified(System.currentTimeMillis());
        Replies rejecting = new Replies();
        rejecting.answer = false;
        request(tag, 1, rejecting).execute();
        assertFalse(entry.exists());
        // Two replies arrive: the rejected cached content, then the server's reply, which this
        // recorder also rejects.
        AppRunner.waitFor("reply after delete", () -> rejecting.seen.size() == 2);
        assertEquals(3, server.calls("hometab").size());

        // An entry whose characters span the file's 1 KB read blocks comes back whole.
        String text = "{\"status\":1,\"data\":\"x" + "\u00e9".repeat(600) + "\"}";
        // Written straight through FileCache under the key a request tagged tag+"u" will compute,
        // so a fresh entry exists with no server call.
        FileCache.getInstance().writeCache(String.valueOf(("url_hometab" + "tag=" + tag + "u").hashCode()), text);
        Replies wide = new Replies();
        request(tag + "u", 1, wide).execute();
        assertEquals(text, wide.seen.get(0));

        // A reply other than 200 reaches validate as null and is not cached.
        AppConfig.putSetting("url_core_missing", server.baseUrl() + "/core_missing");
        Replies missing = new Replies();
        ApiRequest lost = new ApiRequest();
        lost.configure("url_core_missing", 1, missing);
        lost.params.add("tag", tag);
        lost.execute();
        AppRunner.waitFor("no reply", () -> missing.seen.size() == 1);
        assertEquals(null, missing.seen.get(0));
        // No file exists under that key, so the failed reply was not stored.
        assertFalse(new File(AppConfig.getSetting("gPathCache"), String.valueOf(("url_core_missing" + "tag=" + tag).hashCode())).exists());
    }

    /** The context AppConfig answers network questions with (set once per process). */
    private static Context appContext() throws Exception {
        // Reads AppConfig's private static instance by reflection to get its context. Shadowing
        // that context's ConnectivityManager is what changes isNetworkAvailable's answer.
        java.lang.reflect.Field f = AppConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        return ((AppConfig) f.get(null)).context;
    }
}
