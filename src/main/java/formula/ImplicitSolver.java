/*
 * Lays out and draws a one-character symbol, a label group at 0.7 scale, and a list of child
 * groups with separator text before each child, all inside a pair of stroked parentheses. The work
 * runs in stages over shared fields. measureWidth sets the scale and every horizontal width,
 * measure combines the children's ascent and descent into this node's height, place assigns the
 * vertical positions, and draw paints using all of these. hitTest maps a touch to one of the ids
 * reserved in the constructor. The paint passed in is shared, and draw resets its style and size
 * before returning.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImplicitSolver extends LayoutNode
{
	float bracketWidth;
	int closeId;
	/**
	 * Scratch x position that both draw and hitTest overwrite while walking the children, so its
	 * value between calls means nothing.
	 */
	float cursorX;
	RectF topBracketRect;
	RectF bottomBracketRect;
    Path bracketPath;
	Rect textBounds;
	int[] partIds;
	String openText;
	Paint paint5;
	String[] separators;
	FormulaGroup[] parts;
	FormulaGroup labelNode;
	/**
	 * Despite the names, partWidths holds the widths of the separator strings and partGaps holds
	 * the widths of the child groups, both set by measureWidth.
	 */
	float[] partWidths;
	float openParenWidth;
	int firstId;
	/**
	 * Width of labelNode measured at 0.7 of this node's scale.
	 */
	float innerGap;
	float[] partGaps;

	float labelWidth;
	int count;
	int endId;
	float bracketTop;
	float labelY;

	public ImplicitSolver(String labelText, String[] partText, char symbol, Paint paint)
	{
		super();
		this.bracketWidth = 0.0f;
		this.topBracketRect = new RectF();
		this.bottomBracketRect = new RectF();
		this.openParenWidth = 0.0f;
		this.labelWidth = 0.0f;
		this.bracketPath = new Path();
		this.textBounds = new Rect();
		this.count = partText.length;
		this.parts = new FormulaGroup[this.count];
		this.partIds = new int[this.count];
		this.separators = new String[this.count];
		this.partGaps = new float[this.count];
		this.partWidths = new float[this.count];
		// Ids come from the global counter in order: firstId, then closeId, one per part, and
		// endId. hitTest also returns firstId + 1, closeId + 1 and endId + 1 as neighbouring caret
		// slots.
		this.firstId = LayoutNode.idCounter;
		++LayoutNode.idCounter;
		this.kind = 6;
		this.labelNode = new FormulaGroup(labelText, paint);
		this.closeId = LayoutNode.idCounter;

		int i;
		for(i = 0; i < this.count; ++i)
		{
			// Pre-increment, so the first part gets closeId + 1. For example, with the counter at
			// 10 after the label and two parts, the part ids are 11 and 12, endId is 12, and the
			// counter ends at 13.
			++LayoutNode.idCounter;
			this.partIds[i] = LayoutNode.idCounter;
			this.parts[i] = new FormulaGroup(partText[i], paint);
		}

		this.endId = LayoutNode.idCounter;
		++LayoutNode.idCounter;
		this.paint5 = paint;
		this.openText = String.valueOf(symbol);

		// this symbol uses a fixed two-part separator layout
		if(symbol == 60024)
		{
			this.separators[0] = "";
			this.separators[1] = ", ";
		}
	}

	@Override
	public void draw(float x, Canvas canvas, float originY, float yScale, float boundsTop, float boundsBottom, RectF visibleRect)
	{
		// Layout y grows upward, so each vertical value v becomes -v * yScale + originY on screen.
		this.bounds.set(x, boundsTop, x + this.width, boundsBottom);
		// This box spans from baseline to baseline + 2 * scale, and drawSelection uses its right
		// edge as the caret line.
		this.labelBounds.set(x, -this.baseline * yScale + originY, x + this.width, -(this.baseline + this.scale * 2f) * yScale + originY);
		this.paint5.setTextSize(LayoutNode.textScale * this.scale);
		canvas.drawText(this.openText, x, -(this.labelY + this.scale * 0.32f) * yScale + originY, this.paint5);
		this.labelNode.draw(x + this.labelWidth, canvas, originY, yScale, boundsTop, boundsBottom, visibleRect);
		// The children start after the symbol, the label and the opening parenthesis.
		this.cursorX = x + this.labelWidth + this.innerGap + this.openParenWidth;

		int i;
		for(i = 0; i < this.count; ++i)
		{
			this.paint5.setTextSize(LayoutNode.textScale * this.scale);
			// Each separator is drawn at the current x, then x advances past it, the child is
			// drawn, and x advances past the child.
			canvas.drawText(this.separators[i], this.cursorX, -(this.labelY + this.scale * 0.32f) * yScale + originY, this.paint5);
			this.cursorX += this.partWidths[i];
			this.parts[i].draw(this.cursorX, canvas, originY, yScale, boundsTop, boundsBottom, visibleRect);
			this.cursorX += this.partGaps[i];
		}

		// The brackets are stroked with a width proportional to scale.
		this.paint5.setStyle(Paint.Style.STROKE);
		this.paint5.setStrokeWidth(LayoutNode.textScale * 0.05f * this.scale);
		this.bracketPath.rewind();
		// Each bracket is two quarter arcs inscribed in boxes near the bottom and bracketTop
		// edges. Joined by arcTo, they give a vertical stroke with rounded ends, placed between
		// 0.3 and 1.3 times the parenthesis width from its slot.
		this.topBracketRect.set(x + this.labelWidth + this.innerGap + this.openParenWidth * 0.3f, -(this.bottom - this.scale * 0.15f) * yScale + originY, x + this.labelWidth + this.innerGap + this.openParenWidth * 1.3f, -(this.bottom - this.scale * 1.15f) * yScale + originY);
		this.bottomBracketRect.set(x + this.labelWidth + this.innerGap + this.openParenWidth * 0.3f, -(this.bracketTop + this.scale * 1.15f) * yScale + originY, x + this.labelWidth + this.innerGap + this.openParenWidth * 1.3f, -(this.bracketTop + this.scale * 0.15f) * yScale + originY);
		// Going from 90 to 180 degrees and then from 180 to 270 traces the left side, opening to
		// the right.
		this.bracketPath.arcTo(this.bottomBracketRect, 90f, 90f);
		this.bracketPath.arcTo(this.topBracketRect, 180f, 90f);
		canvas.drawPath(this.bracketPath, this.paint5);
		this.bracketPath.rewind();
		this.topBracketRect.set(x + this.width - this.bracketWidth * 1.3f, -(this.bottom - this.scale * 0.15f) * yScale + originY, x + this.width - this.bracketWidth * 0.3f, -(this.bottom - this.scale * 1.15f) * yScale + originY);
		this.bottomBracketRect.set(x + this.width - this.bracketWidth * 1.3f, -(this.bracketTop + this.scale * 1.15f) * yScale + originY, x + this.width - this.bracketWidth * 0.3f, -(this.bracketTop + this.scale * 0.15f) * yScale + originY);
		// The closing bracket mirrors it with the 270–360 and 0–90 degree arcs.
		this.bracketPath.arcTo(this.topBracketRect, 270f, 90f);
		this.bracketPath.arcTo(this.bottomBracketRect, 0f, 90f);
		canvas.drawPath(this.bracketPath, this.paint5);
		// Restores the FILL style and text size, because the same Paint is shared with text
		// drawing.
		this.paint5.setStyle(Paint.Style.FILL);
		this.paint5.setTextSize(LayoutNode.textScale * this.scale);
	}

	@Override
	public void drawSelection(int cursorId, Paint paint, Canvas canvas)
	{
		// The caret slot just past endId belongs to this node and is drawn at the right edge of
		// labelBounds. Its bottom point is saved in the static cursorPoint.
		if(this.endId + 1 == cursorId)
		{
			paint.setStrokeWidth(LayoutNode.strokeScale * this.scale);
			canvas.drawLine(this.labelBounds.right, this.labelBounds.top, this.labelBounds.right, this.labelBounds.bottom, paint);
			LayoutNode.cursorPoint.set(this.labelBounds.right, this.labelBounds.bottom);
		}

		this.labelNode.drawSelection(cursorId, paint, canvas);

		int i;
		for(i = 0; i < this.count; ++i)
		{
			this.parts[i].drawSelection(cursorId, paint, canvas);
		}
	}

	@Override
	public int hitTest(float x, float y)
	{
		int hit;
		// Children get the first chance at the touch, so the own regions below apply only where no
		// child matched.
		if((hit = this.labelNode.hitTest(x, y)) != -1)
		{
			return hit;
		}

		int i;
		for(i = 0; i < this.count; ++i)
		{
			if((hit = this.parts[i].hitTest(x, y)) != -1)
			{
				return hit;
			}
		}

		// Each glyph region splits at its midpoint, and the left half returns the id before the
		// right half's. For example, with labelWidth 10 a touch 3 px from the left edge returns
		// firstId, and one 7 px from the edge returns firstId + 1.
		if(this.bounds.contains(x, y))
		{
			if(x < this.bounds.left + this.labelWidth * 0.5f)
			{
				return this.firstId;
			}

			if(x >= this.bounds.left + this.labelWidth * 0.5f && x <= this.bounds.left + this.labelWidth)
			{
				return this.firstId + 1;
			}

			if(x >= this.bounds.left + this.labelWidth + this.innerGap && x < this.bounds.left + this.labelWidth + this.innerGap + this.openParenWidth * 0.5f)
			{
				return this.closeId;
			}

			if(x >= this.bounds.left + this.labelWidth + this.innerGap + this.openParenWidth * 0.5f && x < this.bounds.left + this.labelWidth + this.innerGap + this.openParenWidth)
			{
				return this.closeId + 1;
			}

			// The walk starts past the first separator and first part. Later separators map to the
			// part id before them or to their own id.
			this.cursorX = this.bounds.left + this.labelWidth + this.innerGap + this.openParenWidth + this.partWidths[0] + this.partGaps[0];

			for(i = 1; i < this.count; ++i)
			{
				if(x >= this.cursorX && x < this.cursorX + this.partWidths[i] * 0.5f)
				{
					return this.partIds[i] - 1;
				}

				if(x >= this.cursorX + this.partWidths[i] * 0.5f && x <= this.cursorX + this.partWidths[i])
				{
					return this.partIds[i];
				}

				this.cursorX += this.partWidths[i];
				this.cursorX += this.partGaps[i];
			}

			// The last bracketWidth of the bounds is the closing bracket, split into endId and
			// endId + 1.
			if(x >= this.bounds.right - this.bracketWidth && x < this.bounds.right - this.bracketWidth * 0.5f)
			{
				return this.endId;
			}

			if(x >= this.bounds.right - this.bracketWidth * 0.5f)
			{
				return this.endId + 1;
			}
		}

		return -1;
	}

	@Override
	public float getWidth()
	{
		return this.width;
	}

	@Override
	public float[] measure()
	{
		float[][] partMetrics = new float[this.count][];

		int i;
		for(i = 0; i < this.count; ++i)
		{
			float[] metrics = this.parts[i].measure();
			partMetrics[i] = metrics;
		}
		
		float[] labelMetrics = this.labelNode.measure();
		this.ascent = 0f;
		this.paint5.setTextSize(LayoutNode.textScale * this.scale);
		this.paint5.getTextBounds(this.openText, 0, 1, this.textBounds);
		// Descent starts at one scale unit plus the symbol's pixel overhang below its baseline,
		// converted back to scale units.
		this.descent = this.scale + this.textBounds.bottom / LayoutNode.textScale / 0.75f;

		String[] texts = this.separators;
		int len = this.separators.length;

		String str;
		for(i = 0; i < len; ++i)
		{
			str = texts[i];
			this.paint5.getTextBounds(str, 0, str.length(), this.textBounds);
			this.descent = Math.max(this.descent, this.scale + this.textBounds.bottom / LayoutNode.textScale / 0.75f);
		}

		for(i = 0; i < this.count; ++i)
		{
			this.ascent = Math.max(this.ascent, partMetrics[i][1]);
			this.descent = Math.max(this.descent, partMetrics[i][2]);
		}

		// The label contributes its whole height, the first metric it returns, to the descent.
		this.descent = Math.max(this.descent, labelMetrics[0]);
		// The result is ordered height, ascent, descent, which is the same order this method reads
		// from the children.
		this.height = this.ascent + this.descent;
		float[] result = new float[3];
		
		result[0] = this.height;
		result[1] = this.ascent;
		result[2] = this.descent;

		return result;
	}

	@Override
	public float measureWidth(float newScale, boolean styleFlag)
	{
		this.scale = newScale;
		this.paint5.setTextSize(LayoutNode.textScale * newScale);
		this.labelWidth = this.paint5.measureText(this.openText);
		this.openParenWidth = this.paint5.measureText("(");
		this.bracketWidth = this.paint5.measureText("(");
		this.innerGap = this.labelNode.measureWidth(0.7f * newScale, styleFlag);
		// Fixed width is symbol + label + two parenthesis widths. For example, 10 + 8 + 4 + 4 =
		// 26, and adding parts of 20 and 15 with separators of 0 and 6 gives 67.
		this.width = this.labelWidth + this.innerGap + this.openParenWidth + this.bracketWidth;
		
		int i = 0;
		for(; i < this.count; ++i)
		{
			this.partGaps[i] = this.parts[i].measureWidth(newScale, styleFlag);
			this.partWidths[i] = this.paint5.measureText(this.separators[i]);
			this.width = this.width + this.partGaps[i] + this.partWidths[i];
		}

		return this.width;
	}

	@Override
	public void place(float newBaseline, float dx, float dy)
	{
		this.baseline = newBaseline;
		// place reads the heights, ascents and descents left by measure, so measure must run
		// first. dx and dy are not used.
		float labelBaseline = newBaseline + this.scale - this.labelNode.getHeight();
		this.labelNode.place(labelBaseline, 0f, 0f);
		this.labelY = newBaseline;
		// baseline becomes the lowest child baseline. With no parts it stays at positive infinity.
		this.baseline = Float.POSITIVE_INFINITY;

		int i;
		for(i = 0; i < this.count; ++i)
		{
			// For example, with newBaseline 2, scale 1 and part descents 1.5 and 0.8, the part
			// baselines are 1.5 and 2.2, so baseline is 1.5.
			float partBaseline = newBaseline - this.parts[i].getDescent() + this.scale;
			this.parts[i].place(partBaseline, 0f, 0f);
			this.baseline = Math.min(partBaseline, this.baseline);
		}

		// bottom starts at 0, so it never goes negative. With part ascents 0.6 and 1.0 in the
		// example above it becomes 4.0.
		this.bottom = 0f;

		for(i = 0; i < this.count; ++i)
		{
			this.bottom = Math.max(this.bottom, newBaseline + this.parts[i].getAscent() + this.scale);
		}

		this.bracketTop = this.baseline;
		this.clipWidth = Math.min(this.bracketTop, labelBaseline);
	}
}
