/*
 * A touch drawing surface: each gesture builds a stroke or shape, which is stored as a model on
 * release and redrawn from the model list on every draw pass. onTouchEvent sends DOWN to
 * touch_start, MOVE to touch_move and UP or CANCEL to touch_up, each followed by invalidate so
 * onDraw repaints. The public fields TYPE, ISERASER, width and mColor choose what the next gesture
 * makes; width and colour reach the paints only when onCreatePaint builds new ones. Undo and redo
 * move the last model between the drawn list and the undone list, and storing a new shape empties
 * the undone list.
 */
package com.drabeto.screenrecoder.gamerecoder.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.drabeto.screenrecoder.gamerecoder.Models.FNCY_DrawModel;

import java.util.ArrayList;

public class FNCY_MainDrawingView extends LinearLayout {
    private  Paint mPaint = new Paint();
    private  Paint mArrowPaint = new Paint();
    private  Path mPath = new Path();

    private Path temppath = new Path();
    private  Canvas mCanvas = new Canvas();

    /**
     * Minimum movement in pixels, on either axis, before a move event changes the stroke or shape;
     * smaller jitter is ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Touch-down point of the gesture; for "curve" and the eraser it instead follows the last
     * accepted touch point.
     */
    private float mX, mY;
    /**
     * Current end point of a shape gesture, starting equal to the touch-down point.
     */
    private float eX, eY;

    private PointF startPoint, endPoint;


    /**
     * Shapes drawn in order; onDraw replays them first to last, so later entries paint over
     * earlier ones.
     */
    public ArrayList<FNCY_DrawModel> mFNCYDrawModel  = new ArrayList<FNCY_DrawModel>();
    /**
     * Undone shapes, with the most recently undone last so redo restores them in reverse order of
     * undo.
     */
    public ArrayList<FNCY_DrawModel> mUnFNCYDrawModel  = new ArrayList<FNCY_DrawModel>();


    /**
     * Stroke width and colour are copied into new Paint objects by onCreatePaint, so changing them
     * affects only paints built after the change.
     */
    public int width = 10;
    public int mColor = Color.RED;
    public boolean ISERASER = false;
    public String TYPE = "curve";


    private Paint eraserPaint = new Paint();
    /**
     * True between touch-down and touch-up; only then does onDraw paint the in-progress preview.
     */
    private boolean ISDRAWING = false;

    public FNCY_MainDrawingView(Context context) {
        super(context);
    }

    public FNCY_MainDrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onCreatePaint();
        // A software layer makes the eraser paint's CLEAR transfer mode erase pixels to
        // transparent in this view's own layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public FNCY_MainDrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds fresh Paint objects rather than changing the old ones, so paints already held by
     * stored models keep their own width and colour. Only one branch runs: in eraser mode the
     * stroke and arrow paints are left as they are.
     */
    public void onCreatePaint() {
        if ( this.ISERASER){
        eraserPaint = new Paint();
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStrokeWidth(this.width);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setDither(true);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);
        }else {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(this.width);
            mPaint.setColor(this.mColor);
            mPaint.setDither(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);


            mArrowPaint = new Paint();
            mArrowPaint.setAntiAlias(true);
            mArrowPaint.setStrokeWidth(this.width);
            mArrowPaint.setColor(this.mColor);
            mArrowPaint.setDither(true);
            mArrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mArrowPaint.setStrokeJoin(Paint.Join.ROUND);
            mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Replays every stored model with the paint it was stored with; a model whose type matches
        // no case draws nothing.
        for (FNCY_DrawModel fncyDrawModel : mFNCYDrawModel) {
            switch (fncyDrawModel.getType()) {
                // The eraser path is painted with the CLEAR paint, so it clears only what was
                // drawn by models earlier in the list.
                case "eraser":
                    canvas.drawPath(fncyDrawModel.getPath(), fncyDrawModel.getPaint());
                    canvas.drawLine(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY(), fncyDrawModel.getPaint());
                    break;
                case "curve":
                    canvas.drawPath(fncyDrawModel.getPath(), fncyDrawModel.getPaint());
                    break;
                case "line":
                    canvas.drawLine(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY(), fncyDrawModel.getPaint());
                    break;
                case "arrow":
                    // Draw the line
                    canvas.drawLine(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY(), fncyDrawModel.getPaint());
                    float spx, spy, epx, epy, efx1, efy1, efx2, efy2;
                    // Direction vector from start to end of the arrow shaft.
                    efx1 = fncyDrawModel.getEndX() - fncyDrawModel.getStartX();
                    efy1 = fncyDrawModel.getEndY() - fncyDrawModel.getStartY();
                    // First head corner: 90% of the way along the shaft, pushed sideways by 10% of
                    // the shaft's perpendicular. For start (0,0) and end (100,0) this gives
                    // (90,-10).
                    spx = fncyDrawModel.getStartX() + (0.9f * efx1 + 0.1f * efy1);
                    spy = fncyDrawModel.getStartY() + (0.9f * efy1 - 0.1f * efx1);

                    epx = fncyDrawModel.getEndX();
                    epy = fncyDrawModel.getEndY();
                    // Second head corner, mirrored to the other side: (90,10) in the same example,
                    // so the head is the triangle (90,-10), (100,0), (90,10).
                    efx2 = fncyDrawModel.getStartX() + (0.9f * efx1 - 0.1f * efy1);
                    efy2 = fncyDrawModel.getStartY() + (0.9f * efy1 + 0.1f * efx1);

                    // temppath is reused for each arrow head so drawing does not allocate a new
                    // Path per frame.
                    temppath.reset();
                    temppath.moveTo(spx, spy);
                    temppath.lineTo(epx, epy);
                    temppath.lineTo(efx2, efy2);
                    temppath.lineTo(spx, spy);
                    temppath.lineTo(spx, spy);
                    canvas.drawPath(temppath, fncyDrawModel.getPaint());

                    break;
                case "circle":
                    // A circle is centred on its start point, with the drag distance as radius.
                    float radius = calculateRadius(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY());
                    canvas.drawCircle(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), radius, fncyDrawModel.getPaint());
                    break;
                case "rect":
                    canvas.drawRect(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY(), fncyDrawModel.getPaint());
                    break;
                case "oval":
                    // drawOval with four floats needs API 21; older devices fall back to a circle
                    // centred on the start point.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        canvas.drawOval(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY(), fncyDrawModel.getPaint());
                    } else {
                        float oval_radius = calculateRadius(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY());
                        canvas.drawCircle(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), oval_radius, fncyDrawModel.getPaint());
                    }
                    break;
                case "square":
                    canvas.drawRect(fncyDrawModel.getStartX(), fncyDrawModel.getStartY(), fncyDrawModel.getEndX(), fncyDrawModel.getEndY(), fncyDrawModel.getPaint());
                    break;
            }
        }


        // The live preview is drawn last, on top of every stored model, from the current gesture
        // fields.
        if (ISDRAWING) {
            if (ISERASER) {
                canvas.drawPath(mPath, eraserPaint);
            } else {
                switch (TYPE) {
                    case "curve":
                        canvas.drawPath(mPath, mPaint);
                        break;
                    case "line":
                        canvas.drawLine(mX, mY, eX, eY, mPaint);
                        break;
                    case "arrow":
                        canvas.drawPath(mPath, mArrowPaint);
                        canvas.drawLine(mX, mY, eX, eY, mArrowPaint);
                        break;
                    case "circle":
                        float radius = calculateRadius(mX, mY, eX, eY);
                        canvas.drawCircle(mX, mY, radius, mPaint);
                        break;
                    case "oval":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawOval(mX, mY, eX, eY, mPaint);
                        } else {
                            float oval_radius = calculateRadius(mX, mY, eX, eY);
                            canvas.drawCircle(mX, mY, oval_radius, mPaint);
                        }
                        break;
                    case "rect":
                        canvas.drawRect(mX, mY, eX, eY, mPaint);
                        break;
                    case "square":
                        // adjustSquare rewrites eX and eY, so the rectangle drawn next has equal
                        // sides.
                        adjustSquare(eX, eY);
                        canvas.drawRect(mX, mY, eX, eY, mPaint);
                        break;
                    case "star":
                        break;
                }
            }


        }


    }

    /**
     * Euclidean distance between the two points; for (0,0) and (3,4) it returns 5.
     */
    protected float calculateRadius(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Moves the end point onto a square whose side is the larger of the two drag distances,
     * keeping the direction of the drag. For start (0,0) and finger (30,-10): side is 30, eX
     * becomes 30 and eY becomes -30.
     */
    protected void adjustSquare(float xx, float yy) {
        float side = Math.max(Math.abs(mX - xx), Math.abs(mY - yy));
        eX = (mX - xx < 0) ? mX + side : mX - side;
        eY = (mY - yy < 0) ? mY + side : mY - side;
    }

    private void touch_start(float x, float y) {
        // Every gesture starts a new subpath at the touch-down point, and the end point is reset
        // to it so a tap gives a zero-size shape.
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        eX = x;
        eY = y;
        ISDRAWING = true;
    }


    private void touch_move(float x, float y) {
        if ( ISERASER) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            // For the eraser and "curve", mX and mY follow the finger, so the tolerance is
            // measured from the last accepted point; for shapes they stay at the start, so once
            // the finger is 4 pixels away, every move updates the end point.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Smooths the stroke: the previous touch point is the control point and the curve
                // ends halfway to the new point, so segments join without corners.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        } else {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                switch (TYPE) {
                    case "curve":
                        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                        mX = x;
                        mY = y;
                        break;
                    case "line":
                        eX = x;
                        eY = y;
                        mCanvas.drawLine(mX, mY, x, y, mPaint);

                        break;
                    case "arrow":
                        eX = x;
                        eY = y;
                        mCanvas.drawLine(mX, mY, eX, eY, mArrowPaint);
                        break;
                    case "circle":
                        eX = x;
                        eY = y;
                        float radius = calculateRadius(mX, mY, eX, eY);
                        mCanvas.drawCircle(mX, mY, radius, mPaint);

                        break;
                    case "oval":
                        eX = x;
                        eY = y;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mCanvas.drawOval(mX, mY, eX, eY, mPaint);
                        } else {

                            float oval_radius = calculateRadius(mX, mY, eX, eY);
                            mCanvas.drawCircle(mX, mY, oval_radius, mPaint);

                        }
                        break;
                    case "rect":
                        eX = x;
                        eY = y;
                        mCanvas.drawRect(mX, mY, eX, eY, mPaint);
                        break;
                    case "square":
                        eX = x;
                        eY = y;
                        adjustSquare(eX, eY);
                        mCanvas.drawRect(mX, mY, eX, eY, mPaint);
                        break;
                    case "star":
                        break;
                }
            }
        }
    }

    private void touch_up() {
        ISDRAWING = false;
        if ( ISERASER) {

            // Extends the path to the last accepted touch point, since quadTo stopped at the
            // midpoint before it.
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, eraserPaint);
            // onDraw also draws the stored line, so it is the stroke's own last point.
            mFNCYDrawModel.add(new FNCY_DrawModel(mPath, eraserPaint, "eraser", mX, mY, mX, mY));
            mUnFNCYDrawModel.clear();
            // A new Path and new paints are needed because the stored model keeps references to
            // the old ones; reusing them would change the stored stroke too.
            mPath = new Path();
            onCreatePaint();
        } else {
            switch (TYPE) {
                case "line":
                    // A line needs no path; only its two end points and paint are stored.
                    mFNCYDrawModel.add(new FNCY_DrawModel(null, mPaint, "line", mX, mY, eX, eY));
                    mUnFNCYDrawModel.clear();
                    onCreatePaint();
                    break;
                case "curve":
                // Any TYPE not listed falls into this case and is stored as a curve.
                default:
                    mPath.lineTo(mX, mY);
                    mCanvas.drawPath(mPath, mPaint);
                    mFNCYDrawModel.add(new FNCY_DrawModel(mPath, mPaint, "curve", 0, 0, 0, 0));
                    mUnFNCYDrawModel.clear();
                    mPath = new Path();
                    onCreatePaint();
                    break;
                case "arrow":
                    // Calculate the arrow head points
                    float sx, sy, ex, ey, fx1, fy1, fx2, fy2;
                    // Same head geometry as in onDraw; here the head triangle is added to mPath as
                    // well as stored by end points.
                    fx1 = eX - mX;
                    fy1 = eY - mY;
                    sx = (0.9f * fx1 + 0.1f * fy1) + mX;
                    sy = (0.9f * fy1 - 0.1f * fx1) + mY;

                    ex = eX;
                    ey = eY;
                    fx2 = mX + (0.9f * fx1 - 0.1f * fy1);
                    fy2 = mY + (0.9f * fy1 + 0.1f * fx1);

                    mPath.moveTo(sx, sy);
                    mPath.lineTo(ex, ey);
                    mPath.lineTo(fx2, fy2);
                    mPath.lineTo(sx, sy);

                    mPath.lineTo(sx, sy);
                    mCanvas.drawPath(mPath, mArrowPaint);
                    mFNCYDrawModel.add(new FNCY_DrawModel(mPath, mArrowPaint, "arrow", mX, mY, eX, eY));
                    mUnFNCYDrawModel.clear();
                    break;
                case "circle":
                    mFNCYDrawModel.add(new FNCY_DrawModel(null, mPaint, "circle", mX, mY, eX, eY));
                    mUnFNCYDrawModel.clear();
                    break;
                case "oval":
                    mFNCYDrawModel.add(new FNCY_DrawModel(null, mPaint, "oval", mX, mY, eX, eY));
                    mUnFNCYDrawModel.clear();
                    break;
                case "rect":
                    mFNCYDrawModel.add(new FNCY_DrawModel(null, mPaint, "rect", mX, mY, eX, eY));
                    mUnFNCYDrawModel.clear();
                    break;
                case "square":
                    // Squares the end point once more so the stored corner matches the last
                    // preview.
                    adjustSquare(eX, eY);
                    mFNCYDrawModel.add(new FNCY_DrawModel(null, mPaint, "square", mX, mY, eX, eY));
                    mUnFNCYDrawModel.clear();
                    break;
                case "star":
                    break;
            }

        }
    }

    /**
     * Moves the newest shape to the undone list and redraws; with nothing drawn it does nothing.
     */
    public void onClickUndo() {

        if (mFNCYDrawModel.size() > 0) {
            if (mUnFNCYDrawModel.add(mFNCYDrawModel.remove(mFNCYDrawModel.size() - 1))) {
                invalidate();
            }
        }
    }

    /**
     * Moves the most recently undone shape back to the end of the drawn list and redraws; with
     * nothing undone it does nothing.
     */
    public void onClickRedo() {

        if (mUnFNCYDrawModel.size() > 0) {
            if (mFNCYDrawModel.add(mUnFNCYDrawModel.remove(mUnFNCYDrawModel.size() - 1))) {
                invalidate();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // DOWN, MOVE and UP are handled, and a cancelled gesture ends as UP does. Returning true on
        // DOWN is what keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touch_up();
                invalidate();
                break;
        }
        // Returns true for every action, so this view consumes all touch events it receives,
        // including those it does not handle.
        return true;
    }
}
