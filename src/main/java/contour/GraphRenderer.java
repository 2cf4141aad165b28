/*
 * Draws up to five lit surfaces, five line sets, a grid and a background image in OpenGL ES 2.0
 * around the origin, with a camera that orbits it. Other code hands in vertex buffers through the
 * setCurve and setLines methods and changes rotation and zoom, then onDrawFrame rebuilds the
 * camera matrices from those values each frame. onSurfaceCreated sets GL state and asks the
 * activity, on the UI thread, to build the graph, and onSurfaceChanged stores the view size and
 * projection. A screenshot is taken by setting screenshotRequested; the next frame reads its
 * pixels back and a PictureSaver thread writes them as a PNG.
 */
package contour;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.math.TextScale;
import settings.SettingsState;
import zaltara.graphmaker.GraphBaseActivity;

public class GraphRenderer implements GLSurfaceView.Renderer {
    /** The owning activity. */
    GraphBaseActivity activity;
    /** The {@link SettingsState} instance. */
    SettingsState settings;
    /**
     * One texture name, generated in onSurfaceCreated; it stays null until the surface exists.
     */
    public static int[] textures;

    /**
     * Each slot A to E holds either a shaded surface or a line set; the setters clear the other
     * one of the pair.
     */
    ShadedMesh curveA;
    ShadedMesh curveB;
    ShadedMesh curveC;
    ShadedMesh curveD;
    ShadedMesh curveE;
    ColoredMesh linesA;
    ColoredMesh linesB;
    ColoredMesh linesC;
    ColoredMesh linesD;
    ColoredMesh linesE;
    GridMesh gridLines;
    BackgroundImage backgroundImage;
    String fileNameSuffix;

    /**
     * Copies of the activity's axis bounds, taken when the surface is created.
     */
    double minX, maxX, minY, maxY, minZ, maxZ;

    // The projection matrix combined with the camera matrix.
    private final float[] viewMatrix = new float[16];
    // Store the projection matrix. This is used to project the scene onto a 2D viewport.
    private final float[] projectionMatrix = new float[16];
    // The camera matrix.
    private final float[] lookAtMatrix = new float[16];
    // The inverse of the camera matrix.
    private final float[]  inverseViewMatrix = new float[16];

    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    /**
     * rotationX is the angle around the z axis and rotationY the angle from the z axis; the
     * surface view clamps rotationY to between 0.1 pi and 0.9 pi.
     */
    private float rotationX = 0.68295497f,  rotationY = 1.208305f;
    /**
     * Distance from the camera to the origin.
     */
    public float zoom = 5;
    /**
     * Size from the last onSurfaceChanged, used as the readback area for screenshots.
     */
    int viewWidth, viewHeight;
    /** The background color. */
    public int backgroundColor = 0xfff3f3f3;
    /** Flag set to true when a screenshot is requested. */
    public boolean screenshotRequested = false;

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    /** Saves a screenshot of the window to the photos directory. */
    public void saveScreenshot() {
        // Nothing is read or saved unless external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // One int per pixel, since each pixel is read as four unsigned bytes, RGBA.
            int[] pixelBuffer = new int[viewWidth * viewHeight];
            IntBuffer pixelData = IntBuffer.wrap(pixelBuffer);
            ((Buffer) pixelData).position(0);

            // Read pixels in OpenGL buffer.
            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelData );

            // Save them in a separate thread.
            (new PictureSaver(pixelBuffer, 0, 0, viewWidth, viewHeight)).start();
        }
    }

    /**
     * Turns a raw RGBA readback into a bitmap and stores it as a PNG in the Pictures/GraphMaker
     * folder, away from the GL thread.
     */
    public class PictureSaver extends Thread {
        int[] mBuffer;
        int x, y, w, h;
        PictureSaver(int[] b, int ax, int ay, int aw, int ah) {
            mBuffer = b;
            x = ax;
            y = ay;
            w = aw;
            h = ah;
        }
        @Override
        public void run() {
            int mFullW = w, mFullH = h;
            int mFullBitmap[] = new int[mFullW * mFullH];
            // Flip the image vertically and swap the red and blue channels.
            for (int i = 0; i < mFullH; i++) {
                for (int j = 0; j < mFullW; j++) {
                    // The red byte is swapped with the byte in bits 16 to 23, while alpha and
                    // green keep their places. For example 0xFF0000FF becomes 0xFFFF0000.
                    int pixel = mBuffer[i * mFullW + j];
                    int pb = (pixel >> 16) & 0xff;
                    int pr = (pixel << 16) & 0x00ff0000;
                    int pix1 = (pixel & 0xff00ff00) | pr | pb;
                    // OpenGL rows start at the bottom, so row i goes to row h - i - 1; with h =
                    // 100, row 0 becomes row 99.
                    mFullBitmap[(mFullH - i - 1) * mFullW + j] = pix1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(mFullBitmap, mFullW, mFullH, Bitmap.Config.ARGB_8888);

            // Save the picture.
            try {
                // Android 9 and lower.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    final File picturedir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GraphMaker");
                    // If the folder is missing and cannot be created, the picture is dropped
                    // without any report.
                    if (!picturedir.exists() && !picturedir.mkdirs()) {
                        return;
                    }
                    // Milliseconds since the epoch plus the suffix, such as a time stamp followed
                    // by the suffix and then .png.
                    String name = System.currentTimeMillis() + fileNameSuffix + ".png";
                    File storageFile = new File(picturedir, name);
                    String storageDir = storageFile.getAbsolutePath();
                    // Write the PNG file.
                    FileOutputStream fos = new FileOutputStream(storageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    // Register the image with the media store.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    // The "_data" column records the absolute path of the written file so the
                    // media store can find it.
                    values.put("_data", storageDir);
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Android 10 and above.
                else {
                    final String relativeLocation = Environment.DIRECTORY_PICTURES + "/GraphMaker";
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + fileNameSuffix + ".png");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation);
                    // Set pending flag. This allows another process to ignore the file until its write is finished.
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);

                    final ContentResolver resolver = activity.getContentResolver();
                    Uri url = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                    OutputStream stream = resolver.openOutputStream(url);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    // Clearing values keeps the update from rewriting the name, path and date;
                    // only IS_PENDING changes.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(url, values, null, null);
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Reads the SettingsState singleton and the background color from the activity's font manager;
     * zoom and the file name suffix come from the caller.
     */
    public GraphRenderer(GraphBaseActivity app, float theZoom, String theFileNameSuffix) {
        activity = app;
        settings = SettingsState.getInstance();

        // Rotate the view by 180 degrees.
        rotationX -= Math.PI;

        // The background color.
        backgroundColor = app.fontManager.graphBackgroundComplexColor;

        zoom = theZoom;
        fileNameSuffix = theFileNameSuffix;
    }

    public void setRotationX(float x) {
        rotationX = x;
    }

    public void setRotationY(float y) {
        rotationY = y;
    }

    /** Replaces the background image. */
    public void setBackgroundImage(Bitmap image) {
        // The previous image object is replaced, not updated.
        backgroundImage = new BackgroundImage(image, 0);
    }

    /** Replaces the grid lines, drawn in the given color. */
    public void setGridSize(int color) {
        gridLines = new GridMesh(color);
    }

    /**
     * A null vertex buffer clears the surface. Otherwise the color is scaled from 0-255 to 0-1 and
     * activity.unitStep is given as the mesh's ambient light; for 0xFF3366CC, red 0x33 = 51 gives
     * 0.2.
     */
    public void setCurveA(FloatBuffer vertices, FloatBuffer normals, int vertexCount) {
        if (vertices != null) {
            try {
                curveA = new ShadedMesh(vertices, normals, vertexCount,
                        new float[]{
                                Color.red(activity.fontManager.complexColorA) / 255.0f,
                                Color.green(activity.fontManager.complexColorA) / 255.0f,
                                Color.blue(activity.fontManager.complexColorA) / 255.0f,
                                Color.alpha(activity.fontManager.complexColorA) / 255.0f},
                        activity.unitStep);
            } catch (Exception e) {
            }
        }
        else {
            curveA = null;
        }
        // Slot A now shows the surface only, so any line set for it is dropped.
        linesA = null;
    }

    /**
     * Same as setCurveA, for slot B with complexColorB.
     */
    public void setCurveB(FloatBuffer vertices, FloatBuffer normals, int vertexCount) {
        if (vertices != null) {
            try {
                curveB = new ShadedMesh(vertices, normals, vertexCount,
                        new float[]{
                                Color.red(activity.fontManager.complexColorB) / 255.0f,
                                Color.green(activity.fontManager.complexColorB) / 255.0f,
                                Color.blue(activity.fontManager.complexColorB) / 255.0f,
                                Color.alpha(activity.fontManager.complexColorB) / 255.0f},
                        activity.unitStep);
            } catch (Exception e) {
            }
        }
        else {
            curveB = null;
        }
        linesB = null;
    }

    /**
     * Same as setCurveA, for slot C with complexColorC.
     */
    public void setCurveC(FloatBuffer vertices, FloatBuffer normals, int vertexCount) {
        if (vertices != null) {
            try {
                curveC = new ShadedMesh(vertices, normals, vertexCount,
                        new float[]{
                                Color.red(activity.fontManager.complexColorC) / 255.0f,
                                Color.green(activity.fontManager.complexColorC) / 255.0f,
                                Color.blue(activity.fontManager.complexColorC) / 255.0f,
                                Color.alpha(activity.fontManager.complexColorC) / 255.0f},
                        activity.unitStep);
            } catch (Exception e) {
            }
        }
        else {
            curveC = null;
        }
        linesC = null;
    }

    /**
     * Same as setCurveA, for slot D with complexColorD.
     */
    public void setCurveD(FloatBuffer vertices, FloatBuffer normals, int vertexCount) {
        if (vertices != null) {
            try {
                curveD = new ShadedMesh(vertices, normals, vertexCount,
                        new float[]{
                                Color.red(activity.fontManager.complexColorD) / 255.0f,
                                Color.green(activity.fontManager.complexColorD) / 255.0f,
                                Color.blue(activity.fontManager.complexColorD) / 255.0f,
                                Color.alpha(activity.fontManager.complexColorD) / 255.0f},
                        activity.unitStep);
            } catch (Exception e) {
            }
        }
        else {
            curveD = null;
        }
        linesD = null;
    }

    /**
     * Same as setCurveA, for slot E with complexColorE.
     */
    public void setCurveE(FloatBuffer vertices, FloatBuffer normals, int vertexCount) {
        if (vertices != null) {
            try {
                curveE = new ShadedMesh(vertices, normals, vertexCount,
                        new float[]{
                                Color.red(activity.fontManager.complexColorE) / 255.0f,
                                Color.green(activity.fontManager.complexColorE) / 255.0f,
                                Color.blue(activity.fontManager.complexColorE) / 255.0f,
                                Color.alpha(activity.fontManager.complexColorE) / 255.0f},
                        activity.unitStep);
            } catch (Exception e) {
            }
        }
        else {
            curveE = null;
        }
        linesE = null;
    }

    /**
     * Builds an unlit line set for slot A in complexColorA; a null buffer clears it, and the
     * shaded surface of slot A is cleared in either case.
     */
    public void setLinesA(FloatBuffer vertices, int vertexCount) {
        if (vertices != null) {
            try {
                linesA = new ColoredMesh(vertices, vertexCount, new float[]{
                        Color.red(activity.fontManager.complexColorA) / 255.0f,
                        Color.green(activity.fontManager.complexColorA) / 255.0f,
                        Color.blue(activity.fontManager.complexColorA) / 255.0f,
                        Color.alpha(activity.fontManager.complexColorA) / 255.0f});
            } catch (Exception e) {
            }
        }
        else {
            linesA = null;
        }
        // Slot A now shows lines only.
        curveA = null;
    }

    /**
     * Same as setLinesA, for slot B.
     */
    public void setLinesB(FloatBuffer vertices, int vertexCount) {
        if (vertices != null) {
            try {
                linesB = new ColoredMesh(vertices, vertexCount, new float[]{
                        Color.red(activity.fontManager.complexColorB) / 255.0f,
                        Color.green(activity.fontManager.complexColorB) / 255.0f,
                        Color.blue(activity.fontManager.complexColorB) / 255.0f,
                        Color.alpha(activity.fontManager.complexColorB) / 255.0f});
            } catch (Exception e) {
            }
        }
        else {
            linesB = null;
        }
        curveB = null;
    }

    /**
     * Same as setLinesA, for slot C.
     */
    public void setLinesC(FloatBuffer vertices, int vertexCount) {
        if (vertices != null) {
            try {
                linesC = new ColoredMesh(vertices, vertexCount, new float[]{
                        Color.red(activity.fontManager.complexColorC) / 255.0f,
                        Color.green(activity.fontManager.complexColorC) / 255.0f,
                        Color.blue(activity.fontManager.complexColorC) / 255.0f,
                        Color.alpha(activity.fontManager.complexColorC) / 255.0f});
            } catch (Exception e) {
            }
        }
        else {
            linesC = null;
        }
        curveC = null;
    }

    /**
     * Same as setLinesA, for slot D.
     */
    public void setLinesD(FloatBuffer vertices, int vertexCount) {
        if (vertices != null) {
            try {
                linesD = new ColoredMesh(vertices, vertexCount, new float[]{
                        Color.red(activity.fontManager.complexColorD) / 255.0f,
                        Color.green(activity.fontManager.complexColorD) / 255.0f,
                        Color.blue(activity.fontManager.complexColorD) / 255.0f,
                        Color.alpha(activity.fontManager.complexColorD) / 255.0f});
            } catch (Exception e) {
            }
        }
        else {
            linesD = null;
        }
        curveD = null;
    }

    /**
     * Same as setLinesA, for slot E.
     */
    public void setLinesE(FloatBuffer vertices, int vertexCount) {
        if (vertices != null) {
            try {
                linesE = new ColoredMesh(vertices, vertexCount, new float[]{
                        Color.red(activity.fontManager.complexColorE) / 255.0f,
                        Color.green(activity.fontManager.complexColorE) / 255.0f,
                        Color.blue(activity.fontManager.complexColorE) / 255.0f,
                        Color.alpha(activity.fontManager.complexColorE) / 255.0f});
            } catch (Exception e) {
            }
        }
        else {
            linesE = null;
        }
        curveE = null;
    }

    /** Sets the color of curve A. */
    public void setCurveAColor(int theColor) {
        // The field is read once into a local, so if another thread sets it to null after the
        // check, the call still uses the old object.
        ShadedMesh curveA = this.curveA;
        if (curveA != null) {
            // A new array replaces the old one, so a draw that already holds the old array is not
            // affected.
            curveA.color = new float[]{
                    Color.red(theColor) / 255.0f,
                    Color.green(theColor) / 255.0f,
                    Color.blue(theColor) / 255.0f,
                    Color.alpha(theColor) / 255.0f};
        }
    }

    /**
     * Same as setCurveAColor, for surface B; nothing happens if it is not set.
     */
    public void setCurveBColor(int theColor) {
        ShadedMesh curveB = this.curveB;
        if (curveB != null) {
            curveB.color = new float[]{
                    Color.red(theColor) / 255.0f,
                    Color.green(theColor) / 255.0f,
                    Color.blue(theColor) / 255.0f,
                    Color.alpha(theColor) / 255.0f};
        }
    }

    /**
     * Same as setCurveAColor, for surface C.
     */
    public void setCurveCColor(int theColor) {
        ShadedMesh curveC = this.curveC;
        if (curveC != null) {
            curveC.color = new float[]{
                    Color.red(theColor) / 255.0f,
                    Color.green(theColor) / 255.0f,
                    Color.blue(theColor) / 255.0f,
                    Color.alpha(theColor) / 255.0f};
        }
    }

    /**
     * Same as setCurveAColor, for surface D.
     */
    public void setCurveDColor(int theColor) {
        ShadedMesh curveD = this.curveD;
        if (curveD != null) {
            curveD.color = new float[]{
                    Color.red(theColor) / 255.0f,
                    Color.green(theColor) / 255.0f,
                    Color.blue(theColor) / 255.0f,
                    Color.alpha(theColor) / 255.0f};
        }
    }

    /**
     * Same as setCurveAColor, for surface E.
     */
    public void setCurveEColor(int theColor) {
        ShadedMesh curveE = this.curveE;
        if (curveE != null) {
            curveE.color = new float[]{
                    Color.red(theColor) / 255.0f,
                    Color.green(theColor) / 255.0f,
                    Color.blue(theColor) / 255.0f,
                    Color.alpha(theColor) / 255.0f};
        }
    }

    /** Sets the ambient light of all curves. */
    public void setAmbientLight(float ambientLight) {
        // Only shaded surfaces take ambient light; line sets are left as they are, and slots
        // without a surface are skipped.
        ShadedMesh curveA = this.curveA;
        if (curveA != null) curveA.ambientLight = ambientLight;
        ShadedMesh curveB = this.curveB;
        if (curveB != null) curveB.ambientLight = ambientLight;
        ShadedMesh curveC = this.curveC;
        if (curveC != null) curveC.ambientLight = ambientLight;
        ShadedMesh curveD = this.curveD;
        if (curveD != null) curveD.ambientLight = ambientLight;
        ShadedMesh curveE = this.curveE;
        if (curveE != null) curveE.ambientLight = ambientLight;
    }

    /** Copies the background color value to the OpenGL context. */
    public void applyClearColor() {
        // Set the background clear color.
        GLES20.glClearColor(
                Color.red(backgroundColor) / 255.0f,
                Color.green(backgroundColor) / 255.0f,
                Color.blue(backgroundColor) / 255.0f, 1.0f);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Clearing depth as well as color lets each frame's depth test start fresh.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Set the camera position.
        float cameraX, cameraY, cameraZ;
        // Spherical to Cartesian with rotationY as the angle from z. With zoom 5, rotationX 0 and
        // rotationY pi/2, the camera sits at (0, 5, 0), looking at the origin.
        cameraX = (float) (zoom * Math.sin(rotationX) * Math.sin(rotationY));
        cameraY = (float) (zoom * Math.cos(rotationX) * Math.sin(rotationY));
        cameraZ = (float) (zoom * Math.cos(rotationY));
        // The last 3 values indicate the up direction. {0, 0, 1} represents the z-direction being up.
        Matrix.setLookAtM(lookAtMatrix, 0,  cameraX, cameraY, cameraZ, 0, 0, 0, 0, 0, 1);
        // Set the model matrix.
        Matrix.setIdentityM(modelMatrix, 0);

        // Calculate the projection and view transformation.
        Matrix.multiplyMM(viewMatrix, 0, projectionMatrix, 0, lookAtMatrix, 0);

        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        // Inverse of the camera matrix only, without projection; ShadedMesh uses it to turn the
        // fixed light vector into world space.
        Matrix.invertM(inverseViewMatrix, 0, lookAtMatrix, 0);

        // Draw order is surfaces, then lines, then grid; with depth testing on, the order only
        // decides which of two equally deep fragments wins under GL_LEQUAL.
        ShadedMesh curveA = this.curveA;
        if (curveA != null) curveA.draw(viewMatrix, inverseViewMatrix);
        ShadedMesh curveB = this.curveB;
        if (curveB != null) curveB.draw(viewMatrix, inverseViewMatrix);
        ShadedMesh curveC = this.curveC;
        if (curveC != null) curveC.draw(viewMatrix, inverseViewMatrix);
        ShadedMesh curveD = this.curveD;
        if (curveD != null) curveD.draw(viewMatrix, inverseViewMatrix);
        ShadedMesh curveE = this.curveE;
        if (curveE != null) curveE.draw(viewMatrix, inverseViewMatrix);
        ColoredMesh linesA = this.linesA;
        if (linesA != null) linesA.draw(viewMatrix);
        ColoredMesh linesB = this.linesB;
        if (linesB != null) linesB.draw(viewMatrix);
        ColoredMesh linesC = this.linesC;
        if (linesC != null) linesC.draw(viewMatrix);
        ColoredMesh linesD = this.linesD;
        if (linesD != null) linesD.draw(viewMatrix);
        ColoredMesh linesE = this.linesE;
        if (linesE != null) linesE.draw(viewMatrix);

        GridMesh gridLines = this.gridLines;
        if (gridLines != null) gridLines.draw(viewMatrix);
        // Draw the background image last.
        BackgroundImage backgroundImage = this.backgroundImage;
        if (backgroundImage != null) backgroundImage.draw(viewMatrix);

        // Save a screenshot on request.
        if (screenshotRequested) {
            // The flag is cleared before the save so one request gives one screenshot.
            screenshotRequested = false;
            saveScreenshot();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Stored for saveScreenshot, which reads back exactly this area.
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);

        // Aspect ratio; for 1080 by 1920 it is 0.5625, so the frustum is 1.125 wide and 2 high at
        // the near plane.
        float ratio = (float) width / height;
        // Set the clip planes.
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 2f, 500);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Snapshots the activity's axis bounds each time the GL surface is created.
        minX = activity.xMin;
        maxX = activity.xMax;
        minY = activity.yMin;
        maxY = activity.yMax;
        minZ = activity.zMin;
        maxZ = activity.zMax;

        // Set the background clear color.
        GLES20.glClearColor(
                Color.red(backgroundColor) / 255.0f,
                Color.green(backgroundColor) / 255.0f,
                Color.blue(backgroundColor) / 255.0f, 1.0f);

        // Generate a texture name.
        textures = new int[1];
        // The name array is replaced on each surface creation, since names from an earlier context
        // no longer apply.
        GLES20.glGenTextures(1, textures, 0);

        // Depth testing.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Accept fragment if it closer to the camera than the former one.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        // Line width follows the screen density, so lines keep about the same physical thickness.
        GLES20.glLineWidth(TextScale.density);

        // Initialize the graph values.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateGraph();
                activity.drawGraph();
                activity.initGraph();
            }
        });
    }

    /**
     * Creates a shader of the given type, sets its source and compiles it; the returned handle is
     * used by ShadedMesh, which attaches it to a program and links it.
     */
    public static int compileShader(int type, final String shaderCode) {
        // Create a shader of the given type.
        int shaderHandle = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shaderHandle, shaderCode);
        GLES20.glCompileShader(shaderHandle);

        // The handle is returned without checking the compile status.
        return shaderHandle;
    }
}
