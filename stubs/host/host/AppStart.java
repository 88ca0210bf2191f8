/*
 * The start command's host program (see README): runs the app under Robolectric from the
 * manifest's launcher against the stub server, follows each activity the app starts, prints the
 * screen and its visible texts, and writes a PNG of each screen to target/screens/.
 * Run: mvn test -Dtest=AppStart
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHost.serveApp();
        Activity screen = AppHost.launch();
        for (int n = 1; screen != null && n <= 10; n++) {
            AppHost.settle(1500);
            String name = screen.getClass().getSimpleName();
            System.out.println("== screen " + n + ": " + name);
            for (String text : AppHost.visibleTexts(screen)) System.out.println("   " + text);
            File png = new File("target/screens/" + n + "-" + name + ".png");
            AppHost.screenshot(screen, png);
            System.out.println("   (picture: " + png + ")");
            screen = AppHost.next(5000);
        }
    }
}
