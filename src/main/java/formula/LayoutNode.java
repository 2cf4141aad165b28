/*
 * Abstract base for formula layout nodes. It holds the shared geometry fields that subclasses fill
 * in stages and the static scales that turn scale units into pixels. The global id counter is
 * advanced by each node's constructor to reserve caret ids.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class LayoutNode {
	public static PointF cursorPoint = new PointF();
	Paint paint;
	int kind;
	/**
	 * Global and never reset here, so ids keep rising across every node built.
	 */
	public static int idCounter;
	float width;
	float height;
	float ascent;
	float descent;
	public float baseline;
	RectF bounds;
	RectF labelBounds;
	float scale;
	/**
	 * Pixel size of one scale unit; text size is textScale * scale.
	 */
	public static float textScale;
	public static float strokeScale;
	float bottom;
	boolean hovered;
	float clipWidth;
	public static int modeDefault;
	public static int modeAlt;
	public static int currentMode;
	
	public abstract void draw(float x, Canvas canvas, float originY, float yScale,
			float boundsTop, float boundsBottom, RectF visibleRect);

	public abstract void drawSelection(int cursorId, Paint paint, Canvas canvas);

	public abstract float[] measure();

	public abstract float measureWidth(float newScale, boolean styleFlag);

	public abstract void place(float newBaseline, float dx, float dy);

	public abstract int hitTest(float x, float y);

	public abstract float getWidth();

	public float getDescent() {
		return this.descent;
	}

	public float getHeight() {
		return this.height;
	}

	public float getAscent() {
		return this.ascent;
	}

	static {
		LayoutNode.modeDefault = 0;
		LayoutNode.modeAlt = 1;
		LayoutNode.currentMode = 0;
	}

	/**
	 * Starts each node at scale 1 with zero size and empty boxes.
	 */
	public LayoutNode() {
		super();
		this.baseline = 0.0f;
		this.width = 0.0f;
		this.height = 0.0f;
		this.ascent = 0.0f;
		this.descent = 0.0f;
		this.bounds = new RectF();
		this.labelBounds = new RectF();
		this.scale = 1.0f;
		this.hovered = false;
	}
}
