/*
 * Tests AppUtils' helpers under Robolectric: splitting server replies into fields and rows,
 * turning a server time into a "time ago" text or a date, an age in whole years from a birth date,
 * and the language tag sent to the server. Several tests change the JVM's default locale and time
 * zone. The fields capture both defaults and restore() puts them back after each test, so no test
 * inherits another's Tokyo or UTC setting.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/** The rules of the server's reply format, times and language that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * The pattern carries no zone, so these strings are read in whatever zone formatTimeAgo
     * assumes; the tests below build them from Tokyo time.
     */
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    /**
     * JUnit builds a new instance for each test, so these hold the defaults from before the test
     * changed them.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void repliesSplitIntoFieldsAndRows() {
        // A tab separates fields and "||" inside a field becomes a newline.
        assertEquals(Arrays.asList("SUCCESS", "line 1\nline 2"), AppUtils.parseResponse("SUCCESS\tline 1||line 2"));
        // The two trailing empty fields are not kept, so only one element is left.
        assertEquals(Collections.singletonList("FAILED"), AppUtils.parseResponse("FAILED\t\t"));
        // Empty and null replies both give an empty list, not a list holding one empty field.
        assertTrue(AppUtils.parseResponse("").isEmpty());
        assertTrue(AppUtils.parseResponse(null).isEmpty());
        // A newline separates rows and a tab separates cells; "||" in a cell still becomes a
        // newline.
        assertEquals(Arrays.asList(Arrays.asList("1", "a"), Arrays.asList("2", "b\nc")),
                AppUtils.splitTsvRows("1\ta\n2\tb||c"));
        assertTrue(AppUtils.splitTsvRows("").isEmpty());
    }

    @Test
    public void timeAgoCountsFromJapanTime() {
        // The device and the server text then share one zone, so only the elapsed time decides the
        // unit.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Context context = RuntimeEnvironment.getApplication();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Tokyo"));
        // A time equal to now shows the "now" text.
        assertEquals(context.getString(R.string.textNow), AppUtils.formatTimeAgo(now.format(SERVER_TIME), context));
        // 5 minutes 10 seconds ago shows 5: leftover seconds are dropped, not rounded.
        assertEquals("5" + context.getString(R.string.textMinute),
                AppUtils.formatTimeAgo(now.minusMinutes(5).minusSeconds(10).format(SERVER_TIME), context));
        // 3 hours 1 minute ago shows 3 hours; minutes are dropped the same way.
        assertEquals("3" + context.getString(R.string.textHour),
                AppUtils.formatTimeAgo(now.minusHours(3).minusMinutes(1).format(SERVER_TIME), context));
        // Whole days since: 50 hours make two days.
        assertEquals("2" + context.getString(R.string.textDay),
                AppUtils.formatTimeAgo(now.minusHours(50).format(SERVER_TIME), context));
        // An empty time gives an empty text.
        assertEquals("", AppUtils.formatTimeAgo("", context));
    }

    @Test
    public void olderTimesShowTheDateInTheDevicesZone() {
        Context context = RuntimeEnvironment.getApplication();
        // 40 days back is past the day range. Hour 5 in Tokyo (UTC+9) is 20:00 of the day before
        // in UTC, so the UTC date differs from the Tokyo date.
        ZonedDateTime tokyo = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).minusDays(40).withHour(5);
        // The device zone changes only after the Tokyo time is taken, so the expected date must
        // come from converting that instant to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        String expected = tokyo.withZoneSameInstant(ZoneId.of("UTC")).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals(expected, AppUtils.formatTimeAgo(tokyo.format(SERVER_TIME), context));
        // A time in the future is shown as its date too.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        String future = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).plusDays(2).format(SERVER_TIME);
        // With both zones in Tokyo, the shown date is the first ten characters, "yyyy/MM/dd", of
        // the server text.
        assertEquals(future.substring(0, 10), AppUtils.formatTimeAgo(future, context));
    }

    @Test
    public void ageInWholeYears() throws Exception {
        // One day short of a 30th birthday. The expected age comes from Period rather than a fixed
        // 29, so leap-day edges agree with java.time.
        LocalDate birth = LocalDate.now().minusYears(30).plusDays(1);
        String expected = String.valueOf(Period.between(birth, LocalDate.now()).getYears());
        // ISO "yyyy-MM-dd" input is accepted.
        assertEquals(expected, AppUtils.daysSinceDate(birth.toString()));
        // The compact "yyyyMMdd" form is accepted too; a birthday exactly 30 years ago today
        // counts as 30.
        assertEquals("30", AppUtils.daysSinceDate(new SimpleDateFormat("yyyyMMdd", Locale.JAPAN)
                .format(java.sql.Date.valueOf(LocalDate.now().minusYears(30)))));
        // A birth date in the future gives "0", not a negative age.
        assertEquals("0", AppUtils.daysSinceDate(LocalDate.now().plusDays(3).toString()));
    }

    @Test
    public void languageTagForTheServer() {
        Locale.setDefault(Locale.JAPAN);
        assertEquals("ja", AppUtils.getLanguageTag());
        Locale.setDefault(Locale.US);
        assertEquals("en", AppUtils.getLanguageTag());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Simplified Chinese (zh-CN) maps to the script tag "zh-Hans", and Traditional (zh-TW) to
        // "zh-Hant".
        assertEquals("zh-Hans", AppUtils.getLanguageTag());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh-Hant", AppUtils.getLanguageTag());
        Locale.setDefault(new Locale("zh", "HK"));
        // Chinese with neither of those two regions falls back to plain "zh".
        assertEquals("zh", AppUtils.getLanguageTag());
        Locale.setDefault(Locale.FRANCE);
        // A language outside the handled ones falls back to "en".
        assertEquals("en", AppUtils.getLanguageTag());
    }
}
