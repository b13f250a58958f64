package com.ss.android.medialib;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * GL ES 2 program that draws a brush path as textured point splats: each splat's size pulses
 * with the audio volume along the path's arc length, and takes the path's colour when the brush
 * has one.
 */
public class BeatBrushProgram {
    /**
     * Point size is aSize * (1 + uVolume * uPumpScale% * wave), where the wave runs from 0 to 1
     * along the arc length. For example, volume 1 and scale 50 make sizes range from 1.0x to 1.5x.
     * Speed 1 gives a wave period of about 628 units of arc.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uProjection;\n"
            + "uniform float uVolume;\n"
            + "uniform float uPumpSpeed;\n"
            + "uniform float uPumpScale;\n"
            + "attribute vec2 aPosition;\n"
            + "attribute float aArcLength;\n"
            + "attribute float aSize;\n"
            + "void main() {\n"
            + "  float pump = 1.0 + uVolume * uPumpScale * 0.01 * (0.5 + 0.5 * sin(aArcLength * 0.01 * uPumpSpeed));\n"
            + "  gl_Position = uProjection * vec4(aPosition, 0.0, 1.0);\n"
            + "  gl_PointSize = aSize * pump;\n"
            + "}\n";
    /**
     * uHasColor 0 gives the texture as it is. 1 gives the brush colour, with its alpha multiplied
     * by the texture alpha. Each splat samples the whole texture through gl_PointCoord.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec4 uColor;\n"
            + "uniform float uHasColor;\n"
            + "void main() {\n"
            + "  vec4 tex = texture2D(uTexture, gl_PointCoord);\n"
            + "  gl_FragColor = mix(tex, vec4(uColor.rgb, uColor.a * tex.a), uHasColor);\n"
            + "}\n";

    private final int program;
    private final int projectionLocation;
    private final int volumeLocation;
    private final int pumpSpeedLocation;
    private final int pumpScaleLocation;
    private final int textureLocation;
    private final int colorLocation;
    private final int hasColorLocation;
    private final int positionLocation;
    private final int arcLengthLocation;
    private final int sizeLocation;

    public BeatBrushProgram() {
        // Locations are read once after linking and stay fixed for the program's life. A name the
        // shader compiler drops gives -1.
        program = GLProgramBuilder.buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        projectionLocation = GLES20.glGetUniformLocation(program, "uProjection");
        volumeLocation = GLES20.glGetUniformLocation(program, "uVolume");
        pumpSpeedLocation = GLES20.glGetUniformLocation(program, "uPumpSpeed");
        pumpScaleLocation = GLES20.glGetUniformLocation(program, "uPumpScale");
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
        colorLocation = GLES20.glGetUniformLocation(program, "uColor");
        hasColorLocation = GLES20.glGetUniformLocation(program, "uHasColor");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        arcLengthLocation = GLES20.glGetAttribLocation(program, "aArcLength");
        sizeLocation = GLES20.glGetAttribLocation(program, "aSize");
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /** The volume of this frame; offset is the frame's slot in the volume cycle. */
    public void updateVolume(float volume, int offset) {
        GLES20.glUniform1f(volumeLocation, volume);
    }

    public void updateProjectionMatrix(float[] projectionMatrix) {
        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, projectionMatrix, 0);
    }

    /** The projection of the published (encoded) frame, scaled from screen to output size. */
    public void updateProjectionMatrixPublish(float[] projectionMatrix, float xScale, float yScale) {
        // The product is projection * scale, so positions are scaled before projecting. For
        // example, xScale 0.5 halves every x before the projection.
        float[] scaled = new float[16];
        float[] scale = new float[16];
        Matrix.setIdentityM(scale, 0);
        Matrix.scaleM(scale, 0, xScale, yScale, 1f);
        Matrix.multiplyMM(scaled, 0, projectionMatrix, 0, scale, 0);
        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, scaled, 0);
    }

    public void draw(BeatBrushPath path) {
        int count = path.getPointCount();
        // An empty path draws nothing and changes no GL state.
        if (count == 0) {
            return;
        }
        BeatBrush brush = path.brush;
        // Sets the global blend function, which is left set after this draw.
        GLES20.glBlendFunc(brush.blendFuncSource, brush.blendFuncDestination);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, brush.onscreenTextureId);
        // The sampler uses unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform1f(pumpSpeedLocation, path.getAudioPumpSpeed());
        GLES20.glUniform1f(pumpScaleLocation, path.getAudioPumpScale());
        float[] color = path.getColor();
        // A colour needs four floats (RGBA). A null or shorter array falls back to the plain
        // texture.
        boolean hasColor = brush.hasColor && color != null && color.length >= 4;
        GLES20.glUniform1f(hasColorLocation, hasColor ? 1f : 0f);
        if (hasColor) {
            GLES20.glUniform4fv(colorLocation, 1, color, 0);
        }
        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 0 means tightly packed. Each buffer must hold count entries: 2 floats per
        // point for position, 1 for arc length and 1 for size.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, path.getPositionListBuffer());
        GLES20.glEnableVertexAttribArray(arcLengthLocation);
        GLES20.glVertexAttribPointer(arcLengthLocation, 1, GLES20.GL_FLOAT, false, 0, path.getArcLengthListBuffer());
        GLES20.glEnableVertexAttribArray(sizeLocation);
        GLES20.glVertexAttribPointer(sizeLocation, 1, GLES20.GL_FLOAT, false, 0, path.getSizeListBuffer());
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        // The arrays are disabled after the draw so later draws with other programs don't read
        // them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(arcLengthLocation);
        GLES20.glDisableVertexAttribArray(sizeLocation);
    }
}
