// The start: does the Android host's part under Robolectric (no device here). It starts the stand-in back end,
// creates the manifest's content providers as Android does at process start (androidx.startup's initializes
// WorkManager; tests that start MainActivity call createProviders too), launches the manifest's MAIN/LAUNCHER
// activity (or the activity for -Dlaunch.uri=, as a link would; with -Dlaunch.extra.<key>=<value> extras, as a
// notification gives), runs the looper and the activities the app starts, and prints what each screen shows.
// bindService creates and binds the app's own service, as BIND_AUTO_CREATE does: surefire's argLine sets
// -Drobolectric.bindRealServices=true for the start and the tests alike.
// Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import backend.BackendServer;
import backend.ChargeServer;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<Object> shown = new HashSet<>(); // dialogs and web view URLs printed
    private final List<String> texts = new ArrayList<>(); // dialog texts printed
    private Activity current;
    private int toasts;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        ChargeServer.register(); // the ad server's routes (offer list, mini list, charge)
        try {
            createProviders();
            String uri = System.getProperty("launch.uri", "");
            Intent intent = uri.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("launch.extra.")) intent.putExtra(key.substring(13), System.getProperty(key));
            }
            launch(intent);
            run();
            if (!(current instanceof MainActivity) && (texts.contains(app.getString(R.string.str_running_appcopy))
                    || texts.contains(app.getString(R.string.str_check_phone_rooting)))) {
                System.out.println("[start] a protection check stopped the intro; MainActivity from its own intent");
                Intent main = new Intent(app, MainActivity.class).setData(intent.getData());
                if (intent.getExtras() != null) main.putExtras(intent.getExtras());
                launch(main);
                run();
            }
        } finally {
            BackendServer.stop();
        }
    }

    /** Android's part at process start, before any activity: it creates the manifest's content providers. */
    public static void createProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Providers are made in manifest order after the Application already exists, while
            // Android makes them by initOrder before Application.onCreate.
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        // Android would start an activity of another app, but here only this app's own activities
        // are built; any other intent is just printed.
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            System.out.println("[intent] for another app: " + intent);
            return;
        }
        if (current != null && current.isFinishing()) System.out.println("[finished] " + current.getClass().getSimpleName());
        System.out.println("[screen] " + info.name + " data=" + intent.getData() + " extras="
                + (intent.getExtras() == null ? "[]" : intent.getExtras().keySet().stream().map(k -> k + "=" + intent.getExtras().get(k)).toList()));
        // The current activity is not paused or stopped first, so unlike on a device it stays
        // resumed while the new one is set up.
        current = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the looper (100 ms a step, leaving the back end time to answer) until nothing new shows for 5 s. */
    private void run() throws Exception {
        for (int quiet = 0; quiet < 50; quiet++) {
            // Looper time is a paused clock moved 100 ms a step, while the back end answers on
            // real threads during the 20 ms sleeps, so 50 quiet steps end the run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && shown.add(d)) { quiet = 0; print("[dialog]", d.getWindow().getDecorView()); }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                quiet = 0;
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            if (print("[web]", current.getWindow().getDecorView())) quiet = 0;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) { quiet = 0; launch(next); }
        }
        if (current.isFinishing()) System.out.println("[finished] " + current.getClass().getSimpleName());
    }

    /** Prints a dialog's shown texts, or the web views' URLs not printed yet; true if it printed. */
    private boolean print(String tag, View root) {
        List<String> out = new ArrayList<>();
        collect(tag, root, out);
        if (!out.isEmpty() || tag.equals("[dialog]")) System.out.println(tag + " " + String.join(" | ", out));
        return !out.isEmpty();
    }

    private void collect(String tag, View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView && tag.equals("[web]")) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            if (url != null && shown.add(System.identityHashCode(v) + url)) out.add(url);
        }
        if (v instanceof TextView && tag.equals("[dialog]") && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(tag, ((ViewGroup) v).getChildAt(i), out);
    }
}
