package net.lanranor.res;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import net.lanranor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every layout whose view classes are in the build inflates, in the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void layoutsInflate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(app);
        int inflated = 0;
        // the app's own layouts (R.layout holds the libraries' too)
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            if (!classesPresent(app.getResources().getLayout(id))) continue;
            assertNotNull(name, inflater.inflate(id, new FrameLayout(app), false));
            inflated++;
        }
        assertTrue(inflated == new File("src/main/res/layout").list().length);
    }

    private static boolean classesPresent(XmlResourceParser parser) throws Exception {
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !parser.getName().contains(".")) continue;
            try {
                Class.forName(parser.getName());
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
