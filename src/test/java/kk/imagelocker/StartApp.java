/*
 * Boots the app as the launcher would and reports its first screen for a person to inspect; it
 * asserts nothing. The launch intent comes from the manifest, and the activity runs through its
 * lifecycle so its views are laid out. The view tree is then printed as text and drawn into a PNG.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the Application named in the manifest, then the activity that
 * the manifest marks MAIN/LAUNCHER. Prints what its first screen shows and saves a picture of it
 * to target/start-screen.png. Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the manifest gives for launching is reused both to find the activity class
        // and to start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start and resume with the launch intent, so the decor view has a
        // size to draw at.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + launcher.getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The picture is sized from the laid-out root, and native graphics mode makes the drawing
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first and prints each non-empty text. A view that is not visible
     * is skipped with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The keypad is summarised by its key count, and its children are still walked, so any
            // key labels print too.
            if (group.getId() == dn3.videolocker.R.id.keyContainer)
                System.out.println("  keypad: " + group.getChildCount() + " keys");
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
