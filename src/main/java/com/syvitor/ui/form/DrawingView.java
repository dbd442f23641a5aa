/*
 * Captures finger strokes as smoothed paths on an offscreen bitmap and keeps each stroke as a list
 * of points for saving and replay. Touch events build the live path and record points multiplied
 * by scale, which is 500 divided by the view's width, so stored coordinates stay comparable across
 * screen sizes; onDraw divides by the same factor when it replays imported strokes. resize fixes a
 * 3:1 box on each measure and halves it in thumbnail mode, where touches do not draw and a tap
 * inside FormDetailsActivity opens DrawingActivity with the current strokes. The bitmap must
 * exist, via onSizeChanged, before any draw or clear.
 */
package com.syvitor.ui.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvitor.common.SyviTorApplication;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {
	/**
	 * Each inner list is one stroke in scaled coordinates and holds at least one point when added
	 * by touch or by deserializePaths, which onDraw's replay relies on when it reads p.get(0).
	 */
	public List<List<Point>> paths;
	private List<Point> currentPath;
	
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint, circlePaint;
	private Path circlePath;
	private Paint mBitmapPaint;
    private static final float TOUCH_TOLERANCE = 4;
    
    /**
     * Target width-to-height ratio of the pad.
     */
    private float aspectRation = 3;
    Context context;
    private boolean pathsImported = false;
    private boolean displayAsThumbnail = false;
    private long formId;
	private int activityId;
	private long signatureId;
	private boolean editable;
	/**
	 * Factor from view pixels to stored coordinates; a width of 1000 gives 0.5, so a touch at
	 * x=400 is stored as 200 and replayed at 200 / 0.5 = 400.
	 */
	float scale = 1;

	public DrawingView(Context c) {
        super(c);
        setDrawingCacheEnabled(true);
        init(c);
    }
	
	public DrawingView(Context c, AttributeSet attrs) {
        super(c, attrs);
        setDrawingCacheEnabled(true);
        init(c);
    }
	
	private void init(Context c) {
		context = c;
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Style.STROKE);
        circlePaint.setStrokeJoin(Join.MITER);
        circlePaint.setStrokeWidth(2);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2);
        paths = new ArrayList<List<Point>>();
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        resize();
    }
	
	private void resize() {
		// Screen width over height; a 1080x1920 portrait screen gives 0.5625.
		float ar = (float)SyviTorApplication.getInstance().getResources().getDisplayMetrics().widthPixels / SyviTorApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
		// With that 0.5625 ratio this branch runs: width 1080 and height 1080 / 3 = 360; screens
		// wider than 3:1 take the full height and three times it as width.
		if (ar < aspectRation) {
			getLayoutParams().width = SyviTorApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
			getLayoutParams().height = (int) (getLayoutParams().width / aspectRation);
		}
		else {
			getLayoutParams().height = SyviTorApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
			getLayoutParams().width = (int) (getLayoutParams().height * aspectRation);
		}
		if (displayAsThumbnail) {
			getLayoutParams().width /= 2;
			getLayoutParams().height /= 2;
		}
		// In thumbnail mode the halved width doubles scale, so a stroke saved from the full pad
		// replays at half its size.
		scale = 500f / getLayoutParams().width;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fresh blank bitmap replaces the old one on every size change, so strokes survive only
        // through the replay in onDraw.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // Existing strokes are replayed onto the new bitmap on the next draw.
        if (!paths.isEmpty()) {
            pathsImported = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Replay whitens the offscreen bitmap and redraws every stored stroke through the same
        // touch helpers, which commit each stroke to mBitmap; the flag is then cleared so the
        // replay runs once per import or resize.
        if (pathsImported) {
        	mCanvas.drawColor(Color.WHITE);
        	for (List<Point> p : paths) {
        		touch_start(p.get(0).x / scale, p.get(0).y / scale);
        		for (int i = 1; i < p.size(); i++) {
        			touch_move(p.get(i).x / scale, p.get(i).y / scale);
        		}
        		touch_up();
        		canvas.drawPath(mPath, mPaint);
        	}
        	pathsImported = false;
        }
        // Order matters: committed strokes first, then the stroke still being drawn, then the ring
        // around the finger.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(circlePath, circlePaint);
    }
    
    private float mX, mY;

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Movements under 4 px on both axes are ignored; otherwise a quadratic curve runs to the
        // midpoint of the old and new positions with the old position as control point, which
        // smooths the line.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;

           circlePath.reset();
           // A ring of radius 30 marks the latest accepted point until touch_up clears it.
           circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }
    }

    private void touch_up() {
        // Extends the path to the last accepted point, which the midpoint curve left short.
        mPath.lineTo(mX, mY);
        circlePath.reset();
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// In thumbnail form, a tap inside FormDetailsActivity opens the full pad with request code
    	// SIGNATURE_CAPTURE.
    	if (event.getAction() == MotionEvent.ACTION_UP && displayAsThumbnail && context instanceof FormDetailsActivity) {
    		((FormDetailsActivity) context).startActivityForResult(DrawingActivity.getIntent(context, formId, signatureId, editable, paths), FormDetailsActivity.SIGNATURE_CAPTURE);
    	}
    	// Drawing needs the full-size, editable mode; currentPath is created on ACTION_DOWN, and
    	// the move and up cases depend on a down having come first.
    	if (!displayAsThumbnail && isEditable()) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    currentPath = new ArrayList<Point>();
                    // Every sample is recorded in scaled form, even moves that touch_move ignored,
                    // so replay applies the tolerance again to these points.
                    currentPath.add(new Point((int) (x * scale), (int) (y * scale)));
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    currentPath.add(new Point((int) (x * scale), (int) (y * scale)));
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    paths.add(currentPath);
                    invalidate();
                    break;
            }
            
        }
        // Always consumes the event, so the whole gesture is delivered to this view in any mode.
        return true;
    }
    
    public void setPaths(List<List<Point>> paths) {
    	// Keeps the given list itself rather than a copy, so later strokes are appended to the
    	// caller's list, and marks it for replay on the next draw.
    	this.paths = paths;
    	pathsImported = true;
    }
    
    public  List<List<Point>> getPaths() {
    	return paths;
    }
    
    public void clear() {
    	// init replaces paths with a new empty list and recreates the paints and live path, so a
    	// list obtained earlier from getPaths no longer reflects this view; mCanvas must already
    	// exist from onSizeChanged.
    	init(context);
    	mCanvas.drawColor(Color.WHITE);
    	invalidate();
    	
    }
    
    public void displayAsThumbnail(boolean val) {
    	displayAsThumbnail = val;
    }

	public long getFormId() {
		return formId;
	}

	public void setFormId(long formId) {
		this.formId = formId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getActivityId() {
		return this.activityId;
	}

	public long getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(long signatureId) {
		this.signatureId = signatureId;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public Bitmap getBitmap() {
		// Returns the drawing cache enabled in both constructors.
		return getDrawingCache();
	}
}
