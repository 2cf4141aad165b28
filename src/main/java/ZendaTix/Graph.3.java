package ZendaTix;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import app.math.DistributionMath;

public class Graph extends View
{
	double originX;
	double extentX;
	double originY;
	double extentY;
	double originZ;
	double extentZ;
	public boolean valid=false;

	double xScale;
	double yScale;
	double zScale;

	Point pointer=new Point();
	private boolean dataLoaded;
	boolean dataReady=false;
	private double fractionX;
	private double fractionY;

	private double focusX;
	private double focusY;
	boolean hasFocus=false;

	private double[] dataA;
	private double[] dataB;
	private double[] dataC;
	private double[] dataD;

	private double[] series1;
	private int series1Size;

	private double[] series2;
	private int series2Size;

	private double[] series3;
	private int series3Size;

	private double[] series4;
	private int series4Size;

	int alpha=100;//opacity of the fill paints - 100 = quite transparent
	boolean visible1=true;
	boolean visible2=true;
	boolean visible3=true;
	boolean visible4=true;

	private Paint bandPaint1Fill;
	private Paint bandPaint1Stroke;
	private Paint bandPaint2Fill;
	private Paint bandPaint2;
	private Paint bandPaint3;
	private Paint bandPaint3Fill;
	private Paint bandPaint4;
	private Paint bandPaint4Fill;
	private Paint bandPaint5;
	private Paint bandPaint5Fill;

	private double sizeOne;
	private double angleStep;

	private Paint axisStrokePaint;
	private Paint axisPaint2;

	private Paint labelPaint;
	private Paint labelPaint2;
	private Paint centerLabelPaint;
	private Paint alternateTextPaint;

	String labelText;//enthält die formatierten x,y-Koordinaten

	public void redraw()
	{
		invalidate();
	}

	/**
	 * Values outside 0..1 are clamped, e.g. -0.2 becomes 0 and 1.5 becomes 1.
	 */
	public void setFractions(double x,double y)//Anteil am Graph, auf 0..1 begrenzt
	{
		if(x<0)
		{
			x=0;
		}
		if(x>1)
		{
			x=1;
		}
		if(y<0)
		{
			y=0;
		}
		if(y>1)
		{
			y=1;
		}
		fractionX=x;
		fractionY=y;
	}

	/**
	 * Marks data as loaded and requests a redraw; coordinates are in view pixels.
	 */
	public void setPointer(int x,int y)
	{
		pointer.set(x,y);
		dataLoaded=true;
		invalidate();
	}

	public void setFocus(double xSerie,double ySerie)//setzt den Fokus auf einen bestimmten Punkt der Zeichnung
	{
		focusX=xSerie;
		focusY=ySerie;
		hasFocus=true;
		invalidate();
	}

	public void formatLabel(double x,double y)//erzeugt aus den übergebenen Zahlenwerten einen String
	{
		// Both values are rounded to 8 significant digits before formatting.
		labelText="("+formatValue(DistributionMath.roundSignificant(x,8))+" , "+formatValue(DistributionMath.roundSignificant(y,8))+")";
	}

	public void applyColors(int color0,int color1,int color2,int color3,int color4)
	{
		axisStrokePaint.setColor(color0);
		// Fill paints share the stroke colour but get alpha set after it, because setColor also
		// overwrites the alpha channel.
		bandPaint1Fill.setColor(color0);
		bandPaint1Stroke.setColor(color0);
		bandPaint1Fill.setAlpha(alpha);

		bandPaint2.setColor(color1);
		bandPaint2Fill.setColor(color1);
		bandPaint2Fill.setAlpha(alpha);

		bandPaint3.setColor(color2);
		bandPaint3Fill.setColor(color2);
		bandPaint3Fill.setAlpha(alpha);

		bandPaint4.setColor(color3);
		bandPaint4Fill.setColor(color3);
		bandPaint4Fill.setAlpha(alpha);

		bandPaint5.setColor(color4);
		bandPaint5Fill.setColor(color4);
		bandPaint5Fill.setAlpha(alpha);
		invalidate();
	}

	public void setRanges(double xMin,double xMax,double yMin,double yMax,double zMin,double zMax,double interimXSteps,double interimYSteps,double interimZSteps)
	{
		originX=xMin;
		extentX=xMax;
		originY=yMin;
		extentY=yMax;
		originZ=zMin;
		extentZ=zMax;

		xScale=interimXSteps;
		yScale=interimYSteps;
		// Only the z step is rounded, to 10 significant digits; x and y steps are stored as given.
		zScale=DistributionMath.roundSignificant(interimZSteps,10);
		// Only the maxima are tested for NaN; a NaN minimum still leaves valid true.
		if((Double.isNaN(xMax))||(Double.isNaN(yMax))||(Double.isNaN(zMax)))
		{
			valid=false;
		}
		else
		{
			valid=true;
		}
	}

	public void setData(double[] ax,double[] axIntervals,double[] pk,double[] pki,double Degree,double Degree2,double A,double alpha)
	{
		dataA=ax;
		dataC=pk;
		dataB=axIntervals;
		dataD=pki;

		// Label alpha is 255*(1-Degree): Degree 0 gives opaque (255), 0.5 gives 127, 1 gives fully
		// transparent. Degree outside 0..1 yields an out-of-range alpha. RGB is kept from the
		// current colour.
		labelPaint.setColor(Color.argb((int)(255*(1-Degree)),Color.red(labelPaint.getColor()),Color.green(labelPaint.getColor()),Color.blue(labelPaint.getColor())));
		centerLabelPaint.setColor(Color.argb((int)(255*(1-Degree2)),Color.red(centerLabelPaint.getColor()),Color.green(centerLabelPaint.getColor()),Color.blue(centerLabelPaint.getColor())));
		// The parameter alpha shadows the field alpha, so the fill opacity used by applyColors is
		// not changed here; angleStep is the argument times 10, e.g. 0.5 gives 5.
		sizeOne=A*10;
		angleStep=alpha*10;
		dataReady=true;
	}

	/**
	 * The array is stored by reference, not copied, and length is kept separately, so only the
	 * first length entries are meant; changes by the caller to the array show in the graph.
	 */
	public void setSeries1(double[] series,int length,boolean visible)
	{
		series1=series;
		series1Size=length;
		visible1=visible;
	}

	public void setSeries2(double[] series,int length,boolean visible)
	{
		series2=series;
		series2Size=length;
		visible2=visible;
	}

	public void setSeries3(double[] series,int length,boolean visible)
	{
		series3=series;
		series3Size=length;
		visible3=visible;
	}

	public void setSeries4(double[] series,int length,boolean visible)
	{
		series4=series;
		series4Size=length;
		visible4=visible;
	}

}
