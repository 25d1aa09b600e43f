/*
 * Starts the stub server, opens the app's launch intent under Robolectric, then follows each
 * activity the current one starts, printing each screen's class name and visible texts. Following
 * stops after eight seconds of looper and wall time pass with no new screen. The last screen is
 * then laid out at 480×800, drawn and saved as a PNG.
 */
package com.cyvaza.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README): starts stubs/server, then launches the app as Android does (the
 * manifest's Application, then its LAUNCHER activity) and lets its own flow run, printing each
 * screen that comes to the front with its texts and saving target/last-screen.png. It clicks
 * nothing. Not a test: surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer.ensureStarted();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Each new screen restarts the eight-second quiet period, so chains of timed screens are
        // followed to the end.
        Activity current = open(intent);
        long quietUntil = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < quietUntil) {
            // idleFor moves the looper clock on by 100 ms and runs timers that fall due; the short
            // real sleep gives background threads, such as network calls, time to post their
            // replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            // Intents with no component are not followed.
            if (next != null && next.getComponent() != null) {
                current = open(next);
                quietUntil = System.currentTimeMillis() + 8000;
            }
            Thread.sleep(20);
        }
        View root = current.getWindow().getDecorView();
        // Layout is forced to a fixed 480×800, so the saved picture has a known size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The component's class must be an Activity on the test classpath; Class.forName throws
        // otherwise.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling after setup lets posted work finish before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + type.getName() + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden subtrees are skipped, so only texts that are shown get printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n    ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
