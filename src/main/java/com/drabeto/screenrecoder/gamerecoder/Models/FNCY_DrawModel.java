package com.drabeto.screenrecoder.gamerecoder.Models;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stored stroke or shape of FNCY_MainDrawingView: its path (curves and erasers), its paint,
 * its type and the start and end points (shapes).
 */
public class FNCY_DrawModel {

    private Path path;
    private Paint paint;
    private String type;
    private float startX, startY, endX, endY;

    public FNCY_DrawModel(Path path, Paint paint, String type, float startX, float startY, float endX, float endY) {
        this.path = path;
        this.paint = paint;
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    public String getType() {
        return type;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
