package net.lanranor.support;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.utils.GdxNativesLoader;

import net.lanranor.stubs.EventServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the event-server stand-in runs, the services the app starts are run,
 * and the main looper is idled until the app has nothing left to do.
 */
public class Host {

    public static void start() throws Exception {
        // libGDX's natives cannot load on this machine (see README).
        GdxNativesLoader.disableNativesLoading = true;
        EventServer.start();
    }

    /**
     * Runs started services and idles the main looper until a second passes with neither.
     */
    @SuppressWarnings("unchecked")
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 10; i++) {
            boolean busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
                }
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                busy = true;
                shadowOf(Looper.getMainLooper()).idle();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }
}
