/*
 * Checks the building blocks that other code relies on. NameValueList is parsed and written in its
 * post, plain, path, serialised and JSON forms. The tests also cover VideoItem through a Parcel,
 * UrlUtils path extraction, XEncode round trips, AppConfig's split between persisted and in-memory
 * settings, and the size, speed, duration and count formats. No server is started. Only the
 * AppConfig test touches state shared across the process.
 */
package com.lanreza.eletube;

import android.content.Context;
import android.os.Parcel;

import com.lanreza.eletube.model.NameValueList;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.utils.NumberFormatter;
import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.utils.UrlUtils;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The foundation's rules: parameter lists, the codec, the settings store and the formats the screens show. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * The title holds &, =, %, +, / and ? so that encoding has to escape it. An int value and an
     * empty value are included as well.
     */
    private static NameValueList sample() {
        NameValueList list = new NameValueList();
        list.add("title", "Tom & Jerry = 100% +/?");
        list.add("id", 42);
        list.add("empty", "");
        return list;
    }

    /**
     * Lists are compared position by position, so order must survive each round trip.
     */
    private static void assertSameList(NameValueList expected, NameValueList actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).name, actual.get(i).name);
            assertEquals(expected.get(i).value, actual.get(i).value);
        }
    }

    @Test
    public void nameValueListRoundTrips() throws Exception {
        // The request body (values encoded) parses back to the raw values, as a string and as an entity.
        NameValueList body = sample();
        // The values are encoded in place. Parsing the body back must give the raw sample, so
        // fromPostStr decodes what encodeAllValues wrote.
        body.encodeAllValues();
        NameValueList parsed = new NameValueList();
        parsed.fromPostStr(body.toString());
        assertSameList(sample(), parsed);
        StringEntity entity = new StringEntity(body.toString(), "UTF-8");
        entity.setContentType("application/x-www-form-urlencoded");
        NameValueList fromEntity = new NameValueList();
        fromEntity.fromHttpEntity(entity);
        assertSameList(sample(), fromEntity);
        // An entity that cannot be read gives no pairs.
        InputStreamEntity broken = new InputStreamEntity(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }, -1);
        broken.setContentType("application/x-www-form-urlencoded");
        NameValueList none = new NameValueList();
        none.fromHttpEntity(broken);
        assertEquals(0, none.size());

        // The plain form splits on the first separator only; a pair without one has no value.
        NameValueList plain = new NameValueList();
        // "a=b=c" splits at the first = into a and b=c. "flag" has no separator, so its value is
        // null and prints as "null".
        plain.fromStr("a=b=c;flag;n=1", ";", "=");
        assertEquals("a=b=c&flag=null&n=1", plain.toString());
        assertEquals(1, plain.getValueInt("n", 0));
        // getValueInt falls back to the default when the value, here b=c, is not a number.
        assertEquals(7, plain.getValueInt("a", 7));
        // The path form writes each pair as /name/value, with null printed as "null".
        assertEquals("/a/b=c/flag/null/n/1", plain.toPathString());

        // put and setValue change the first match or append.
        plain.add("n", "2");
        // After the add there are two n entries. put changes only the first one, from 1 to 3, and
        // setValue appends sign=9 because there is no sign entry yet.
        plain.put("n", "3");
        plain.setValue("sign", 9L);
        assertEquals("a=b=c&flag=null&n=3&n=2&sign=9", plain.toString());
        // remove drops only the first n, so the n=2 added earlier is what remains.
        plain.remove("n");
        assertEquals("2", plain.getValue("n"));
        assertEquals("", new NameValueList().toString());

        // Stored and read back whole (DomainMapper keeps its list this way).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialisation must rebuild the same names and values in the same order.
        new ObjectOutputStream(bytes).writeObject(sample());
        NameValueList back = (NameValueList) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSameList(sample(), back);

        // Caption entries come from JSON; encrypted fields decode back.
        NameValueList json = new NameValueList();
        // JSON numbers are kept as their string form, so n=2 reads back as "2".
        json.addByJson(new JSONObject("{\"lc\":\"en\",\"n\":2}"));
        assertEquals("en", json.getValue("lc"));
        assertEquals("2", json.getValue("n"));
        // addEncrypt stores the XEncode form of the value; decoding it gives back the original
        // text, including the non-ASCII characters.
        json.addEncrypt("log_data", "[{\"a\":\"\u65e5\u672c\"}]");
        assertEquals("[{\"a\":\"\u65e5\u672c\"}]", XEncode.Decode(json.getValue("log_data")));
    }

    @Test
    public void videoItemReadsBackFromAParcelAndPlainUrlsKeepTheirPath() {
        VideoItem item = new VideoItem();
        item.put(VideoItem.kTitle, "Caf\u00e9");
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before reading, then recycled once the item has been
        // read back.
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        VideoItem back = parcel.readParcelable(VideoItem.class.getClassLoader());
        parcel.recycle();
        assertEquals("Caf\u00e9", back.getTitle());

        // The scheme and host are dropped, while the path and any query string are kept.
        assertEquals("/hls/a/1.ts", UrlUtils.getPathAndQuery("http://h.example/hls/a/1.ts"));
        assertEquals("/hls/a/1.ts?k=v", UrlUtils.getPathAndQuery("http://h.example/hls/a/1.ts?k=v"));
    }

    @Test
    public void xEncodeRoundTrips() {
        String text = "{\"name\":\"Caf\u00e9 \u65e5\u672c\",\"n\":[1,2]}\n";
        String encoded = XEncode.Encode(text);
        // The encoded form has no line break even though the input ends with one.
        assertFalse(encoded.contains("\n"));
        assertEquals(text, XEncode.Decode(encoded));
        assertEquals("", XEncode.Decode(XEncode.Encode("")));
    }

    @Test
    public void settingsKeepListedKeysInPreferencesAndOthersInMemory() {
        // keep_download is written through to SharedPreferences, while core_memory_only lives only
        // in memory, as the prefs checks below show.
        AppConfig.putSetting("keep_download", "no");
        AppConfig.putSetting("core_memory_only", "x");
        assertEquals("no", AppConfig.getSetting("keep_download"));
        assertEquals("x", AppConfig.getSetting("core_memory_only"));
        // The preferences file is named after the app's data folder.
        android.content.SharedPreferences prefs = appContext().getSharedPreferences(AppRunner.dataFolderName(), Context.MODE_PRIVATE);
        assertEquals("no", prefs.getString("keep_download", null));
        assertFalse(prefs.contains("core_memory_only"));

        // Booleans: missing reads true, "yes" in any case true, anything else false.
        assertTrue(AppConfig.getBoolean("core_missing_flag"));
        AppConfig.putBoolean("core_flag", false);
        // putBoolean(false) stores "no". Only "yes", in any letter case, reads as true, so "true"
        // reads false.
        assertEquals("no", AppConfig.getSetting("core_flag"));
        assertFalse(AppConfig.getBoolean("core_flag"));
        AppConfig.putSetting("core_flag", "YES");
        assertTrue(AppConfig.getBoolean("core_flag"));
        AppConfig.putSetting("core_flag", "true");
        assertFalse(AppConfig.getBoolean("core_flag"));

        // Ints: missing reads -1.
        assertEquals(-1, AppConfig.getInt("core_missing_int"));
        AppConfig.putInt("core_int", 1920);
        assertEquals(1920, AppConfig.getInt("core_int"));
    }

    /**
     * AppConfig's private static instance is read by reflection to get the Context it stores
     * preferences with.
     */
    private static Context appContext() {
        try {
            java.lang.reflect.Field f = AppConfig.class.getDeclaredField("instance");
            f.setAccessible(true);
            return ((AppConfig) f.get(null)).context;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void formatsTheScreensShow() {
        // Sizes under 1024 are shown in bytes. 1024 shows as "1KB" with no ".0", 1536/1024 gives
        // "1.5KB", and 2469606195/1073741824 is about 2.3, giving "2.3GB".
        assertEquals("0B", StringUtils.formatSize(0));
        assertEquals("1023B", StringUtils.formatSize(1023));
        assertEquals("1KB", StringUtils.formatSize(1024));
        assertEquals("1.5KB", StringUtils.formatSize(1536));
        assertEquals("998MB", StringUtils.formatSize(998L * 1024 * 1024));
        assertEquals("2.3GB", StringUtils.formatSize(2469606195L));
        assertEquals("1.5KB", StringUtils.formatFileSize(1536));
        // 2000/1024 is about 1.95, shown as "2KB/s". Under 1024 the fraction is dropped, so 512.9
        // shows "512B/s".
        assertEquals("2KB/s", StringUtils.formatSpeed(2000.0));
        assertEquals("512B/s", StringUtils.formatSpeed(512.9));

        // Seconds become m:ss, or h:mm:ss from an hour up: 3725 is 1 h, 2 min, 5 s. Text that is
        // already formatted passes through, and null gives "".
        assertEquals("0:05", StringUtils.formatDuration("5"));
        assertEquals("2:05", StringUtils.formatDuration("125"));
        assertEquals("1:02:05", StringUtils.formatDuration("3725"));
        assertEquals("10:12", StringUtils.formatDuration("10:12"));
        assertEquals("1h 38m", StringUtils.formatDuration("1h 38m"));
        assertEquals("", StringUtils.formatDuration(null));

        // Counts are cut, not rounded: 1999 shows "1K" and 999999 shows "999K". Strings are parsed
        // first, empty or null give "0", and non-numeric text is returned as it is.
        assertEquals("999", NumberFormatter.formatCount(999));
        assertEquals("1K", NumberFormatter.formatCount(1999));
        assertEquals("999K", NumberFormatter.formatCount(999999));
        assertEquals("1.5M", NumberFormatter.formatCount(1500000));
        assertEquals("20K", NumberFormatter.formatCount("20400"));
        assertEquals("2.5M", NumberFormatter.formatCount("2500000"));
        assertEquals("0", NumberFormatter.formatCount(""));
        assertEquals("0", NumberFormatter.formatCount((String) null));
        assertEquals("n/a", NumberFormatter.formatCount("n/a"));
        // The short form keeps numbers up to 9999 as they are and shows 12345 as "12k", with a
        // lowercase k.
        assertEquals("9999", NumberFormatter.formatShortCount(9999));
        assertEquals("12k", NumberFormatter.formatShortCount(12345));
    }
}
