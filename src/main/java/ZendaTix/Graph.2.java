package ZendaTix;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import contour.SettingsState;

public class Graph extends View {
    private Paint axisPaint, axisPaint2, gridPaint, ringPaint, minorGridPaint, bandPaint3Fill, bandPaint5, labelPaint, centerLabelPaint, alternateTextPaint, labelPaint2;
    private double angleStep, sizeOne, fractionX, fractionY, xInset;
    private double[] polarAngles, seriesX1, seriesY1, secondaryXGrid, secondaryYGrid, dataA, dataB, dataC, dataD, labelX1, labelX2, labelY1;

    double[] angleLabelValues, valueBuffer;
    float[] polarPointsSecond, polarPointsFourth, polarPointsSeventh, polarPointsTenth, pointBuffer;
    double rangeMin, rangeMax;
    double domainMin, domainMax;
    float labelX, labelY;
    public int viewWidth = 1;
    public int height = 1;
    Rect textBounds = new Rect();
    boolean horizontalLabels = true;
    Path path = new Path();
    String currentLabel;
    SettingsState settings = SettingsState.getInstance();


    public void onDraw2(Canvas canvas) {

        if (settings.polarAxis) {
            //region Draw the arches in the polar coordinate system
            // Reset the shared path to start drawing new elements.
            path.rewind();

            // Angular bounds of the polar grid.
            double p = labelX2[0], q = labelX2[labelX2.length - 1], innerR, extR;

            // Loop through and draw each concentric ring (circle arc) of the polar grid.
            for (int i = 0; i < labelX1.length; i++) {
                double labelVal = labelX1[i];
                drawPolarSegment(p, q, labelVal, path);
            }
            // Draw the accumulated circle paths to the canvas using the gridPaint style.
            canvas.drawPath(path, gridPaint);
            //endregion

            //region Draw the inner labelRadius rings in the polar coordinate system
            path.rewind();
            for (int i = 0; i < labelY1.length; i++) {
                double labelVal = labelY1[i];
                drawPolarSegment(p, q, labelVal, path);
            }
            // Draw the accumulated circle paths to the canvas using the minorGridPaint style.
            canvas.drawPath(path, minorGridPaint);
            //endregion
            path.rewind();

            //region Radial lines between the innermost and the outermost ring
            extR = labelX1[labelX1.length - 1];
            innerR = labelX1[0];

            for (int i = 0; i < labelX2.length; i++) {
                // World-to-screen mapping used throughout the polar branch: x = viewWidth*(x -
                // rangeMin)/(rangeMax - rangeMin), y = height*(domainMax - y)/(domainMax -
                // domainMin), so y is flipped to grow upward. With rangeMin=-5, rangeMax=5,
                // viewWidth=1000, world x=0 lands at pixel 500.
                path.moveTo((float) (viewWidth * (Math.cos(labelX2[i]) * innerR - rangeMin) / (rangeMax - rangeMin)), (float) (height * (domainMax - Math.sin(labelX2[i]) * innerR) / (domainMax - domainMin)));
                path.lineTo((float) (viewWidth * (Math.cos(labelX2[i]) * extR - rangeMin) / (rangeMax - rangeMin)), (float) (height * (domainMax - Math.sin(labelX2[i]) * extR) / (domainMax - domainMin)));
            }
            canvas.drawPath(path, ringPaint);
            path.rewind();
            //endregion

            //region Draw the radial lines from the origin along each polar angle
            extR = labelX1[labelX1.length - 1];
            for (int i = 0; i < polarAngles.length; i++) {
                // Start point is the world origin (0,0) run through the same mapping, so every
                // spoke begins at the pole even if the pole is off screen.
                path.moveTo((float) (viewWidth * (-rangeMin) / (rangeMax - rangeMin)), (float) (height * domainMax / (domainMax - domainMin)));
                path.lineTo((float) (viewWidth * (Math.cos(polarAngles[i]) * extR - rangeMin) / (rangeMax - rangeMin)), (float) (height * (domainMax - Math.sin(polarAngles[i]) * extR) / (domainMax - domainMin)));
            }
            canvas.drawPath(path, minorGridPaint);
            //endregion

            //region  Draw all Rotated labels
            //Draw labelRadius series
            for (int i = 0; i < labelY1.length; i++) {
                currentLabel = formatValue(labelY1[i]);
                for (int j = 0; j < polarAngles.length; j++) {
                    // Ring labels at radius zero are skipped, since every angle would put them on
                    // the same point at the pole.
                    if (labelY1[i] != 0) {
                        final double angle = polarAngles[j] + angleStep / 24;
                        labelPaint2.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                        // Shifts the angle by half the text width converted to radians at this
                        // radius (pixels divided by pixels-per-unit times radius), so the label is
                        // centred on its anchor along the arc instead of starting there.
                        final double alpha = angle + textBounds.exactCenterX() / (viewWidth * labelY1[i] / (rangeMax - rangeMin));
                        float labelX = (float) (viewWidth * (Math.cos(alpha) * labelY1[i] - rangeMin) / (rangeMax - rangeMin));
                        float labelY = (float) (height * (domainMax - labelY1[i] * Math.sin(alpha)) / (domainMax - domainMin));
                        // Tests whether the radius is a whole multiple of sizeOne; the ratio near
                        // 0 or near 1 both count, because floating-point remainders of an exact
                        // multiple can come out just under the divisor.
                        boolean isIntegerRadius = Math.abs((labelY1[i] % sizeOne) / sizeOne) < 0.000001 || Math.abs((labelY1[i] % sizeOne) / sizeOne) > 0.99999;
                        boolean isIntegerAngle = Math.abs((angle % angleStep) / angleStep) < 0.000001 || Math.abs((angle % angleStep) / angleStep) > 0.99999;
                        // Half-step test: true on both half and whole multiples of angleStep, so
                        // combined with !isIntegerAngle below it picks out only the odd half
                        // steps.
                        boolean isIntegerAngle2 = Math.abs((angle % (0.5 * angleStep)) / (0.5 * angleStep)) < 0.000001 || Math.abs((angle % (0.5 * angleStep)) / (0.5 * angleStep)) > 0.99999;
                        canvas.save();
                        // Turns the text to run tangent to the ring; the sign is negated because
                        // canvas rotation is clockwise while the world angle is counter-clockwise
                        // with y flipped.
                        canvas.rotate((float) -(alpha * 180 / Math.PI - 90), labelX, labelY);

                        // Labels on the lower half would read upside down, so they are flipped 180
                        // degrees about the text centre.
                        if (angle > Math.PI && angle < 2 * Math.PI) {
                            canvas.rotate(180, labelX + textBounds.exactCenterX(), labelY + textBounds.exactCenterY());
                        }

                        // The paint checks are not exclusive: outside this first case a label can
                        // be drawn twice, once with centerLabelPaint and once with labelPaint,
                        // layered on top of each other.
                        if (isIntegerRadius && isIntegerAngle2 && !isIntegerAngle) {
                            canvas.drawText(currentLabel, labelX, labelY, labelPaint2);
                        } else {
                            if (isIntegerRadius) canvas.drawText(currentLabel, labelX, labelY, centerLabelPaint);
                            if (isIntegerAngle2 && !isIntegerAngle) {
                                canvas.drawText(currentLabel, labelX, labelY, labelPaint);
                            }
                            if ((!isIntegerAngle2 || isIntegerAngle) && !isIntegerRadius) {
                                canvas.drawText(currentLabel, labelX, labelY, alternateTextPaint);
                            }
                        }
                        canvas.restore();
                    }
                }
            }

            //add secondary labels along labelRadius series
            for (int i = 0; i < polarAngles.length; i++) {
                final double angle = polarAngles[i];
                currentLabel = formatValue(angleLabelValues[i]);
                for (int j = 0; j < labelY1.length; j++) {
                    // Same zero-radius skip as above, so angle labels are not stacked at the pole.
                    if (labelY1[j] != 0) {
                        labelPaint2.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                        float labelX = (float) (viewWidth * (Math.cos(angle) * labelY1[j] - rangeMin) / (rangeMax - rangeMin));
                        float labelY = (float) (height * (domainMax - labelY1[j] * Math.sin(angle)) / (domainMax - domainMin));
                        boolean isIntegerRadius = Math.abs((labelY1[j] % sizeOne) / sizeOne) < 0.000001 || Math.abs((labelY1[j] % sizeOne) / sizeOne) > 0.99999;
                        boolean isIntegerAngle = Math.abs((polarAngles[i] % angleStep) / angleStep) < 0.000001 || Math.abs((polarAngles[i] % angleStep) / angleStep) > 0.99999;
                        canvas.save();
                        // Rotates the text to lie along the spoke, pointing outward.
                        canvas.rotate((float) (-angle * 180 / Math.PI), labelX, labelY);

                        // Flips labels on the left half so they stay readable; the angleStep/24
                        // margin keeps spokes exactly at 90 and 270 degrees from flipping.
                        if (angle > Math.PI / 2 + angleStep / 24 && angle < 3 * Math.PI / 2 - angleStep / 24) {
                            canvas.rotate(180, labelX + textBounds.exactCenterX(), labelY + textBounds.exactCenterY());
                        }

                        if (isIntegerRadius && isIntegerAngle) {
                            canvas.drawText(currentLabel, labelX, labelY, labelPaint2);
                        } else {
                            if (isIntegerRadius) canvas.drawText(currentLabel, labelX, labelY, centerLabelPaint);
                            if(isIntegerAngle){
                                canvas.drawText(currentLabel, labelX, labelY, labelPaint);
                            }
                            if (!isIntegerAngle && !isIntegerRadius) {
                                canvas.drawText(currentLabel, labelX, labelY, alternateTextPaint);
                            }
                        }
                        canvas.restore();
                    }
                }
            }
            //endregion
            // The polar grid replaces the cartesian grid and axes
            return;
        }

        //region Draw the grid lines
        // Start drawing the x-axis grid lines
        path.rewind();
        // Draw vertical lines for each x-grid point to delineate the x-axis
        for (int i = 0; i < seriesX1.length; i++) {
            // Move to the top of the canvas at the grid line position
            path.moveTo((float) (seriesX1[i] * viewWidth), -10);
            // Draw a vertical line to the bottom of the canvas
            path.lineTo((float) (seriesX1[i] * viewWidth), height + 10);
        }
        canvas.drawPath(path, gridPaint);
        path.rewind();

        // Draw horizontal lines for each y-grid point to delineate the y-axis
        for (int i = 0; i < seriesY1.length; i++) {
            // seriesY1 holds fractions of the view height measured from the bottom, so 1 - value
            // turns it into a top-based pixel row.
            path.moveTo(-10, (float) (height * (1 - seriesY1[i])));
            path.lineTo(viewWidth + 10, (float) (height * (1 - seriesY1[i])));
        }
        canvas.drawPath(path, ringPaint);
        path.rewind();

        // Start drawing the secondary grid lines
        // Draw vertical lines for each x-grid point
        for (int i = 0; i < secondaryXGrid.length; i++) {
            path.moveTo((float) (secondaryXGrid[i] * viewWidth), -10);
            path.lineTo((float) (secondaryXGrid[i] * viewWidth), height + 10);
        }

        // Draw horizontal lines for each y-grid point
        for (int i = 0; i < secondaryYGrid.length; i++) {
            path.moveTo(-10, (float) (height * (1 - secondaryYGrid[i])));
            path.lineTo(viewWidth + 10, (float) (height * (1 - secondaryYGrid[i])));
        }
        canvas.drawPath(path, minorGridPaint);
        // Finished drawing grid lines
        //endregion

        //region labels for horizontal axis series
        if (horizontalLabels) {
            for (int i = 0; i < dataA.length; i++) {
                // Skips labels within 0.05*sizeOne of zero, so the tick at the origin gets no
                // label where both axes cross.
                if (!(dataA[i] / (sizeOne / 10) > 0.5 || dataA[i] / (sizeOne / 10) < -0.5)) continue;
                currentLabel = formatValue(dataA[i]);
                Paint p = labelPaint;
                if (Math.abs((dataA[i] % sizeOne) / sizeOne) < 0.000001 || Math.abs((dataA[i] % sizeOne) / sizeOne) > 0.99999) {
                    p = labelPaint2;
                }
                p.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                float labelX = (float) (dataB[i] * viewWidth - (textBounds.width() / 2));
                // Places the label just below the x axis, but never lower than one text height
                // above the bottom edge, so it stays visible when the axis is off screen.
                float labelY = (float) Math.min(height * (1 - fractionX) + xInset + textBounds.height() + 2, height - textBounds.height() - 2);
                canvas.drawText(currentLabel, labelX, labelY, p);
            }
        } else {
            for (int i = 0; i < dataA.length; i++) {
                if (!(dataA[i] / (sizeOne / 10) > 0.5 || dataA[i] / (sizeOne / 10) < -0.5)) continue;
                currentLabel = formatValue(dataA[i]);
                // textBounds here still holds the bounds of the previous label because
                // getTextBounds runs further down; the first label uses whatever the last
                // measurement left.
                labelX = (float) dataB[i] * viewWidth + textBounds.height() / 2.0F;
                labelY = (float) Math.min(height * (1 - fractionX) + xInset + textBounds.width() + 2, height - xInset - 2);
                canvas.save();
                canvas.rotate(-90, labelX, labelY);
                Paint p = labelPaint;
                if (Math.abs((dataA[i] % sizeOne) / sizeOne) < 0.000001 || Math.abs((dataA[i] % sizeOne) / sizeOne) > 0.99999) {
                    p = labelPaint2;
                }
                p.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                canvas.drawText(currentLabel, labelX, labelY, p);
                canvas.restore();
            }
        }
        //end region

        //region labels for vertical axis series

        for (int i = 0; i < dataC.length; i++) {
            // The vertical axis uses angleStep as its step unit, both for the near-zero skip and
            // for the whole-step test below.
            if (!(dataC[i] / (angleStep / 10) > 0.5 || dataC[i] / (angleStep / 10) < -0.5))
                continue;
            currentLabel = formatValue(dataC[i]);
            Paint p = centerLabelPaint;
            if (Math.abs((dataC[i] % angleStep) / angleStep) < 0.000001 || Math.abs((dataC[i] % angleStep) / angleStep) > 0.99999) {
                p = labelPaint2;
            }
            p.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
            // Puts the label left of the y axis, clamped to stay at least xInset+2 pixels from the
            // left edge.
            float labelX = (float) Math.max(viewWidth * fractionY - xInset - textBounds.width() - 2, xInset + 2);
            // Adding half the text height centres the baseline text on the grid line.
            canvas.drawText(currentLabel, labelX, (float) ((1 - dataD[i]) * height + textBounds.height() / 2), p);
        }

        //end region

        //region axis lines
        canvas.drawLine(0, (float) (height * (1 - fractionX)), viewWidth, (float) (height * (1 - fractionX)), axisPaint);
        canvas.drawLine((float) (viewWidth * fractionY), 0, (float) (viewWidth * fractionY), height, axisPaint);
        //end region
    }

}
