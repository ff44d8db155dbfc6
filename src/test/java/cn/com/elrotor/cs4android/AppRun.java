package cn.com.elrotor.cs4android;

import android.app.Activity;

import cn.com.elrotor.cs.utils.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, with the stub server answering; prints each screen that
 * shows and saves a picture of it under target/screens/. Run: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Screens.server();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        while (true) {
            String name = screen.getClass().getSimpleName();
            System.out.println("screen: " + name);
            Screens.save(screen, name);
            // The main tab screen is the last one, so the loop ends only when it is reached.
            if (screen instanceof cs4android) {
                return;
            }
            // The guide screen is left by tapping its button, so it is tapped before the next
            // screen is looked for.
            if (screen instanceof GuideActivity) {
                Screens.click(screen, R.id.btn_guide);
            }
            screen = Screens.next(screen);
        }
    }
}
