package contour;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the axes box: the twelve edges of the cube from -1 to 1 on each axis, which the graphs are
 * normalised into, as lines in one color.
 */
public class GridMesh {

    private final int program;
    private final FloatBuffer vertexBuffer;
    private final float[] color;
    private final int vertexCount;

    private final int positionLocation;
    private final int colorLocation;
    private final int mvpLocation;

    public GridMesh(int theColor) {
        color = new float[]{
                Color.red(theColor) / 255.0f,
                Color.green(theColor) / 255.0f,
                Color.blue(theColor) / 255.0f,
                Color.alpha(theColor) / 255.0f};

        // Each edge joins two corners that differ in one coordinate: for each axis, the four
        // edges along it at the corners of the other two.
        float[] lines = new float[12 * 2 * 3];
        int at = 0;
        for (int axis = 0; axis < 3; axis++) {
            for (int corner = 0; corner < 4; corner++) {
                float a = (corner & 1) == 0 ? -1 : 1;
                float b = (corner & 2) == 0 ? -1 : 1;
                for (int end = -1; end <= 1; end += 2) {
                    lines[at + axis] = end;
                    lines[at + (axis + 1) % 3] = a;
                    lines[at + (axis + 2) % 3] = b;
                    at += 3;
                }
            }
        }
        vertexCount = lines.length / 3;
        vertexBuffer = ByteBuffer.allocateDirect(lines.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(lines);
        ((Buffer) vertexBuffer).position(0);

        int vertexShader = GraphRenderer.compileShader(GLES20.GL_VERTEX_SHADER,
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 aPosition;" +
                "void main() {" +
                "gl_Position = uMVPMatrix * aPosition;" +
                "}");
        int fragmentShader = GraphRenderer.compileShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;" +
                "uniform vec4 aColor;" +
                "void main() {" +
                "gl_FragColor = aColor;" +
                "}");

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        colorLocation = GLES20.glGetUniformLocation(program, "aColor");
        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(program);

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glUniform4fv(colorLocation, 1, color, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionLocation);
    }
}
