/*
 * Boots the app the way the launcher would: it points App at a freshly started ShopServer,
 * resolves the launcher activity from the package manager, runs it through setup, then starts
 * whatever activity the splash requested and renders that screen's window to a PNG under
 * target/screenshots. Nothing is asserted; a failure is any exception, which Launch.main reports.
 */
package ir.sysalio.charity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ShopServer;

/**
 * Not a surefire test (its name does not end in Test): Launch.main runs it. Starts the stand-in
 * server, points the real App at it, starts the launcher activity, lets the splash delay pass and
 * saves a screenshot of the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        ShopServer server = new ShopServer().start();
        // Set before any activity starts so the app's requests go to this server.
        App.SERVER_URL = server.baseUrl();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The launcher class is read from the manifest's launch intent instead of being named
        // here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        // Three seconds of main-looper time let the splash's delayed start fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity reached = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        shadowOf(getMainLooper()).idle();
        View decor = reached.getWindow().getDecorView();
        // Pixels are real only because the class runs in native graphics mode; the decor view's
        // laid-out size sets the bitmap size.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File("target/screenshots/launch.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("reached " + reached.getClass().getName() + ", screenshot " + png.getAbsolutePath());
        server.stop();
    }
}
