package net.lanranor.appgrade.floorplan.interactive;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A place drawn on the floorplan: its corners (top left, top right, bottom left, bottom right, in
 * map units), the exhibitor on it, its type, its floor and its colour (RGBA).
 */
public class Stand {
    /**
     * Corner 0 is the top left and corner 3 the bottom right; the list needs at least four points.
     */
    public final ArrayList<PointF> quad;
    public final long standId;
    public final long exhibitorId;
    public final String exhibitorName;
    public final String type;
    public final int floor;
    public final Integer color;

    public Stand(ArrayList<PointF> quad, long standId, long exhibitorId, String exhibitorName, String type, int floor, Integer color) {
        this.quad = quad;
        this.standId = standId;
        this.exhibitorId = exhibitorId;
        this.exhibitorName = exhibitorName;
        this.type = type;
        this.floor = floor;
        this.color = color;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }

    /**
     * The box uses only corners 0 and 3, so a place is treated as an upright rectangle.
     */
    float left() {
        return quad.get(0).x;
    }

    float top() {
        return quad.get(0).y;
    }

    float right() {
        return quad.get(3).x;
    }

    float bottom() {
        return quad.get(3).y;
    }

    /**
     * A new point on each call. Left 100, right 140, top 20, bottom 60 give (120, 40).
     */
    PointF center() {
        return new PointF((left() + right()) / 2, (top() + bottom()) / 2);
    }
}
