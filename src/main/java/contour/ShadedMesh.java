package contour;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/** Draws a lit triangle mesh in a single color. */

public class ShadedMesh {
    /**
     * The number of floats in the vertex buffer, three per vertex; draw divides it by 3.
     */
    int vertexCount;

    /** Store our model data in a float buffer. */
    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;

    /** The shader program for drawing here. */
    private final int program;

    // Variables for shader programs of shaded non-textured curves. //
    private int positionHandle;
    private int colorHandle;
    private int ambientHandle;
    private int normalHandle;
    private int mvpHandle;
    private int mvHandle;

    public float[] color;
    public float ambientLight;

    public ShadedMesh(FloatBuffer vertices, FloatBuffer normals, int vertexCountTotal, float[] theColor, float theAmbientLight) {
        color = theColor;
        vertexCount = vertexCountTotal;

        // Keep references to the buffers.
        vertexBuffer = vertices;
        normalBuffer = normals;

        ambientLight = theAmbientLight;

        // Compile the vertex and fragment shaders.
        int vertexShaderHandle = GraphRenderer.compileShader(GLES20.GL_VERTEX_SHADER, "uniform mat4 uMVPMatrix;" +
                "uniform mat4 uMVMatrix;" +
                "attribute vec4 aPosition;" +
                "attribute vec3 aNormal;" +
                "varying vec3 vPosition;" +
                "varying vec3 vNormal;" +
                "varying vec3 lightpos;" +

                "void main() {" +
                "vPosition = vec3(aPosition);" +
                "lightpos = vec3(0.0, 0.0, 4.0);" +
                // Transform the light position with the given matrix.
                "lightpos = vec3(uMVMatrix * vec4(lightpos, 0.0));" +
                "vNormal = normalize(aNormal);" +
                "gl_Position = uMVPMatrix * aPosition;" +
                "}");
        int fragmentShaderHandle = GraphRenderer.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump float;" +
                "uniform vec4 aColor;" +
                "uniform float uAmbientLight;" +
                "varying vec3 vPosition;" +
                "varying vec3 vNormal;" +
                "varying vec3 lightpos;" +
                "void main() {" +
                // Discard fragments outside of the unit cube.
                "if (vPosition.z > 1.0 || vPosition.z < -1.0 || vPosition.x > 1.0 || vPosition.x < -1.0 || vPosition.y > 1.0 || vPosition.y < -1.0)" +
                "{discard;} else {" +
                // Calculate the diffuse lighting.
                "vec3 lightVector = normalize(lightpos - vPosition);" +
                "float distance = length(lightpos - vPosition);" +
                // Two-sided diffuse light with distance attenuation, on top of the ambient light.
                "float diffuse = abs(dot(vNormal, lightVector));" +
                "diffuse = uAmbientLight + (1.0 - uAmbientLight) * diffuse * (1.0 / (1.0 + (0.025 * distance * distance)));" +

                "gl_FragColor = aColor;" +
                "gl_FragColor.rgb = gl_FragColor.rgb * diffuse;" +
                "}" +
                "}");

        program = GLES20.glCreateProgram();

        GLES20.glAttachShader(program, vertexShaderHandle);
        GLES20.glAttachShader(program, fragmentShaderHandle);

        GLES20.glLinkProgram(program);

        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        colorHandle = GLES20.glGetUniformLocation(program, "aColor");
        ambientHandle = GLES20.glGetUniformLocation(program, "uAmbientLight");
        normalHandle = GLES20.glGetAttribLocation(program, "aNormal");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        mvHandle = GLES20.glGetUniformLocation(program, "uMVMatrix");
    }

    /** Draws the mesh with the given matrices. */
    public void draw(float[] a_mvpMatrix, float[] a_mvMatrix) {
        GLES20.glUseProgram(program);

        // Pass in the position information.
        ((Buffer) vertexBuffer).position(0);
        // 3 floats of 4 bytes per vertex.
        GLES20.glVertexAttribPointer(positionHandle, 3,
                GLES20.GL_FLOAT, false,
                12, vertexBuffer);

        GLES20.glEnableVertexAttribArray(positionHandle);

        // Pass in the color.
        GLES20.glUniform4fv(colorHandle, 1,
                color, 0);
        // Pass in the ambient light information.
        GLES20.glUniform1f(ambientHandle, ambientLight);

        // Pass in the normal information.
        ((Buffer) normalBuffer).position(0);
        GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false,
                12, normalBuffer);

        GLES20.glEnableVertexAttribArray(normalHandle);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, a_mvpMatrix, 0);

        // Pass in the matrix that transforms the light position.
        GLES20.glUniformMatrix4fv(mvHandle, 1, false, a_mvMatrix, 0);

        // Draw the object.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount/3);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(colorHandle);
        GLES20.glDisableVertexAttribArray(normalHandle);
    }
}
