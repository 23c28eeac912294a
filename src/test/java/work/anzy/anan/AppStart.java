/*
 * Launches the app under Robolectric from SplashActivity, replays scripted user steps and reports
 * the final screen as text and as a PNG. start loads the saved preferences and builds the first
 * activity. After that, and after each step, it calls run, which advances the main looper and
 * builds every activity the top one starts, so the app moves between screens as on a device. shown
 * keeps the activities in start order, and callers pairs each activity started for a result with
 * its starter, so the result is delivered when it finishes.
 */
package work.anzy.anan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The local start (see README.md): launches the app from its launcher, SplashActivity, under Robolectric against the
 * server named by the property anan.server, lets it run, does the steps given in the property start.steps, then
 * prints what the screen shows and writes it to target/start/screen.png. The app's preferences are kept in
 * target/start/prefs.properties between runs, as a phone keeps them.
 * Steps, separated by ';': ok | cancel (a dialog's buttons), item=N (a list dialog's row N), click=ID, check=ID,
 * text=ID:VALUE (ID is a view id name in R.id), row=ID:N (row N of a list view).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Holds both the saved preferences and the screenshot; it is created just before either is
     * written.
     */
    private static final File DIR = new File("target/start");
    /**
     * Every activity built so far, oldest first; top() picks from its end.
     */
    private final List<Activity> shown = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();

    @Test
    public void start() throws IOException {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // Granted up front, so the app finds location and notification permission already given
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        SharedPreferences prefs = app.getSharedPreferences("PREFS", 0);
        // Preferences must be in place before SplashActivity is built, because setup() runs its
        // onCreate at once.
        loadPrefs(prefs);
        shown.add(Robolectric.buildActivity(SplashActivity.class).setup().get());
        run();
        // An unset property gives one empty step, which is skipped as blank.
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.isBlank()) continue;
            System.out.println("step: " + step.trim());
            step(step.trim());
            run();
        }
        savePrefs(prefs);
        print();
    }

    /** Lets background calls finish and follows the activities the app starts, until it is quiet for a while. */
    private void run() {
        int quiet = 0;
        // Polls every 25 ms for at most 600 rounds, about 15 seconds, and stops sooner after 40
        // quiet rounds in a row, about one second with nothing happening.
        for (int i = 0; i < 600 && quiet < 40; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
            // Read before idleFor, so queued work counts as activity even though idling runs it in
            // the same round.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); // the clock moves as on a phone (Picasso waits on it)
            List<IntentForResult> started = new ArrayList<>(); // every start, with its request code (-1: none)
            // Each start is inserted at the front, so the list holds them in the reverse of the
            // order the shadow hands them out.
            for (IntentForResult s; (s = shadowOf(top()).getNextStartedActivityForResult()) != null; ) started.add(0, s);
            for (IntentForResult s : started) {
                Intent next = s.intent;
                // An intent without a component names no class to build, so it is passed over.
                if (next.getComponent() == null) continue;
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity caller = top();
                    shown.add(Robolectric.buildActivity(type, next).setup().get());
                    // Only starts with a request code are paired with the activity that was on top
                    // when they were made.
                    if (s.requestCode >= 0) callers.put(shown.get(shown.size() - 1), caller);
                } catch (ClassNotFoundException e) {
                    System.out.println("(leaves the app: " + next + ")");
                }
                busy = true;
            }
            // An activity started for a result hands its result to the one that started it when it finishes.
            for (Activity done : new ArrayList<>(callers.keySet())) {
                if (!done.isFinishing()) continue;
                // Removing the pair first means each result is delivered once, with the code and
                // intent the finished activity set.
                shadowOf(callers.remove(done)).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private Activity top() {
        // The newest activity that is not finishing, or the newest of all when every one is
        // finishing.
        for (int i = shown.size() - 1; i >= 0; i--) if (!shown.get(i).isFinishing()) return shown.get(i);
        return shown.get(shown.size() - 1);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts, so steps and the report ignore one already
        // dismissed.
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * The id name is looked up in the showing dialog first and then in the top activity, so a step
     * can address either.
     */
    private View view(String id) {
        int res = top().getResources().getIdentifier(id, "id", top().getPackageName());
        Dialog d = dialog();
        View v = d != null ? d.findViewById(res) : null;
        return v != null ? v : top().findViewById(res);
    }

    private void step(String step) {
        // Splitting with limit 2 keeps any further '=' in the value; text likewise splits only at
        // the first ':', so "text=message:a:b" types "a:b".
        String[] kv = step.split("=", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        switch (kv[0]) {
            case "ok" -> ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            case "cancel" -> ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            case "item" -> {
                ListView list = ((AlertDialog) dialog()).getListView();
                list.performItemClick(list.getAdapter().getView(Integer.parseInt(arg), null, list), Integer.parseInt(arg), 0);
            }
            case "click" -> view(arg).performClick();
            case "check" -> ((CompoundButton) view(arg)).setChecked(true);
            case "text" -> ((TextView) view(arg.split(":", 2)[0])).setText(arg.split(":", 2)[1]);
            case "row" -> {
                AdapterView<?> list = (AdapterView<?>) view(arg.split(":")[0]);
                int n = Integer.parseInt(arg.split(":")[1]);
                // The row number serves as both position and item id, so "row=list:3" clicks
                // position 3.
                list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
            }
            default -> throw new IllegalArgumentException("unknown step " + step);
        }
        // Runs what the step queued on the main thread before run() starts polling again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the activity, the dialog and the texts on the screen, and writes the screen to a PNG. */
    private void print() throws IOException {
        Activity top = top();
        System.out.println("activity: " + top.getClass().getSimpleName());
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog:");
            texts(d.getWindow().getDecorView(), "  ");
        }
        System.out.println("screen:");
        texts(top.getWindow().getDecorView(), "  ");
        View screen = top.getWindow().getDecorView();
        // At least one pixel each way, since a bitmap cannot be created with zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (d != null) {
            View window = d.getWindow().getDecorView();
            // Centres the dialog's window over the screen, as a dialog appears on a device.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        DIR.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(DIR, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(DIR, "screen.png").getAbsolutePath());
    }

    private static void texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Resource ids are above 0xFFFFFF; anything lower, such as -1 for none or a generated
            // id, has no entry name, so the class name is printed instead.
            String id = v.getId() > 0xFFFFFF ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
            System.out.println(indent + id + ": " + ((TextView) v).getText().toString().replace("\n", " / "));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
    }

    private static void loadPrefs(SharedPreferences prefs) throws IOException {
        File file = new File(DIR, "prefs.properties");
        if (!file.exists()) return;
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        SharedPreferences.Editor e = prefs.edit();
        for (String key : p.stringPropertyNames()) {
            String v = p.getProperty(key);
            // Each value is a type tag, a colon and the text: "i:2" becomes putInt 2, "b:true"
            // putBoolean true, any other tag a string; substring(2) skips the tag and colon.
            switch (v.charAt(0)) {
                case 'i' -> e.putInt(key, Integer.parseInt(v.substring(2)));
                case 'b' -> e.putBoolean(key, Boolean.parseBoolean(v.substring(2)));
                default -> e.putString(key, v.substring(2));
            }
        }
        // commit writes at once, so the values are there when SplashActivity reads them.
        e.commit();
    }

    private static void savePrefs(SharedPreferences prefs) throws IOException {
        Properties p = new Properties();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            Object v = e.getValue();
            // REGIST_CD stored as 2 is written as "i:2", the form loadPrefs reads back.
            p.setProperty(e.getKey(), (v instanceof Integer ? "i:" : v instanceof Boolean ? "b:" : "s:") + v);
        }
        DIR.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(DIR, "prefs.properties"))) {
            p.store(out, "the app's preferences, kept between starts");
        }
    }
}
