/*
 * Runs the app's launch under Robolectric. It builds SplashActivity, advances the main looper by
 * CLOSE_TIME, and then builds the activity named in the intent the splash started, using that same
 * intent. The screen's visible text is printed by walking the view tree, and the decor view is
 * drawn into a bitmap that is saved as a PNG.
 */
package com.vallabex.fetalheartrate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallabex.fetalheartrate.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, with Robolectric as the host: SplashActivity, then the
 * activity it starts. Prints that screen and writes target/screenshot.png. Run by the README's
 * start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs whatever the main looper has due within CLOSE_TIME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.CLOSE_TIME));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric does not launch a started activity by itself, so the class named in the
        // intent is built here with that intent.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Runs anything the new screen posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Activity: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + screen.getTitle());
        printTexts(root);

        // The decor view must have a non-zero size from setup's layout, because createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist for the
        // stream to open.
        File png = new File(System.getProperty("user.dir"), "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // Only TextViews that are shown and have text are printed. A TextView is never searched
        // further.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
