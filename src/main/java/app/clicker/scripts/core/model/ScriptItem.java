package app.clicker.scripts.core.model;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * One action of a script: a "tap" at (x, y), a "swipe" from (x, y) to (endX, endY), or a "path"
 * through points. Coordinates are screen pixels. Scripts are stored as Gson JSON, which cannot
 * hold an android.graphics.Path, so a path is kept as x, y pairs and rebuilt by getPath.
 */
public class ScriptItem {
    public String type = "tap";
    public float x, y, endX, endY;
    private float[] points;
    private transient ArrayList<Path> paths;

    public ScriptItem() {
    }

    public ScriptItem(String type, float x, float y, float endX, float endY) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * Makes this a path action: keeps the points of Path.approximate (API 26+) within 0.5 px of
     * the path, and (x, y) becomes its first point.
     */
    public void setPath(Path path) {
        type = "path";
        float[] approximation = path.approximate(0.5f);
        points = new float[approximation.length / 3 * 2];
        for (int i = 0; i < points.length / 2; i++) {
            points[2 * i] = approximation[3 * i + 1];
            points[2 * i + 1] = approximation[3 * i + 2];
        }
        x = points[0];
        y = points[1];
    }

    /**
     * The path through the stored points, shifted so that it starts at (x, y): dragging the
     * action's target moves the whole path.
     */
    public Path getPath() {
        Path path = new Path();
        path.moveTo(x, y);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i] + x - points[0], points[i + 1] + y - points[1]);
        }
        return path;
    }

    public void setPaths(ArrayList<Path> paths) {
        this.paths = paths;
    }
}
