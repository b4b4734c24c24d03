/*
 * Resolves the activity to open and drives it through its lifecycle to visible, then runs pending
 * main-looper work. It then renders the decor view into an ARGB bitmap and writes it as a PNG.
 * Finally it prints the screen's texts, followed by those of the latest dialog when one is still
 * showing.
 */
package https.socks.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app in its host, Robolectric, as the launcher does (the launcher's activity
 * through create, start and resume), saves the screen as target/screen.png and prints the texts on
 * it. -Dscreen=<activity class> opens another screen instead.
 * Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // An empty default keeps the launcher intent.
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            intent = new Intent().setClassName(app, screen);
        }
        // asSubclass throws when the named class is not an Activity.
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // visible attaches the window, so the decor view is laid out and has a size to draw.
        Activity activity = Robolectric.buildActivity(type, intent).create().start().resume().visible().get();
        // Runs work posted to the main looper, such as dialogs shown at start, before the screen
        // is captured.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.print(TestHost.texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed; a dismissed one would list texts that
        // are no longer on screen.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            System.out.print(TestHost.texts(dialog.getWindow().getDecorView()));
        }
    }
}
