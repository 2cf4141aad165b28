/*
 * Draws a set of line segments in one fixed color through a small GLSL program that it builds
 * itself. The constructor compiles and links the shaders and looks up the attribute and uniform
 * locations; each draw call binds the stored vertex buffer and color and issues the lines under
 * the given MVP matrix. Both the constructor and draw make GLES20 calls, so they must run on a
 * thread with a current OpenGL ES 2.0 context.
 */
package contour;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class ColoredMesh {

    private final int program;
    private FloatBuffer vertexBuffer;
    /**
     * RGBA color passed to the shader's aColor uniform on each draw, four floats starting at index
     * 0.
     */
    float[] color;
    /**
     * Number of floats in the vertex buffer, three per vertex, so the vertex count is floatCount /
     * 3.
     */
    int floatCount;

    private int positionLocation;
    private int colorLocation;
    private int mvpLocation;

    public ColoredMesh(FloatBuffer vertexBuffer, int count, float[] color) {

        this.color = color;
        this.floatCount = count;
        this.vertexBuffer = vertexBuffer;

        final String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 aPosition;" +
                "varying vec3 vPosition;" +
                "" +
                "void main() {" +
                "vPosition = vec3(aPosition);" +
                "gl_Position = uMVPMatrix * aPosition;" +
                "}";

        // vPosition is the position before the MVP transform. Fragments whose model-space x, y or
        // z lies outside [-1, 1] are discarded, so only the part of each line inside that cube is
        // drawn.
        final String fragmentShaderCode =
                "precision mediump float;" +
                "uniform vec4 aColor;" +
                "varying vec3 vPosition;" +
                "" +
                "void main() {" +
                "if (vPosition.z > 1.0 || vPosition.z < -1.0 || vPosition.x > 1.0 || vPosition.x < -1.0 || vPosition.y > 1.0 || vPosition.y < -1.0){" +
                    "discard;" +
                    "} else {" +
                    "gl_FragColor = aColor;" +
                    "}}";

        // GraphRenderer.compileShader supplies the shader handles; the program is linked from them
        // and the three locations are looked up once here for reuse in draw.
        int vertexShader = GraphRenderer.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = GraphRenderer.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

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
        // Stride 12 is three floats of 4 bytes each, matching the three components per vertex.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glUniform4fv(colorLocation, 1, color, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        // GL_LINES joins vertices in pairs. For example, 12 floats give 4 vertices and 2 segments;
        // an odd vertex count leaves the last vertex unused.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, (floatCount / 3));
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(colorLocation);
    }
}
