/*
 * Launches the main activity under Robolectric after Host.start and prints the action bar title,
 * the drawer's item titles and every visible non-empty text in the content frame. It then lays out
 * and draws the whole window into a 1080 by 1920 bitmap using native graphics, and writes it as a
 * PNG.
 */
package net.lanranor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as its launcher does, on Robolectric as the host, and
 * prints what it shows; the screen is saved to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        // setup takes the activity through create, start and resume, so its views exist before
        // they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        StringBuilder items = new StringBuilder();
        // Joins the titles with commas and puts no separator before the first.
        for (int i = 0; i < menu.size(); i++) items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        System.out.println("Drawer: " + items);
        System.out.println("Screen:");
        printTexts(activity.findViewById(R.id.content_frame));

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size, so the drawing
        // fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        // try-with-resources closes the stream even if compressing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, printing each text view's text with an indent; a view that is
     * not visible is skipped along with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
