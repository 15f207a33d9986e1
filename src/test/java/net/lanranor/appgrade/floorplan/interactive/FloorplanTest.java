package net.lanranor.appgrade.floorplan.interactive;

import android.graphics.PointF;

import android.support.v4.app.Fragment;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Place;
import net.lanranor.navigationmanager.DetailFragmentManager;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The floorplan: it opens from the menu and from a stand; a path runs between two stands. Nothing
 * draws here (no GL, see README); what the drawing shows is computed all the same.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorplanTest {

    /** (The screens are made as the menu and a stand's link make them; showing one needs EGL.) */
    @Test
    @SuppressWarnings("unchecked")
    public void theFloorplanOpensFromTheMenuAndFromAStandMarkingIt() throws Exception {
        MainActivity activity = Host.launch();
        assertTrue(ListFragmentManager.open("floorplan", "interactive") instanceof FloorplanFragment);
        // A place link makes the floorplan with the stand passed as a list of places under
        // "standId".
        Fragment stand = DetailFragmentManager.open(activity, "place", 301, "smwsp");
        assertTrue(stand instanceof FloorplanFragment);
        ArrayList<Place> places = (ArrayList<Place>) stand.getArguments().getSerializable("standId");
        assertEquals(301, places.get(0).getId());
    }

    @Test
    public void aPathRunsBetweenTwoStandsAroundTheOthers() throws Exception {
        MainActivity activity = Host.launch();
        FloorplanCreator floorplan = new FloorplanCreator(activity, new float[]{0.5f, 3f});
        Stand from = floorplan.getStand(301), to = floorplan.getStand(303), between = floorplan.getStand(302);
        floorplan.setStandFrom(from);
        floorplan.setStandTo(to);
        // The path is computed without any drawing.
        floorplan.showPath();
        List<PointF> path = floorplan.mPath;
        assertFalse(path.isEmpty());
        // An end of the path counts if it lies on the stand or within 32 units of its centre.
        assertTrue(inside(from, path.get(0)) || near(from, path.get(0)));
        assertTrue(inside(to, path.get(path.size() - 1)) || near(to, path.get(path.size() - 1)));
        // No point of the path may enter the stand that lies between the two.
        for (PointF point : path) assertFalse(inside(between, point));
    }

    private static boolean inside(Stand stand, PointF point) {
        // The stand's edges count as inside.
        return point.x >= stand.left() && point.x <= stand.right() && point.y >= stand.top() && point.y <= stand.bottom();
    }

    private static boolean near(Stand stand, PointF point) {
        return Math.hypot(point.x - stand.center().x, point.y - stand.center().y) < 32;
    }
}
