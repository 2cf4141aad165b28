package zaltara.graphmaker;

import BridaLio.ConstantControllerGroup;
import RennoRa.Equations;
import ZendaTix.ColorBuffer;
import ZendaTix.Graph;
import ZendaTix.GraphFunction;
import ZendaTix.PanState;
import ZendaTix.PolarSampler;
import ZendaTix.RectSampler;
import SettingsPackage.SettingsListenerHost;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import expression.ConstantValue;
import expression.CurveEvaluator;
import expression.Difference;
import expression.VariableY;
import expression.VariableZ;
import util.ClickFeedback;
import util.Numerics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GraphActivity extends BaseActivity implements View.OnTouchListener,
        SettingsListenerHost.SettingsListener, Equations.EquationsListener, ConstantControllerGroup.ConstantListener
{
    double[] zValues;
    public Graph graph;
    double scaleFactor;
    public Bitmap graphBitmap;

    // Traced curve giving x from y (trace mode 1) or from the parameter (trace mode 2).
    CurveEvaluator xFunction;
    // Traced curve giving y from x (trace mode 0), from the parameter (trace mode 2), or implicit in x and y (trace modes 3 and 4).
    CurveEvaluator yFunction;

    // Parameter range and step for parametric tracing.
    double minT;
    double maxT;
    double tStep;
    double zStep;
    double traceT;

    // Distance the trace point moves per button press in x, and the search step in y.
    double xStep;
    double yStep;
    // The number of decimal places trace values are rounded to.
    int precisionDigits;
    int screenSizeX;
    View overlayView;

    // Visible y range of the graph.
    double minY;
    double maxY;

    double[] bufferA1 = new double[0];
    double[] bufferC1 = new double[0];
    double[] bufferD1 = new double[0];
    boolean[] buttonStates = {false, false, false, false, false};

    // Current trace point.
    double traceX = Double.NaN;
    double traceY = Double.NaN;

    // Current trace mode; 5 means tracing is off.
    int traceMode = 5;

    public class FabLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // Only the button matching the current fabPosition (0, 1 or 2) opens the menu on long
            // press. Returning true consumes the event, and returning false lets other long
            // presses fall through.
            int fabPosition = GraphActivity.this.graphSettings.fabPosition;
            if (fabPosition != 0) {
                if (fabPosition != 1) {
                    if (fabPosition == 2 && view.getId() == zaltara.graphmaker.R.id.fab2) {
                        GraphActivity.this.openFabMenu();
                        return true;
                    }
                } else if (view.getId() == zaltara.graphmaker.R.id.fab1) {
                    GraphActivity.this.openFabMenu();
                    return true;
                }
            } else if (view.getId() == zaltara.graphmaker.R.id.fab) {
                GraphActivity.this.openFabMenu();
                return true;
            }
            return false;
        }
    }

    class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            // The redraw is rescheduled for as long as animating stays true, giving a continuous
            // frame loop.
            graph.redraw();
            if (animating) {
                scheduleRedraw();
            }
        }
    }

    class GraphTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ClickFeedback.play();
            // Clicks switch to graph type 1 for 3D or 2 for FZ. Any other view id does nothing.
            switch (view.getId()) {
                case zaltara.graphmaker.R.id.goGraph3D:
                    GraphActivity.this.switchGraphType(1);
                    break;
                case zaltara.graphmaker.R.id.goGraphFZ:
                    GraphActivity.this.switchGraphType(2);
                    break;
                default:
                    break;
            }
        }
    }

    /** Moves the trace point to the next larger x value. */
    public class NextValueClickListener implements View.OnClickListener {
        double target;

        // Walks down in y until the x of y curve reaches the target x.
        public void searchDown() {
            double y = traceY;
            double nextY = y - yStep;
            double x = traceX;
            // The first sample is taken one yStep below the trace point. Each later sample moves a
            // further yStep down until the x of y curve crosses the target.
            double nextX = xFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double previousX = x;
                x = nextX;
                double previousY = y;
                y = nextY;
                double value = target;
                if (x >= value) {
                    // The bracket is passed lower y first: y is the new, lower point and previousY
                    // the one above it, so the root lies between the last two samples.
                    double root = Numerics.findRootInY(new Difference(xFunction, new ConstantValue(value)), y, previousY);
                    if (!Double.isNaN(root)) {
                        traceY = root;
                        traceX = target;
                        updateTrace();
                    }
                    return;
                }
                // If x stops increasing, the curve has turned back before reaching the target, so
                // the search gives up rather than walk off along another branch.
                if (x <= previousX) {
                    return;
                }
                // Limits the walk to ten visible heights below minY. For a view from 0 to 2 it
                // stops once y falls below -20, so a curve that never reaches the target cannot
                // loop forever.
                if (y < minY - (maxY - minY) * 10.0) {
                    return;
                }
                nextY = y - yStep;
                nextX = xFunction.evaluate(0.0, nextY, 0.0);
            }
        }

        // Walks up in y until the x of y curve reaches the target x.
        public void searchUp() {
            double y = traceY;
            double nextY = yStep + y;
            double x = traceX;
            double nextX = xFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double value = target;
                if (nextX >= value) {
                    // Here y is the lower end and nextY the upper, so the bracket is already in
                    // ascending order.
                    double root = Numerics.findRootInY(new Difference(xFunction, new ConstantValue(value)), y, nextY);
                    if (!Double.isNaN(root)) {
                        traceY = root;
                        traceX = target;
                        updateTrace();
                    }
                    return;
                }
                // Stops once x no longer grows while y rises, because the target cannot be reached
                // along this monotone piece.
                if (nextX <= x) {
                    return;
                }
                // Limits the walk to ten visible heights above maxY, mirroring searchDown.
                if (nextY > maxY + (maxY - minY) * 10.0) {
                    return;
                }
                // The loop checks nextX before moving on, so the pair (x, nextX) always spans the
                // last step taken.
                double followingY = yStep + nextY;
                double followingX = xFunction.evaluate(0.0, followingY, 0.0);
                x = nextX;
                nextX = followingX;
                y = nextY;
                nextY = followingY;
            }
        }

        @Override
        public void onClick(View view) {
            // Ignores presses while tracing is off.
            if (traceMode != 5) {
                ClickFeedback.play();
                int currentMode = traceMode;
                if (currentMode != 0) {
                    if (currentMode != 1) {
                        if (currentMode == 2) {
                            double t = traceT;
                            double x = traceX;
                            target = Numerics.round(xStep + x, -precisionDigits);
                            // Whether stepping the parameter forward increases x.
                            boolean stepForward = xFunction.evaluate(traceT + tStep * 0.1, 0.0, 0.0) > traceX;
                            while (true) {
                                double nextT;
                                if (stepForward) {
                                    nextT = tStep + t;
                                } else {
                                    nextT = t - tStep;
                                }
                                double nextX = xFunction.evaluate(nextT, 0.0, 0.0);
                                double value = target;
                                if (nextX >= value) {
                                    double root;
                                    if (stepForward) {
                                        // findRootInX takes the smaller parameter first, so the
                                        // bracket order depends on the stepping direction.
                                        root = Numerics.findRootInX(new Difference(xFunction, new ConstantValue(value)), t, nextT);
                                    } else {
                                        root = Numerics.findRootInX(new Difference(xFunction, new ConstantValue(value)), nextT, t);
                                    }
                                    if (!Double.isNaN(root)) {
                                        double y = yFunction.evaluate(root, 0.0, 0.0);
                                        // If y is undefined at the found parameter, the trace
                                        // point is left unchanged.
                                        if (!Double.isNaN(y)) {
                                            traceT = root;
                                            traceY = y;
                                            traceX = target;
                                            updateTrace();
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // Stops when x decreases, meaning the parametric curve has turned
                                // back before reaching the target.
                                if (nextX < x) {
                                    return;
                                }
                                // Stepping never leaves the parameter range from minT to maxT.
                                if (nextT > maxT || nextT < minT) {
                                    return;
                                }
                                t = nextT;
                                x = nextX;
                            }
                        }
                        if (currentMode == 3 || currentMode == 4) {
                            double y = traceY;
                            double x = target = Numerics.round(traceX + xStep, -precisionDigits);
                            double value = yFunction.evaluate(x, y, 0.0);
                            // A value of exactly zero means (target, y) already lies on the
                            // implicit curve, so only x moves (see below).
                            if (value != 0.0) {
                                boolean positive = value > 0.0;
                                // Whether the equation approaches zero when searching downward in y.
                                boolean downward;
                                if (positive) {
                                    // When the value is positive and a small step up increases it,
                                    // zero must lie below, so the search goes down. The negative
                                    // case is the mirror image.
                                    downward = yFunction.evaluate(target, y + yStep * 0.1, 0.0) > value;
                                } else {
                                    downward = yFunction.evaluate(target, yStep * 0.1 + y, 0.0) < value;
                                }
                                while (true) {
                                    double nextY;
                                    if (downward) {
                                        nextY = y - yStep;
                                    } else {
                                        nextY = yStep + y;
                                    }
                                    double nextValue = yFunction.evaluate(target, nextY, 0.0);
                                    // If the next sample is further from zero than the current
                                    // one, the curve does not cross at this x in the chosen
                                    // direction, so the search stops without moving.
                                    if (nextValue > value && positive || nextValue < value && !positive) {
                                        return;
                                    }
                                    if (!downward && nextY > maxY + (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    if (downward && nextY < minY - (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    // A sign change, or reaching zero, between y and nextY
                                    // brackets a root. The bracket is passed lower y first, which
                                    // is why the two branches swap the arguments.
                                    if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                        double root;
                                        if (downward) {
                                            // Fixing x at the target turns the implicit equation
                                            // into a function of y alone for the root finder.
                                            root = Numerics.findRootInY(yFunction.substitute(new ConstantValue(target), new VariableY(), new VariableZ()), nextY, y);
                                        } else {
                                            root = Numerics.findRootInY(yFunction.substitute(new ConstantValue(target), new VariableY(), new VariableZ()), y, nextY);
                                        }
                                        if (!Double.isNaN(root)) {
                                            traceY = root;
                                            traceX = target;
                                            updateTrace();
                                        }
                                        return;
                                    }
                                    y = nextY;
                                    value = nextValue;
                                }
                            }
                            // Reached only when the value at (target, y) was exactly zero.
                            traceX = target;
                            updateTrace();
                        }
                    } else {
                        target = Numerics.round(traceX + xStep, -precisionDigits);
                        // Probes a tenth of a step below and above the trace point. The search
                        // walks toward the side where x grows more, and does nothing if neither
                        // side grows.
                        double belowY = traceY - yStep * 0.1;
                        double xBelow = xFunction.evaluate(0.0, belowY, 0.0);
                        double aboveY = traceY + yStep * 0.1;
                        double xAbove = xFunction.evaluate(0.0, aboveY, 0.0);
                        if (xBelow > traceX && xBelow > xAbove) {
                            searchDown();
                        } else if (xAbove > traceX && xAbove > xBelow) {
                            searchUp();
                        }
                    }
                } else {
                    // Rounding the new x to precisionDigits places keeps stepped values on a clean
                    // grid. For example, traceX 1.23 with xStep 0.1 and 2 digits gives 1.33.
                    double x = Numerics.round(traceX + xStep, -precisionDigits);
                    double y = yFunction.evaluate(x, 0.0, 0.0);
                    // The trace point moves only if the curve is defined at the new x, so stepping
                    // into a gap leaves it where it was.
                    if (!Double.isNaN(x) && !Double.isNaN(y)) {
                        traceX = x;
                        traceY = y;
                        updateTrace();
                    }
                }
            }
        }
    }

    /** Moves the trace point to the next smaller x value. */
    public class PreviousValueClickListener implements View.OnClickListener {
        double target;

        // Walks down in y until the x of y curve falls to the target x.
        public void searchDown() {
            double y = traceY;
            double nextY = y - yStep;
            double x = traceX;
            double nextX = xFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double previousX = x;
                x = nextX;
                double previousY = y;
                y = nextY;
                double value = target;
                if (x <= value) {
                    // As in the forward listener, the lower y comes first in the bracket.
                    double root = Numerics.findRootInY(new Difference(xFunction, new ConstantValue(value)), y, previousY);
                    if (!Double.isNaN(root)) {
                        traceY = root;
                        traceX = target;
                        updateTrace();
                    }
                    return;
                }
                // Stops once x no longer decreases, since the curve has turned back.
                if (x >= previousX) {
                    return;
                }
                if (y < minY - (maxY - minY) * 10.0) {
                    return;
                }
                nextY = y - yStep;
                nextX = xFunction.evaluate(0.0, nextY, 0.0);
            }
        }

        // Walks up in y until the x of y curve falls to the target x.
        public void searchUp() {
            double y = traceY;
            double nextY = yStep + y;
            double x = traceX;
            double nextX = xFunction.evaluate(0.0, nextY, 0.0);
            while (true) {
                double value = target;
                if (nextX <= value) {
                    double root = Numerics.findRootInY(new Difference(xFunction, new ConstantValue(value)), y, nextY);
                    if (!Double.isNaN(root)) {
                        traceY = root;
                        traceX = target;
                        updateTrace();
                    }
                    return;
                }
                // Stops once x no longer decreases while y rises.
                if (nextX >= x) {
                    return;
                }
                if (nextY > maxY + (maxY - minY) * 10.0) {
                    return;
                }
                double followingY = yStep + nextY;
                double followingX = xFunction.evaluate(0.0, followingY, 0.0);
                x = nextX;
                nextX = followingX;
                y = nextY;
                nextY = followingY;
            }
        }

        @Override
        public void onClick(View view) {
            // Ignores presses while tracing is off.
            if (traceMode != 5) {
                ClickFeedback.play();
                int currentMode = traceMode;
                if (currentMode != 0) {
                    if (currentMode != 1) {
                        if (currentMode == 2) {
                            double t = traceT;
                            double x = traceX;
                            target = Numerics.round(x - xStep, -precisionDigits);
                            // Whether stepping the parameter forward decreases x.
                            boolean stepForward = xFunction.evaluate(traceT + tStep * 0.1, 0.0, 0.0) < traceX;
                            while (true) {
                                double nextT;
                                if (stepForward) {
                                    nextT = tStep + t;
                                } else {
                                    nextT = t - tStep;
                                }
                                double nextX = xFunction.evaluate(nextT, 0.0, 0.0);
                                double value = target;
                                if (nextX <= value) {
                                    double root;
                                    if (stepForward) {
                                        root = Numerics.findRootInX(new Difference(xFunction, new ConstantValue(value)), t, nextT);
                                    } else {
                                        root = Numerics.findRootInX(new Difference(xFunction, new ConstantValue(value)), nextT, t);
                                    }
                                    if (!Double.isNaN(root)) {
                                        double y = yFunction.evaluate(root, 0.0, 0.0);
                                        if (!Double.isNaN(y)) {
                                            traceT = root;
                                            traceY = y;
                                            traceX = target;
                                            updateTrace();
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // Stops if x grows, meaning the curve turned back before reaching
                                // the smaller target.
                                if (nextX > x) {
                                    return;
                                }
                                if (nextT > maxT || nextT < minT) {
                                    return;
                                }
                                t = nextT;
                                x = nextX;
                            }
                        }
                        if (currentMode == 3 || currentMode == 4) {
                            double y = traceY;
                            double x = target = Numerics.round(traceX - xStep, -precisionDigits);
                            double value = yFunction.evaluate(x, y, 0.0);
                            if (value != 0.0) {
                                boolean positive = value > 0.0;
                                // Whether the equation approaches zero when searching downward in y.
                                boolean downward;
                                if (positive) {
                                    downward = yFunction.evaluate(target, y + yStep * 0.1, 0.0) > value;
                                } else {
                                    downward = yFunction.evaluate(target, yStep * 0.1 + y, 0.0) < value;
                                }
                                while (true) {
                                    double nextY;
                                    if (downward) {
                                        nextY = y - yStep;
                                    } else {
                                        nextY = yStep + y;
                                    }
                                    double nextValue = yFunction.evaluate(target, nextY, 0.0);
                                    // The search stops if the next sample moves away from zero.
                                    if (nextValue > value && positive || nextValue < value && !positive) {
                                        return;
                                    }
                                    if (!downward && nextY > maxY + (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    if (downward && nextY < minY - (maxY - minY) * 10.0) {
                                        return;
                                    }
                                    if (nextValue <= 0.0 && positive || nextValue >= 0.0 && !positive) {
                                        double root;
                                        if (downward) {
                                            root = Numerics.findRootInY(yFunction.substitute(new ConstantValue(target), new VariableY(), new VariableZ()), nextY, y);
                                        } else {
                                            root = Numerics.findRootInY(yFunction.substitute(new ConstantValue(target), new VariableY(), new VariableZ()), y, nextY);
                                        }
                                        if (!Double.isNaN(root)) {
                                            traceY = root;
                                            traceX = target;
                                            updateTrace();
                                        }
                                        return;
                                    }
                                    y = nextY;
                                    value = nextValue;
                                }
                            }
                            traceX = target;
                            updateTrace();
                        }
                    } else {
                        target = Numerics.round(traceX - xStep, -precisionDigits);
                        double belowY = traceY - yStep * 0.1;
                        double xBelow = xFunction.evaluate(0.0, belowY, 0.0);
                        double aboveY = traceY + yStep * 0.1;
                        double xAbove = xFunction.evaluate(0.0, aboveY, 0.0);
                        // Walks toward the side where x shrinks more. If neither side shrinks, the
                        // trace point stays put.
                        if (xBelow < traceX && xBelow < xAbove) {
                            searchDown();
                        } else if (xAbove < traceX && xAbove < xBelow) {
                            searchUp();
                        }
                    }
                } else {
                    double x = Numerics.round(traceX - xStep, -precisionDigits);
                    double y = yFunction.evaluate(x, 0.0, 0.0);
                    // Leaves the trace point unchanged when the curve is undefined at the new x.
                    if (!Double.isNaN(x) && !Double.isNaN(y)) {
                        traceX = x;
                        traceY = y;
                        updateTrace();
                    }
                }
            }
        }
    }

    /** Saves a bitmap as a PNG image in the device's Pictures/GraphMaker folder. */
    public class SaveImageThread extends Thread {
        Bitmap bitmap;

        SaveImageThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                // Below API 29 the PNG is written straight into the public Pictures/GraphMaker
                // folder and then registered with MediaStore through its file path.
                if (Build.VERSION.SDK_INT < 29) {
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "GraphMaker");
                    // The save is abandoned if the folder is missing and cannot be created.
                    if (!directory.exists() && !directory.mkdirs()) {
                        return;
                    }
                    // The current time in milliseconds names the file. Two saves within the same
                    // millisecond would share a name.
                    String fileName = System.currentTimeMillis() + ".png";
                    File file = new File(directory, fileName);
                    String absolutePath = file.getAbsolutePath();
                    FileOutputStream stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    ContentValues values = new ContentValues();
                    // MediaStore expects date_added in seconds, hence the division by 1000.
                    values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
                    values.put("mime_type", "image/png");
                    values.put("_data", absolutePath);
                    GraphActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
                    values.put("_display_name", System.currentTimeMillis() + ".png");
                    values.put("mime_type", "image/png");
                    values.put("relative_path", "Pictures/GraphMaker");
                    // Marking the entry pending keeps other apps from seeing the image until it is
                    // fully written. The pending flag is cleared after the stream closes.
                    values.put("is_pending", Integer.valueOf(1));
                    ContentResolver contentResolver = GraphActivity.this.getContentResolver();
                    // The PNG is written through the content resolver into Pictures/GraphMaker,
                    // with no file path.
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
                    OutputStream stream = contentResolver.openOutputStream(uri);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    values.clear();
                    values.put("is_pending", Integer.valueOf(0));
                    contentResolver.update(uri, values, null, null);
                }
            } catch (Exception e) {
                // Saving fails silently.
            }
        }
    }

    public class ComputeThread extends Thread {
        float[][] linesA;
        float[][] linesB;
        float[][] linesC;
        float[][] linesD;
        float[][] linesE;
        double[] valuesA;
        double[] valuesB;
        double[] valuesC;
        double[] valuesD;
        double[] valuesE;
        double[] valuesF;
        double[] valuesG;
        double[] valuesH;
        double[] valuesI;
        double[] valuesJ;
        float[] pointsA;
        float[] pointsB;
        float[] pointsC;
        float[] pointsD;
        float[] pointsE;
        boolean enabledA = true;
        boolean enabledB = true;
        boolean enabledC = true;
        boolean enabledD = true;
        boolean enabledE = true;
        /**
         * Volatile, so another thread can clear this flag to stop the computation and the thread
         * will see the change.
         */
        public volatile boolean running = true;
        RectSampler rectSampler = new RectSampler();
        PolarSampler polarSampler = new PolarSampler();
        ColorBuffer colorBuffer = new ColorBuffer();
        PanState panState = new PanState();
        GraphFunction functionA;
        GraphFunction functionB;
        GraphFunction functionC;
        GraphFunction functionD;
        GraphFunction functionE;
        GraphFunction functionF;
        GraphFunction functionG;
        GraphFunction functionH;
        GraphFunction functionI;
        GraphFunction functionJ;
        double boundA;
        double boundB;
        double boundC;
        double boundD;
        double boundE;
        double boundF;
        double boundG;
        double boundH;
        double boundI;
        double boundJ;
        Double[] rangeA;
        Double[] rangeB;
        Double[] rangeC;
        Double[] rangeD;
        Double[] rangeE;
        Double[] rangeF;
        Double[] rangeG;
        Double[] rangeH;
        Double[] rangeI;
        Double[] rangeJ;
        double[] buffer;
    }
}
