package contour;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.math.TextScale;
import zaltara.graphmaker.GraphBaseActivity;

public class GraphSurfaceView extends GLSurfaceView {
	GraphBaseActivity activity;
    public final GraphRenderer renderer;

	ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    private final float rotateSensitivityX = 0.0008f;
    private final float rotateSensitivityY = 0.0008f;

    InertiaRunnable inertiaRunnable = new InertiaRunnable();
    Handler handler = new Handler();
    float velocityX, velocityY;
    float directionX, directionY;
    boolean flinging = false;
    long lastFrameTime;
    long frameDelay = 1;

    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return(true);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamp the camera distance between the min and max zoom.
            float min = 3.733f;
            float max = 15;
            // Pinching out (scale factor above 1) lowers the camera distance. The result is kept
            // in [3.733, 15]. Example: zoom 5 with factor 1.25 gives 4.
            renderer.zoom = Math.max(Math.min(renderer.zoom * (1.0f/detector.getScaleFactor()), max), min);
            return(true);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    public GraphSurfaceView(GraphBaseActivity app, int theSettingTableSlot, String fileNameSuffix) {
        super(app);

    	activity = app;
        scaleDetector = new ScaleGestureDetector(app, new ScaleListener());
    	gestureDetector = new GestureDetector(app, new FlingScrollListener());

		this.setEGLContextClientVersion(2);

        renderer = new GraphRenderer(app, theSettingTableSlot, fileNameSuffix);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called. Scroll and inertia handlers
        // therefore request a render after every camera change.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop any inertial rotation.
        handler.removeCallbacks(inertiaRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cancel any inertial rotation when a new touch starts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(inertiaRunnable);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    class FlingScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float vX, final float vY) {
            flinging = true;

            // Store the direction and speed of the fling and start the inertial rotation.
            if (vX < 0) directionX = -1;
            else directionX = 1;
            if (vY < 0) directionY = -1;
            else directionY = 1;
            // Only magnitude is decayed below, and the signs are stored apart so the deceleration
            // cannot overshoot and reverse the motion. Starting speed is half the fling speed in
            // pixels per second.
            velocityX = Math.abs(vX) * 0.5f;
            velocityY = Math.abs(vY) * 0.5f;
            lastFrameTime = SystemClock.uptimeMillis();
            handler.postDelayed(inertiaRunnable, frameDelay);

            return true;
        }

        /**
         * @param distanceX How far it has moved on the screen since the last update in pixels.
         * @param distanceY How far it has moved on the screen since the last update in pixels.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Rotate the camera by the scrolled distance, scaled by the zoom.
            renderer.setRotationX(renderer.getRotationX() - (float) (distanceX * rotateSensitivityX * renderer.zoom) / TextScale.density);
            float rotationY = renderer.getRotationY() + (float) (distanceY * rotateSensitivityY * renderer.zoom) / TextScale.density;

            // Keep the camera between 0.1 pi and 0.9 pi from the z axis.
            if (rotationY > Math.PI * 0.9) {
                rotationY = (float) (Math.PI * 0.9);
            }
            // Clamped to [0.1 pi, 0.9 pi] so the camera never reaches the z axis, where the up
            // vector (0, 0, 1) would be parallel to the view direction.
            renderer.setRotationY(rotationY < (float) (Math.PI * 0.1) ? (float) (Math.PI * 0.1) : rotationY);

            GraphSurfaceView.this.requestRender();
            return true;
        }
    }

    /**
     * Keeps rotating the graph after a fling. It reposts itself until both velocities have decreased to 0.
     */
    public class InertiaRunnable implements Runnable {

        @Override
        public void run() {
            // Deceleration is in pixels per second per millisecond. Example: after 16 ms,
            // velocityX falls by 32 and velocityY by 48.
            final float decceleratorX = 2.0f;
            final float decceleratorY = 3.0f;

	            /* Calculate the new velocity on the x axis
	             * Actual formula I use: V2 = V1 + A(t2 - t1)
	             */
            long elapsedFrameTime = SystemClock.uptimeMillis() - lastFrameTime;
            lastFrameTime = SystemClock.uptimeMillis();
            velocityX -= (elapsedFrameTime * decceleratorX);
            velocityY -= (elapsedFrameTime * decceleratorY);

            if(velocityX < 0) velocityX = 0;
            if(velocityY < 0) velocityY = 0;
            // Distance moved during the elapsed time.
            float dX = (velocityX * directionX *elapsedFrameTime) / 1000;
            float dY = (velocityY * directionY *elapsedFrameTime) / 1000;

            renderer.setRotationX(renderer.getRotationX() + (float)(dX*rotateSensitivityX*renderer.zoom) / TextScale.density);
            float rotationY = renderer.getRotationY() - (float)(dY*rotateSensitivityY*renderer.zoom) / TextScale.density;
            // Keep the camera between 0.1 pi and 0.9 pi from the z axis.
            if (rotationY > Math.PI * 0.9) {
                rotationY = (float) (Math.PI * 0.9);
            }
            renderer.setRotationY(rotationY < (float) (Math.PI * 0.1) ? (float) (Math.PI * 0.1) : rotationY);

            // Because this does not request on movement.
            GraphSurfaceView.this.requestRender();

            // Reposting stops once both velocities reach zero, and a new touch or onPause also
            // removes it.
            if((velocityX != 0) || (velocityY != 0)) handler.postDelayed(inertiaRunnable, frameDelay);
        }
    }
}
