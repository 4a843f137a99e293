/*
 * start restores the kept data, turns the phone's Bluetooth on and makes a StandInBand advertise
 * before it resolves and launches the launcher activity. open draws and prints one screen, and
 * follow polls the queue of started activities and opens what it finds. Each tap leads back into
 * follow, so the screen it brings up becomes the new front. keep runs only when start finishes
 * without throwing, so a failed run leaves the earlier saved data in place. The shown counter
 * numbers the PNG files in the order the screens open.
 */
package com.huawei.colorbands;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.colorbands.standin.StandInBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app as the launcher does: the activity that the manifest marks MAIN/LAUNCHER, with
 * that intent. Lets its handlers run for a moment and follows the screens it opens, writing what
 * each shows to target/start-N.png and printing its visible texts. As a phone does, it keeps the
 * app's preferences and databases between starts (target/start-data). -Dstart.tap=ID[,ID…] taps
 * the views with those ids on the last screen, as a finger does.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * A relative path, resolved against the process's working directory.
     */
    private static final File KEPT = new File("target/start-data");
    private int shown = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restore(app);
        StandInBand.phoneBluetoothOn();
        new StandInBand("C0:11:22:33:44:55").advertise();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first match; with no launcher activity in the manifest this throws
        // IndexOutOfBoundsException.
        ResolveInfo found = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, found.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Activity front = follow(app, open(launch));
        String taps = System.getProperty("start.tap", "");
        // An empty property splits to one empty string, which the trim check skips; "a, b" taps a,
        // then b.
        for (String id : taps.split(",")) {
            if (!id.trim().isEmpty()) {
                System.out.println("Tap " + id.trim());
                // getIdentifier resolves the id name in the app's own package; a name with no
                // matching view fails the run at that tap.
                front.findViewById(app.getResources().getIdentifier(id.trim(), "id", app.getPackageName())).performClick();
                front = follow(app, front);
            }
        }
        keep(app);
    }

    /** Starts one screen as Android does and shows it once its handlers have run for a second. */
    private Activity open(Intent intent) throws Exception {
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // decor has a size before it is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Robolectric's paused main looper runs posted work only when told; idleFor moves its
        // clock on a second and runs the messages that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this relies on the decor having been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The pre-increment numbers files from 1, so the launcher screen is start-1.png.
        File png = new File("target/start-" + (++shown) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getName() + " (" + png + "):");
        printTexts(decor);
        return activity;
    }

    /**
     * Lets the app run up to 15 s more, a tenth of a second at a time so that its worker threads
     * keep pace, and opens each screen that it starts meanwhile.
     */
    private Activity follow(Application app, Activity front) throws Exception {
        // tick goes back to 0 after each new screen, so every screen gets its own 15 s window.
        // hops caps the chain at five screens, so screens that keep starting others cannot loop
        // forever.
        for (int tick = 0, hops = 0; tick < 150 && hops < 5; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads wall-clock time, while idleFor moves only
            // the simulated clock.
            Thread.sleep(10);
            Intent next = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes the intent from the queue, so intents for other
            // packages or with no component are dropped, not opened.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                front = open(next);
                tick = 0;
                hops++;
            }
        }
        return front;
    }

    private static void printTexts(View view) {
        // isShown leaves out texts under hidden or gone parents, and empty texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void restore(Application app) throws Exception {
        // The parent of a database path is the app's databases folder; on the first run the kept
        // folder is missing and copy does nothing.
        copy(new File(KEPT, "databases"), app.getDatabasePath("x").getParentFile());
        File prefs = new File(KEPT, "prefs.bin");
        // With no prefs file, as on the first run, the preferences are left at their defaults; the
        // databases were still copied above.
        if (!prefs.exists()) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefs))) {
            for (Map.Entry<String, ?> e : ((Map<String, ?>) in.readObject()).entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    editor.putBoolean(e.getKey(), (Boolean) v);
                } else if (v instanceof Integer) {
                    editor.putInt(e.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    editor.putLong(e.getKey(), (Long) v);
                } else if (v instanceof Float) {
                    editor.putFloat(e.getKey(), (Float) v);
                } else if (v instanceof Set) {
                    editor.putStringSet(e.getKey(), (Set<String>) v);
                } else {
                    // Any other value is cast to String.
                    editor.putString(e.getKey(), (String) v);
                }
            }
        }
        // commit writes synchronously, so the values are in place before the launcher activity is
        // built.
        editor.commit();
    }

    private static void keep(Application app) throws Exception {
        copy(app.getDatabasePath("x").getParentFile(), new File(KEPT, "databases"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(KEPT, "prefs.bin")))) {
            // The values are copied into a HashMap so that the object written is a serializable
            // map, whatever map type getAll returns.
            out.writeObject(new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(app).getAll()));
        }
    }

    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        File[] files = from.listFiles();
        // listFiles returns null for a missing folder, and the loop then copies nothing; only
        // plain files one level deep are copied, and subfolders are skipped.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
