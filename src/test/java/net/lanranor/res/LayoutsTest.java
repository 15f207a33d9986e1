/*
 * Inflates every layout file under the app's own res/layout folder with the app theme applied. A
 * layout fails the test if it throws or gives null, and the file name is used as the assertion
 * message.
 */
package net.lanranor.res;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import net.lanranor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/** Every layout inflates, in the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void layoutsInflate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Theme attributes used by the layouts resolve only once the theme is set.
        app.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(app);
        // the app's own layouts (R.layout holds the libraries' too)
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // The R.layout field is found by file name through reflection. A file without a
            // matching field throws here.
            int id = R.layout.class.getField(name).getInt(null);
            // The FrameLayout parent lets layout params resolve, and attachToRoot false keeps the
            // view detached.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(app), false));
        }
    }
}
