/*
 * Follows the app's start from the splash screen. On a first run it goes through the guide to the
 * five-tab main screen, and the install report and the statistics install and open rows are
 * checked on the stub server; on a later run it goes straight to the tabs. Server counts are read
 * before the start, so only what this run sends is counted. It also checks the remote resource
 * manager's cycle of fetch, notify, read and clear, and what str2int gives for text that is no
 * number.
 */
package cn.com.elrotor.cs4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.com.elrotor.cs.utils.GuideActivity;
import cn.com.elrotor.cs.utils.NullDiskCache;
import cn.com.elrotor.cs.utils.RemoteResourceManager;
import cn.com.elrotor.cs.utils.StringFormatters;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The start: splash, the guide on first run, the main tabs; and the rules the start rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        // Starts the stub server before each test so the start's requests get answers.
        Screens.server();
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheTabs() {
        StubServer server = Screens.server();
        // Sizes taken before the splash starts; every assertion below looks only at entries past
        // these.
        int reports = server.installReports().size();
        int installs = server.stats("/mobile/install.php").size();
        int opens = server.stats("/mobile/open.php").size();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With no firstrun preference stored, the splash opens the guide.
        GuideActivity guide = Screens.next(splash);
        Screens.idleUntil(() -> server.installReports().size() > reports);
        // Exactly one new install report arrives for this start.
        assertEquals(reports + 1, server.installReports().size());
        assertEquals("cs-android-phone", server.installReports().get(reports).get("pname"));
        Screens.click(guide, R.id.btn_guide);
        cs4android main = Screens.next(guide);
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
        assertEquals("index", main.getTabHost().getCurrentTabTag());
        assertNotNull(main.getLocalActivityManager().getActivity("index").findViewById(R.id.ItemLife));
        // Splash and guide each finish as they hand on, leaving only the main screen running.
        assertTrue(main.isFinishing() == false && splash.isFinishing() && guide.isFinishing());
        Screens.idleUntil(() -> server.stats("/mobile/install.php").size() > installs
                && server.stats("/mobile/open.php").size() > opens);
        assertEquals("YOUR_APP_KEY", server.stats("/mobile/open.php").get(opens).get("app_id"));
    }

    @Test
    public void laterRunGoesStraightToTheTabs() {
        // The preference the splash reads; stored as false it skips the guide.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstrun", false).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(Screens.next(splash) instanceof cs4android);
    }

    @Test
    public void resourceManagerThrowsForWhatItDoesNotHoldAndNotifiesOnceStored() throws Exception {
        try {
            // A NullDiskCache holds nothing, so reading any URI fails with an IOException.
            new RemoteResourceManager(new NullDiskCache()).getInputStream(Uri.parse("http://s.image.hnol.net/x/1/auto/a"));
            fail("nothing is held");
        } catch (IOException expected) {
        }
        // Mounts external storage before a manager with a named cache is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RemoteResourceManager rrm = new RemoteResourceManager("cache");
        Uri uri = Uri.parse("http://s.image.hnol.net/x/80x80/auto/avatar/1.png");
        List<Uri> received = new ArrayList<Uri>();
        rrm.addObserver(new RemoteResourceManager.ResourceRequestObserver(uri) {
            @Override
            public void requestReceived(Observable observable, Uri u) {
                received.add(u);
            }
        });
        // The fetch runs on another thread; the observer adds the URI once it is stored.
        rrm.request(uri);
        Screens.idleUntil(() -> !received.isEmpty());
        assertEquals(uri, received.get(0));
        try (InputStream in = rrm.getInputStream(uri)) {
            // 0x89 is the first byte of every PNG signature, so the stored bytes start as an
            // image.
            assertEquals(0x89, in.read());
        }
        rrm.clear();
        try {
            // After clear the same URI is no longer held and reading it throws again.
            rrm.getInputStream(uri);
            fail("cleared");
        } catch (IOException expected) {
        }
    }

    @Test
    public void str2intGivesMinusOneForTextThatIsNoNumber() {
        assertEquals(12, StringFormatters.str2int("12"));
        // Text that is no number and null both map to -1.
        assertEquals(-1, StringFormatters.str2int("abc"));
        assertEquals(-1, StringFormatters.str2int(null));
    }
}
