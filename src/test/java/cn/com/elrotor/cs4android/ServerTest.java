/*
 * Exercises the app against the stub server: the update check on start, for both a newer and the
 * same version, an API call refused for want of a login, how the statistics sender treats a
 * refused row, and the statistics screen's send button. Each test waits on the main looper through
 * Screens.idleUntil while network work runs on real threads. It polls the server's recorded forms
 * and refusal counts to see what arrived. The update offer is reset after each test, and context()
 * starts statistics once per test instance before any statistics call.
 */
package cn.com.elrotor.cs4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.elrotor.countly.VocCountly;
import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.utils.VocException;

import java.io.File;

import java.util.function.IntSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The stub server as the app's start and its API calls meet it. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Created when the field initializes, so the server is answering before any activity of the
     * test is built.
     */
    private final StubServer server = Screens.server();
    private Context context;

    @After
    public void noUpdate() {
        // Clears the offered version after each test so an offer set here does not carry into the
        // next test's start.
        server.offerUpdate(null);
    }

    @Test
    public void aNewerVersionIsOfferedAndInstalled() {
        server.offerUpdate("9.0");
        cs4android main = Robolectric.buildActivity(cs4android.class).setup().get();
        // The update check runs off the main thread, so the dialog can only be waited for;
        // idleUntil fails after 60 seconds.
        Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("9.0"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // Accepting the offer is expected to start an install Intent for a package file that is
        // not empty, and that comes only after the file is fetched, hence this second wait.
        Screens.idleUntil(() -> (install[0] = shadowOf((Activity) main).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void theSameVersionOffersNothing() throws Exception {
        server.offerUpdate("1.0");
        Robolectric.buildActivity(cs4android.class).setup();
        // A recorded update form proves the check ran; the sleep gives its answer time to come
        // back before the last idle and the check that no dialog appeared.
        Screens.idleUntil(() -> server.lastForm("/client/cs/update.php") != null);
        Thread.sleep(500);
        Screens.idleUntil(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCallThatNeedsLoginGetsTheServersMessage() throws Exception {
        try {
            // Made without any login, so the server's refusal text must surface as the
            // VocException's message.
            new VocApi().getFavThreads(0, 0, 20, context());
            fail("needs login");
        } catch (VocException e) {
            assertEquals("请先登录", e.getMessage());
        }
    }

    @Test
    public void aRefusedStatisticsRowWaitsForTheNextTickInsteadOfBeingResentWithoutEnd() throws Exception {
        // Makes the server refuse action posts until the failing() call with no paths in finally
        // sets it back.
        server.failing("/mobile/action.php");
        try {
            context();
            VocCountly.sharedInstance().recordEvents("7", "0", null);
            Screens.idleUntil(() -> server.refused("/mobile/action.php") > 0);
            Thread.sleep(1500);
            // Two equal refusal counts 1.5 seconds apart show that the refused row is not sent
            // again at once; it waits for the sender's next tick.
            int refused = server.refused("/mobile/action.php");
            Thread.sleep(1500);
            assertEquals(refused, server.refused("/mobile/action.php"));
        } finally {
            server.failing();
        }
    }

    @Test
    public void theStatisticsScreensButtonSendsAnAction() {
        // A sender thread that an earlier init started reads the same table and may send the row
        // to the app's own statistics server (the re-init is left as the code has it).
        IntSupplier actions = () -> (int) Stream.concat(server.stats("stats.example/mobile/action.php").stream(),
                server.stats("/mobile/action.php").stream()).filter(f -> "500".equals(f.get("app_id"))).count();
        // Only rows with app_id 500 count, taken from either path; the count read before the click
        // lets rows from earlier tests be ignored.
        int before = actions.getAsInt();
        Activity screen = Robolectric.buildActivity(cn.com.elrotor.countly.MainActivity.class).setup().get();
        Screens.click(screen, R.id.gongjiao_btn_submit);
        // The click returns before anything is sent, so the test passes once at least one new
        // action row arrives.
        Screens.idleUntil(() -> actions.getAsInt() > before);
    }

    /** The application, with statistics started once as cs4android starts them. */
    private Context context() {
        // Initializes statistics only on first use in this instance; later calls return the same
        // application context.
        if (context == null) {
            context = RuntimeEnvironment.getApplication();
            VocCountly.sharedInstance().init(context, "http://stats.portal.example:8081/mobile/", "YOUR_APP_KEY");
        }
        return context;
    }
}
