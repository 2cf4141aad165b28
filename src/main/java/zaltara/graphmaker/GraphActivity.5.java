package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.Graph;
import ZendaTix.GraphSettings;
import android.view.View;
import utils.DensityUtils;

public class GraphActivity extends BaseActivity implements View.OnTouchListener, SettingsPackage.SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener {
    public Graph graph;

    public GraphSettings graphSettings;
    ZendaTix.ColorSettings colorSettings;

    // Visible bounds of the graph. precisionDigits and pendingMode are the powers of ten of the grid spacing along x and y,
    // xStep and yStep the spacings themselves.
    double maxX2, minX2, maxY, minY;
    double anchorX, anchorY;
    double xStep, yStep;
    double scaleFactor;
    int precisionDigits, pendingMode;

    double[] bSamples;

    boolean[] buttonStates = { false, false, false, false, false };

    @Override
    public void onColorChanged(int index, int id, int color) {
        // Color changes are ignored while GraphSettings.startTime is 0.
        if (GraphSettings.startTime != 0) {
            switch (id) {
                case R.id.themeColor: colorSettings.themeColor = color; break;
                case R.id.themeTextColor: colorSettings.themeTextColor = color; break;
                case R.id.backgroundColor: colorSettings.backgroundColor = color; break;
                case R.id.axesColor: colorSettings.axesColor = color; break;
                case R.id.gridLinesColor: colorSettings.gridLinesColor = color; break;
                case R.id.graphAColor: colorSettings.graphAColor = color; break;
                case R.id.graphBColor: colorSettings.graphBColor = color; break;
                case R.id.graphCColor: colorSettings.graphCColor = color; break;
                case R.id.graphDColor: colorSettings.graphDColor = color; break;
                case R.id.graphEColor: colorSettings.graphEColor = color; break;
                default: break;
            }

            // The colors are saved first, then the grid is rebuilt, then the graph is refreshed,
            // so the redraw uses the new colors and the new lines.
            colorSettings.save(GraphActivity.this);
            updateGridLines();
            graph.refresh();
        }
    }

    public void updateGridLines() {
        // The x grid spacing is the power of ten at or below gridDensity * 0.05 * visible width.
        // For example, with gridDensity 1 and a width of 300, 15 gives log10 1.18, which floors to
        // 1, so xStep is 10.
        precisionDigits = (int) Math.round(Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * (maxX2 - minX2))));
        // The y range is scaled by graphWidth / graphHeight so that y lines are spaced on screen
        // about as closely as x lines on a non-square graph.
        pendingMode = (int) Math.round(Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * ( ((double) graph.graphWidth) / ((double) graph.graphHeight)) * (maxY - minY))));
        xStep = Math.pow(10, precisionDigits);
        yStep = Math.pow(10, pendingMode);
        if (graphSettings.polarMode) {
            // r is the distance of the center of the visible area from the origin, rEdge the size of the visible area.
            double r = Math.hypot((minX2 + maxX2) / 2.0, (minY + maxY) / 2.0);
            // rEdge is the diagonal of the visible rectangle, so r ± rEdge spans every radius the
            // view can reach.
            double rEdge = Math.hypot(maxY - minY, maxX2 - minX2);
            // The radius range never goes below 0.
            double rEdgeLower = r - rEdge;
            if (rEdgeLower < 0) {
                rEdgeLower = 0;
            }
            double rEdgeUpper = r + rEdge;

            double desiredSpaceForGridLines = DensityUtils.gridDensity * 0.05 * (rEdgeUpper - rEdgeLower);
            double spaceBetweenGridLines = Math.pow(10, Math.floor(Math.log10(desiredSpaceForGridLines)));
            // The +2 covers the partial steps at both ends, since the start is floored below
            // rEdgeLower.
            int rListLength = (int) (((rEdgeUpper - rEdgeLower) / spaceBetweenGridLines) + 2);
            double[] rList = new double[rListLength];
            double spaceBetweenGridLines10 = spaceBetweenGridLines * 10;
            int rList10Length = (int) (((rEdgeUpper - rEdgeLower) / spaceBetweenGridLines10) + 2);
            double[] r10List = new double[rList10Length];


            double workingOnLog = Math.log10(DensityUtils.gridDensity * 0.05 * (rEdgeUpper - rEdgeLower));
            // This is the fractional part of the log, in [0, 1), telling how far the range lies
            // between two decades. Java's % keeps the dividend's sign, so a remainder of -0.3
            // becomes 0.7 below.
            double rListDoesNotMoveLog = workingOnLog % 1;
            if (rListDoesNotMoveLog < 0) {
                rListDoesNotMoveLog = rListDoesNotMoveLog + 1;
            }

            // The start is floored to a multiple of the spacing so that the circles fall on round
            // radii.
            double rStartPoint = Math.floor((rEdgeLower / spaceBetweenGridLines)) * spaceBetweenGridLines;
            for (int a = 0; a < rList.length; a++) {
                rList[a] = rStartPoint + (a * spaceBetweenGridLines);
            }

            double r10StartPoint = Math.floor((rEdgeLower / spaceBetweenGridLines10)) * spaceBetweenGridLines10;
            for (int a = 0; a < r10List.length; a++) {
                r10List[a] = r10StartPoint + (a * spaceBetweenGridLines10);
            }


            // The visible angle range; the full circle unless the visible area lies to one side of the origin.
            boolean noAnglesGoBackwards = true;
            double angleStart = 0, angleEnd = 2 * Math.PI, spaceBetweenLines, numberOfTensInBounds;
            // Any corner of the visible rectangle may lie nearest the origin. Each case picks the
            // two corners that bound the visible angles. When the origin is inside the view, no
            // case applies and the full circle is kept.
            if (minX2 <= 0 && maxX2 >= 0) {
                if (minY > 0) {
                    noAnglesGoBackwards = false;
                    angleStart = Math.atan2(minY, maxX2);
                    angleEnd = Math.atan2(minY, minX2);
                }
                if (maxY < 0) {
                    noAnglesGoBackwards = false;
                    angleStart = Math.atan2(maxY, minX2);
                    angleEnd = Math.atan2(maxY, maxX2);
                }
            }
            if (minX2 > 0) {
                noAnglesGoBackwards = false;
                if (minY <= 0 && maxY >= 0) {
                    angleStart = Math.atan2(minY, minX2);
                    angleEnd = Math.atan2(maxY, minX2);
                }
                if (maxY < 0) {
                    angleStart = Math.atan2(minY, minX2);
                    angleEnd = Math.atan2(maxY, maxX2);
                }
                if (minY > 0) {
                    angleStart = Math.atan2(minY, maxX2);
                    angleEnd = Math.atan2(maxY, minX2);
                }
            }
            if (maxX2 < 0) {
                noAnglesGoBackwards = false;
                if (minY <= 0 && maxY >= 0) {
                    angleStart = Math.atan2(maxY, maxX2);
                    angleEnd = Math.atan2(minY, maxX2);
                }
                if (maxY < 0) {
                    angleStart = Math.atan2(maxY, minX2);
                    angleEnd = Math.atan2(minY, maxX2);
                }
                if (minY > 0) {
                    angleStart = Math.atan2(maxY, maxX2);
                    angleEnd = Math.atan2(minY, minX2);
                }
            }


            // Bring the angles into the range 0 to 2PI, with the end after the start.
            if (angleStart < 0) {
                angleStart += 2 * Math.PI;
            }
            if (angleEnd < 0) {
                angleEnd += 2 * Math.PI;
            }
            // When the range crosses angle 0, the end lands below the start after wrapping, so it
            // is pushed one turn further.
            if (angleStart > angleEnd) {
                angleEnd = angleEnd + (2 * Math.PI);
            }
            double angleSpan = angleEnd - angleStart;


            // Angle spacing grows in powers of 12 rather than 10. For a full span of 2PI, log12 of
            // 6.28 is 0.74, which floors to 0, giving PI/72 (2.5 degrees) per minor line and 12
            // minor lines (30 degrees) per major line.
            numberOfTensInBounds = Math.floor(Math.log(angleSpan) / Math.log(12));
            spaceBetweenLines = Math.pow(12, (numberOfTensInBounds)) * Math.PI / 72;

            int angleListLength, angle10ListLength;
            if (noAnglesGoBackwards) {
                // A full circle at PI/72 needs 144 steps, plus 1 for the closing line at 2PI. The
                // major lines number 12.
                angleListLength = 145; angle10ListLength = 12;
            } else {
                angleListLength = (int) ((angleSpan / spaceBetweenLines) + 2);
                angle10ListLength = (int) ((angleSpan / (spaceBetweenLines * 12)) + 2);
            }
            double[] angleList = new double[angleListLength], angle10List = new double[angle10ListLength], angleStringList = new double[angle10List.length];


            // Label step between major angle lines in the current angle unit: degrees, radians or gradians.
            double factor;
            if (theme.AngleMode.mode == 0) {
                // The (int) cast truncates toward zero. It matches the floor above because
                // numberOfTensInBounds is already whole. For spans under 1 radian it is negative,
                // so the labels shrink by powers of 12.
                factor = 30 * Math.pow(12, (int) numberOfTensInBounds);}
            else if (theme.AngleMode.mode == 1) {
                factor = (Math.PI / 6) * Math.pow(12, (int) numberOfTensInBounds);
            } else {
                factor = (100.0 / 3) * Math.pow(12, (int) numberOfTensInBounds);
            }


            // The span is capped at PI for this fraction, so wide ranges keep the same value.
            workingOnLog = Math.log(Math.min(Math.PI, angleSpan)) / Math.log(12);
            double listDoesNotMoveLog = workingOnLog % 1;
            if (listDoesNotMoveLog < 0) {
                listDoesNotMoveLog = listDoesNotMoveLog + 1;
            }


            // Minor angle lines start at the multiple of the spacing at or below angleStart.
            double angleStartPoint = Math.floor((angleStart / spaceBetweenLines)) * spaceBetweenLines;
            for (int a = 0; a < angleList.length; a++) {
                angleList[a] = angleStartPoint + (a * spaceBetweenLines);
            }


            angleStartPoint = Math.floor((angleStart / (spaceBetweenLines * 12))) * (spaceBetweenLines * 12);
            for (int a = 0; a < angle10List.length; a++) {
                angle10List[a] = angleStartPoint + (a * (spaceBetweenLines * 12));
            }


            // Labels count up by factor from the first major line; the line at 2PI is labelled 0.
            angleStringList[0] = Math.floor(angleStart / (spaceBetweenLines * 12)) * factor;
            for (int a = 1; a < angleStringList.length; a++) {
                // A major line within half a step of 2PI is labelled 0 rather than 360 degrees,
                // 2PI or 400 gradians. Later labels count on from it.
                if ((angle10List[a] > (2 * Math.PI) - (0.5 * (spaceBetweenLines * 12))) && (angle10List[a] < (2 * Math.PI) + (0.5 * (spaceBetweenLines * 12)))) {
                    angleStringList[a] = 0;
                } else {
                    angleStringList[a] = angleStringList[a - 1] + factor;
                }
            }
            graph.setPolarGridLines(rList, rListDoesNotMoveLog, r10List, angleList, listDoesNotMoveLog, angle10List, spaceBetweenGridLines10, spaceBetweenLines * 12, angleStringList);
        } else {
            double spaceBetweenGridLinesX = Math.pow(10, Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * (maxX2 - minX2))));
            double spaceBetweenGridLinesY = Math.pow(10, Math.floor(Math.log10(DensityUtils.gridDensity * 0.05 * (((double) graph.graphWidth) / ((double) graph.graphHeight)) * (maxY - minY))));
            int xListLength = (int) (((maxX2 - minX2) / spaceBetweenGridLinesX) + 2), yListLength = (int) (((maxY - minY) / spaceBetweenGridLinesY) + 2);
            double[] xListNormalized, yListNormalized;

            double spaceBetweenGridLinesX10 = spaceBetweenGridLinesX * 10, spaceBetweenGridLinesY10 = spaceBetweenGridLinesY * 10;
            int xList10Length = (int) (((maxX2 - minX2) / spaceBetweenGridLinesX10) + 2), yList10Length = (int) (((maxY - minY) / spaceBetweenGridLinesY10) + 2);
            double[] x10ListNormalized, y10ListNormalized;

            // The same fractional decade position is used here for the Cartesian axes. Its
            // expression matches the spacing calculation above.
            double xListDoesNotMoveLog = (Math.log10(DensityUtils.gridDensity * 0.05 * (maxX2 - minX2))) % 1;
            double yListDoesNotMoveLog = (Math.log10(DensityUtils.gridDensity * 0.05 * ((double) graph.graphWidth) / ((double) graph.graphHeight) * ((maxY - minY)))) % 1;
            if (xListDoesNotMoveLog < 0) {
                xListDoesNotMoveLog = xListDoesNotMoveLog + 1;
            }
            if (yListDoesNotMoveLog < 0) {
                yListDoesNotMoveLog = yListDoesNotMoveLog + 1;
            }


            xListNormalized = new double[xListLength]; yListNormalized = new double[yListLength];
            for (int a = 0; a < xListLength; a++) {
                // Positions are fractions of the visible width, 0 at minX2 and 1 at maxX2. The
                // first line may be negative and the last above 1, because of the floored start
                // and the +2.
                xListNormalized[a] = ((((Math.floor(minX2 / spaceBetweenGridLinesX)) * spaceBetweenGridLinesX) + (a * spaceBetweenGridLinesX) - minX2) / (maxX2 - minX2));
            }
            for (int a = 0; a < yListLength; a++) {
                yListNormalized[a] = ((((Math.floor(minY / spaceBetweenGridLinesY)) * spaceBetweenGridLinesY) + (a * spaceBetweenGridLinesY) - minY) / (maxY - minY));
            }


            x10ListNormalized = new double[xList10Length]; y10ListNormalized = new double[yList10Length];
            for (int a = 0; a < xList10Length; a++) {
                x10ListNormalized[a] = ((((Math.floor(minX2 / spaceBetweenGridLinesX10)) * spaceBetweenGridLinesX10) + (a * spaceBetweenGridLinesX10) - minX2) / (maxX2 - minX2));
            }
            for (int a = 0; a < yList10Length; a++) {
                y10ListNormalized[a] = ((((Math.floor(minY / spaceBetweenGridLinesY10)) * spaceBetweenGridLinesY10) + (a * spaceBetweenGridLinesY10) - minY) / (maxY - minY));
            }


            // Major line positions for the labels start five steps before the visible range and run ten entries past its length.
            int pointsInDrawingBoundX = (int) (((maxX2 - minX2) / spaceBetweenGridLinesX10) + 10);
            double xStart10Point = (Math.floor((minX2) / spaceBetweenGridLinesX10)) * spaceBetweenGridLinesX10;
            double[] xList10Save = new double[pointsInDrawingBoundX], xList10NormalizedSave = new double[pointsInDrawingBoundX];
            int pointsInDrawingBoundY = (int) (((maxY - minY) / spaceBetweenGridLinesY10) + 10);
            double yStart10Point = (Math.floor((minY) / spaceBetweenGridLinesY10)) * spaceBetweenGridLinesY10;
            double[] yList10Save = new double[pointsInDrawingBoundY], yList10NormalizedSave = new double[pointsInDrawingBoundY];
            for (int a = 0; a < pointsInDrawingBoundX; a++) {
                // The label list runs five major steps before the visible range, so that labels
                // exist just outside the edges.
                xList10Save[a] = xStart10Point - (5 * spaceBetweenGridLinesX10) + (a * spaceBetweenGridLinesX10);
                xList10NormalizedSave[a] = (xList10Save[a] - minX2) / (maxX2 - minX2);
            }
            for (int a = 0; a < pointsInDrawingBoundY; a++) {
                yList10Save[a] = yStart10Point - (5 * spaceBetweenGridLinesY10) + (a * spaceBetweenGridLinesY10);
                yList10NormalizedSave[a] = (yList10Save[a] - minY) / (maxY - minY);
            }

            graph.setGridLabels(xList10Save, xList10NormalizedSave, yList10Save, yList10NormalizedSave, xListDoesNotMoveLog, yListDoesNotMoveLog, spaceBetweenGridLinesX10, spaceBetweenGridLinesY10);

            graph.setGridLines(xListNormalized, yListNormalized, xListDoesNotMoveLog, yListDoesNotMoveLog, x10ListNormalized, y10ListNormalized);
        }

    }

    @Override
    public void onLineWidthChanged(int index, int id, int lineWidth) {
        if (id == R.id.lineWidth) {
            // The width is stored in the settings and also pushed to the graph, so the change
            // shows at once.
            graphSettings.lineWidth = lineWidth;
            graph.setLineThickness(lineWidth);
        }
    }
}
