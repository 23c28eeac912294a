package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import work.anzy.anan.server.ReplacementServer;

/** The replacement server's rules that the jobs rest on, asked through the app's own ApiService. */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {
    private ReplacementServer server;
    private ApiService api;

    @Before
    public void startServer() {
        server = ReplacementServer.start(0);
        System.setProperty("anan.server", server.baseUrl());
        api = ((AppController) RuntimeEnvironment.getApplication()).getApiService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> fields(Call<String> call) throws IOException {
        return AppUtils.parseResponse(call.execute().body());
    }

    private static List<ArrayList<String>> rows(Call<String> call) throws IOException {
        return AppUtils.splitTsvRows(call.execute().body());
    }

    /** Signs a member up at the given place and logs in: returns the ONETIME_KEY. */
    private String member(int sex, String latitude, String longitude) throws IOException {
        String uid = fields(api.activate("en", "JP", 1, "15", "work.anzy.anan", "device", "ua", "", "", "", "", latitude, longitude)).get(1);
        assertEquals("SUCCESS", fields(api.registAll(uid, sex, "device-" + uid, "Tester", "30", "Tokyo", "JP", latitude, longitude, "", "", "", "15")).get(0));
        List<String> login = fields(api.init(AppUtils.encodeSessionToken(uid, 4), latitude, longitude, "en", "device-" + uid, "1.0.0", "ua",
                "work.anzy.anan", "", "", "", "", "15"));
        assertEquals("SUCCESS", login.get(0));
        return login.get(1);
    }

    private int points(String key) throws IOException {
        return Integer.parseInt(fields(api.getLoginUserData(key, 1)).get(17));
    }

    @Test
    public void loginFindsTheUidTheTokenWasBuiltFrom() throws IOException {
        String key = member(0, "35.6595", "139.7005");
        assertEquals("SUCCESS", fields(api.getLoginUserData(key, 1)).get(0));
        assertEquals("MISSING", api.init(AppUtils.encodeSessionToken("unknown", 4), "", "", "en", "", "", "", "", "", "", "", "", "").execute().body());
        assertEquals("FAILED", fields(api.getLoginUserData("not a key", 1)).get(0));
    }

    @Test
    public void searchFiltersBySexAndHidesBlockedMembers() throws IOException {
        String key = member(0, "35.6595", "139.7005");
        List<ArrayList<String>> women = rows(api.thumbnailSearch(key, 0, 0, "1", "", "", "", "", "", "", "", "", "", "", "", "", "35.6595", "139.7005", 0));
        assertEquals(3, women.size());
        for (List<String> row : women) assertEquals("1", row.get(1));
        List<ArrayList<String>> tall = rows(api.search(key, 0, 0, "", "", "", "", "175", "", "", "", "", "", "", "", "", "35.6595", "139.7005", "", ""));
        assertEquals(1, tall.size());
        assertEquals("Ren", tall.get(0).get(1));

        assertEquals("SUCCESS", fields(api.blockUser(key, 1)).get(0));
        for (List<String> row : rows(api.thumbnailSearch(key, 0, 0, "1", "", "", "", "", "", "", "", "", "", "", "", "", "35.6595", "139.7005", 0)))
            assertFalse(row.get(0).equals("1"));
    }

    @Test
    public void pointsNeverGoBelowZeroAndAPurchaseIsCreditedOnce() throws IOException {
        String key = member(1, "35.6595", "139.7005");
        int start = points(key);
        // Freeing a member (action 14) costs 30 points each, until the balance no longer covers it.
        int spent = 0, target = 1;
        List<String> reply;
        while ((reply = fields(api.usePoint(key, 14, 0, target++))).get(0).equals("SUCCESS")) spent += 30;
        assertEquals("GERROR", reply.get(2));
        assertEquals(start - spent, points(key));
        assertTrue(points(key) >= 0 && points(key) < 30);

        String productId = rows(api.getProductIds(key)).get(0).get(0);
        String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-1\"}";
        int before = points(key);
        int added = Integer.parseInt(fields(api.submitAndroidConsumable(key, json, "signature")).get(1));
        assertTrue(added > 0);
        assertEquals("0", fields(api.submitAndroidConsumable(key, json, "signature")).get(1));
        assertEquals(before + added, points(key));
    }

    @Test
    public void crossingsAreMembersWithinTheCrossingRange() throws IOException {
        // Signing up in Shibuya, next to Aoi (seed member 1); Haruto (2) is 6 km away at Tokyo station.
        String key = member(0, "35.6596", "139.7006");
        List<String> crossed = new ArrayList<>();
        for (List<String> row : rows(api.getCrossingLogs(key))) crossed.add(row.get(0));
        assertTrue(crossed.contains("1"));
        assertFalse(crossed.contains("2"));
    }
}
