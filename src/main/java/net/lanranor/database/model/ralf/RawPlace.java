package net.lanranor.database.model.ralf;

/**
 * A place of the floorplan: a floor, stand, wall or service, with its rectangle.
 */
public class RawPlace extends RawEntity {
    /**
     * The rectangle's numbers are stored unchanged by PlaceQuery, with no scaling.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private int floor;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFloor() {
        return floor;
    }
}
