package net.lanranor.database.model.ralf;

/**
 * A place of the floorplan: a floor, stand, wall or service, with its rectangle.
 */
public class RawPlace extends RawEntity {
    private int x;
    private int y;
    private int width;
    private int height;
    private int floor;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
}
