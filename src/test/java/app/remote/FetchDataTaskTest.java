/*
 * Runs FetchDataTask in Robolectric against the stub server, which is started once for the class,
 * and checks what reaches its callback. One test gets the parsed config from a known endpoint. The
 * other sends an unknown path and expects the callback to get null, with the country stored in
 * collage_prefs left as it was.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StubServerHarness;

/** The remote config through FetchDataTask, as SplashScreen starts it, from the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetchDataTaskTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    @Test
    public void configIsTheServersForTheRequestsCountry() throws Exception {
        // A one-slot array lets the callback lambda set the result, since a lambda can only
        // capture effectively final locals.
        ServerData[] result = new ServerData[1];
        new FetchDataTask(RuntimeEnvironment.getApplication(), data -> result[0] = data)
                .execute("https://server.example/adserver/api/2/copypastefirsttimeuser");
        StubServerHarness.idleUntil(() -> result[0] != null);
        assertEquals("US", result[0].getCountry());
        assertEquals("free", result[0].getTier());
        assertTrue(result[0].isProAvailable());
        assertEquals("cutpaste.premium", result[0].getUpgradeSku());
    }

    @Test
    public void anErrorReplyGivesNullAndKeepsTheStoredConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("collage_prefs", 0).edit().putString("country", "DE").commit();
        // A separate done flag ends the wait, because the expected result is null and so cannot
        // show that the callback has run.
        boolean[] done = new boolean[1];
        ServerData[] result = new ServerData[1];
        new FetchDataTask(app, data -> { result[0] = data; done[0] = true; })
                .execute("https://server.example/nothing/here");
        StubServerHarness.idleUntil(() -> done[0]);
        assertNull(result[0]);
        assertEquals("DE", app.getSharedPreferences("collage_prefs", 0).getString("country", null));
    }
}
