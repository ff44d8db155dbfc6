package cn.com.elrotor.cs4android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Test helper: drives screens the way the app starts them, with the stub server answering. */
public class Screens {

    /**
     * Called before any screen starts so the app's startup requests find the stub server
     * answering.
     */
    public static StubServer server() {
        return StubServer.start();
    }

    /** Runs the main looper until the condition holds; background work runs on real threads. */
    public static void idleUntil(BooleanSupplier condition) {
        // A 60-second cap, so a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idles before each check, so main-thread work posted by finished background tasks
            // runs before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The pause lets real background threads make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the background tasks started so far (AsyncTask runs them one after another). */
    public static void drain() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in submission order, so this marker runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        idleUntil(done::get);
        // A last pass for results the earlier tasks posted to the main looper after the check in
        // idleUntil had already seen the marker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, and starts that with the Intent the app sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the one non-null result is kept
        // in the array; another call would not return it again.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The Intent must name its component. An implicit Intent has none, and this line then
            // throws.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen a home tile opens, from the main screen as the app starts it. */
    public static <T extends Activity> T fromHomeTile(int tile) {
        // The server is started before the activity, so its startup calls get answers.
        server();
        cs4android home = open(new Intent(RuntimeEnvironment.getApplication(), cs4android.class));
        // The tiles live in the "index" tab's activity, so the click and the started Intent come
        // from it, not from the tab host.
        Activity index = home.getLocalActivityManager().getActivity("index");
        click(index, tile);
        return next(index);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id under the view or in the activity. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The rows the list's adapter gives below its header views. */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Adapter positions count the header views first, so the loop starts after them. A list
        // with no adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The list's last row as the list shows it, scrolled into view. */
    public static View lastRow(ListView list) {
        // Selection only requests a layout. Children are read after it has run, so the last child
        // is the scrolled-to row.
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil(() -> !list.isLayoutRequested());
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** A finger pulling the list down from its top and letting go. */
    public static void pullToRefresh(AbsListView list) {
        list.setSelection(0);
        idleUntil(() -> !list.isLayoutRequested());
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp. The finger moves from y 10 to 1000, a 990 px pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** A finger's tap at (x, y) on the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so it reads as a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A condition that is already true idles the main looper exactly once.
        idleUntil(() -> true);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // createBitmap rejects a zero width or height, which a window that has not been laid out
        // reports. Such a window gives a 1 x 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
