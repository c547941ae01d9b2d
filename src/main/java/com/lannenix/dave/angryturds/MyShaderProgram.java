/*
 * Compiles one GLES20 shader program per instance, with the GLSL source chosen by a MyShaders type
 * constant, and records the program's uniform and attribute locations in int fields. The
 * constructor first passes vertex and fragment source to the renderer's LoadProgram and looks up
 * the uniforms that belong only to that shader. It then looks up the shared locations that the
 * mesh's flags ask for. Each location field keeps -1 until it is looked up, and GL ignores
 * glUniform calls made with location -1. All GLES20 calls here need a current GL context on the
 * calling thread.
 */
package com.lannenix.dave.angryturds;

import android.opengl.GLES20;

/**
 * Holds a program id and its locations for the draw code to use; instances are built and filled in
 * by the constructor and nothing else in this class changes them.
 */
public class MyShaderProgram
{
    /**
     * Used only inside the constructor, to turn GLSL source into a program id through LoadProgram.
     */
    MyRenderer mRenderer = null;
    /**
     * mType keeps the MyShaders constant that picked the shader source, and mProgId keeps the id
     * that LoadProgram returned. Every other field is a uniform or attribute location that starts
     * at -1. A field stays -1 when this shader type or the mesh flags never look it up, and
     * glGet*Location also returns -1 for a name that isn't active in the linked program.
     */
    int         mType = -1,
                mProgId = -1,
                mMMatrix = -1,
                mMVPMatrix = -1,
                mPosition = -1,
                mNormal = -1,
                mAlpha = -1,
                mColor = -1,
                mTexCoords = -1,
                mTexLoc = -1,
                mTexLoc2 = -1,
                mLightPos = -1,
                mAmbLight = -1,
                mMeshCol = -1,
                mU1Pixel = -1,
                mV1Pixel = -1,
                mCenterX = -1,
                mCenterY = -1,
                mRadius = -1,
                mWaterX = -1,
                mWaterY = -1,
                mSurfaceY = -1,
                mWaterR1 = -1,
                mWaterG1 = -1,
                mWaterB1 = -1,
                mWaterR2 = -1,
                mWaterG2 = -1,
                mWaterB2 = -1,
                mWaterAll = -1;

    /**
     * Sets the renderer and type first because the switch reads mType and calls through mRenderer.
     * The mesh is read only for its boolean flags, which choose the lookups made after the switch.
     */
    public MyShaderProgram(MyRenderer renderer, MyMesh mesh, int type)
    {
        mRenderer = renderer;
        mType = type;

        // A type that matches no case leaves mProgId at -1, and the shared lookups below then run
        // against that id. Every case sets mProgId, and only some cases also fetch uniforms that
        // the shared code never looks up.
        switch(mType)
        {
            // Here v_Color is a uniform, not a varying, so mColor holds a uniform location and the
            // draw code sets one colour for the whole mesh. If the mesh sets mUseColours, the step
            // after the switch replaces mColor with the a_Color attribute lookup.
            case MyShaders.VSLines_FSLines: // Flat colour.
            {
                // LoadProgram takes the vertex source first and the fragment source second. The
                // GLSL statements are joined with no newlines, so every statement must end with
                // its own semicolon or brace.
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "void main() {" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "}",
                        "precision mediump float;" +
                                "uniform vec4 v_Color;" +
                                "void main() {" +
                                "gl_FragColor = v_Color;" +
                                "}");
                mColor = GLES20.glGetUniformLocation(mProgId, "v_Color");
                break;
            }
            // The normal is sent through u_MMatrix with w = 0.0, which drops the translation, and
            // is then normalized. dp is the cosine between the normal and the direction to
            // u_LightPos, clamped at 0. Light is ambient + (1 - ambient) * dp, where ambient comes
            // only from the first component of u_AmbLight: ambient 0.3 and dp 0.5 give 0.65.
            // a_Color and u_Alpha are on a 0-255 scale, and RGB is also multiplied by u_Alpha/255
            // and u_MeshCol. So red 255 with u_Alpha 128 gives about 0.502 * 0.65 * u_MeshCol[0].
            case MyShaders.VSLightColour_FSLight: // Lit, textured, vertex and mesh colour.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec3 a_Normal;" +
                                "attribute vec4 a_Color;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "uniform mat4 u_MMatrix;" +
                                "uniform vec3 u_LightPos;" +
                                "uniform vec3 u_AmbLight;" +
                                "uniform float u_Alpha;" +
                                "uniform vec3 u_MeshCol;" +
                                "varying vec4 v_Color;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "vec3 modelViewVertex = vec3(u_MMatrix * a_Position);" +
                                "vec3 modelViewNormal = vec3(u_MMatrix * vec4(a_Normal, 0.0));" +
                                "modelViewNormal = normalize(modelViewNormal);" +
                                "vec3 lightVector = normalize(u_LightPos - modelViewVertex);" +
                                "float dp = dot(modelViewNormal, lightVector);" +
                                "if (dp<0.0) { dp=0.0; }" +
                                "float ambient = u_AmbLight[0];" +
                                "float diffuse = ambient + ((1.0-ambient) * (dp));" +
                                "v_Color[0] = (a_Color[0]/255.0) * (u_Alpha/255.0) * diffuse * u_MeshCol[0];" +
                                "v_Color[1] = (a_Color[1]/255.0) * (u_Alpha/255.0) * diffuse * u_MeshCol[1];" +
                                "v_Color[2] = (a_Color[2]/255.0) * (u_Alpha/255.0) * diffuse * u_MeshCol[2];" +
                                "v_Color[3] = (a_Color[3]/255.0) * (u_Alpha/255.0);" +
                                "}",
                        "precision mediump float;" +
                                "varying vec4 v_Color;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                                "gl_FragColor = color * v_Color;" +
                                "}");
                // The locations for u_MMatrix, u_LightPos, u_AmbLight, u_MeshCol and a_Normal are
                // not fetched here. They are fetched after the switch, and only if the mesh sets
                // the matching flags.
                break;
            }

            // Same lighting and 0-255 colour scaling as the case above, but with no u_MeshCol
            // factor, so the lit vertex colour times the texel is the final colour.
            case MyShaders.VSLight_FSLight: // Lit, textured, vertex colour.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec3 a_Normal;" +
                                "attribute vec4 a_Color;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "uniform mat4 u_MMatrix;" +
                                "uniform vec3 u_LightPos;" +
                                "uniform vec3 u_AmbLight;" +
                                "uniform float u_Alpha;" +
                                "varying vec4 v_Color;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "vec3 modelViewVertex = vec3(u_MMatrix * a_Position);" +
                                "vec3 modelViewNormal = vec3(u_MMatrix * vec4(a_Normal, 0.0));" +
                                "modelViewNormal = normalize(modelViewNormal);" +
                                "vec3 lightVector = normalize(u_LightPos - modelViewVertex);" +
                                "float dp = dot(modelViewNormal, lightVector);" +
                                "if (dp<0.0) { dp=0.0; }" +
                                "float ambient = u_AmbLight[0];" +
                                "float diffuse = ambient + ((1.0-ambient) * (dp));" +
                                "v_Color[0] = (a_Color[0]/255.0) * (u_Alpha/255.0) * diffuse;" +
                                "v_Color[1] = (a_Color[1]/255.0) * (u_Alpha/255.0) * diffuse;" +
                                "v_Color[2] = (a_Color[2]/255.0) * (u_Alpha/255.0) * diffuse;" +
                                "v_Color[3] = (a_Color[3]/255.0) * (u_Alpha/255.0);" +
                                "}",
                        "precision mediump float;" +
                                "varying vec4 v_Color;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                                "gl_FragColor = color * v_Color;" +
                                "}");
                break;
            }

            // The normal is negated after it is normalized and before the dot product, so faces
            // whose normal points away from the light get the diffuse term. For example, a normal
            // of (1,0,0) with the light vector (-1,0,0) gives dp -1, which clamps to 0, but after
            // the flip it gives 1 and full light.
            case MyShaders.VSInvLight_FSLight: // Lit with flipped normals.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec3 a_Normal;" +
                                "attribute vec4 a_Color;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "uniform mat4 u_MMatrix;" +
                                "uniform vec3 u_LightPos;" +
                                "uniform vec3 u_AmbLight;" +
                                "uniform float u_Alpha;" +
                                "varying vec4 v_Color;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "vec3 modelViewVertex = vec3(u_MMatrix * a_Position);" +
                                "vec3 modelViewNormal = vec3(u_MMatrix * vec4(a_Normal, 0.0));" +
                                "modelViewNormal = normalize(modelViewNormal);" +
                                "vec3 lightVector = normalize(u_LightPos - modelViewVertex);" +
                                "modelViewNormal[0]=-modelViewNormal[0];" +  // So that left side lit up too.
                                "modelViewNormal[1]=-modelViewNormal[1];" +
                                "modelViewNormal[2]=-modelViewNormal[2];" +
                                "float dp = dot(modelViewNormal, lightVector);" +
                                "if (dp<0.0) { dp=0.0; }" +
                                "float ambient = u_AmbLight[0];" +
                                "float diffuse = ambient + ((1.0-ambient) * (dp));" +
                                "v_Color[0] = (a_Color[0]/255.0) * (u_Alpha/255.0) * diffuse;" +
                                "v_Color[1] = (a_Color[1]/255.0) * (u_Alpha/255.0) * diffuse;" +
                                "v_Color[2] = (a_Color[2]/255.0) * (u_Alpha/255.0) * diffuse;" +
                                "v_Color[3] = (a_Color[3]/255.0) * (u_Alpha/255.0);" +
                                "}",
                        "precision mediump float;" +
                                "varying vec4 v_Color;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                                "gl_FragColor = color * v_Color;" +
                                "}");
                break;
            }

            // The vertex colour is white and only its alpha is u_Alpha/255, so the RGB of the
            // texel is not scaled. u_Alpha 255 leaves the texture as it is, and 128 roughly halves
            // only its alpha. Unlike the lit shaders, the RGB is not premultiplied here.
            case MyShaders.VSAlpha_FSAlpha: // Plain texture with alpha.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "uniform float u_Alpha;" +
                                "varying vec4 v_Color;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "v_Color[0] = 1.0;" +
                                "v_Color[1] = 1.0;" +
                                "v_Color[2] = 1.0;" +
                                "v_Color[3] = u_Alpha/255.0;" +
                                "}",
                        "precision mediump float;" +
                                "varying vec4 v_Color;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                                "gl_FragColor = color * v_Color;" +
                                "}");
                break;
            }

            // u_MeshCol is used as 0-1 multipliers on the texel's RGB with no /255 step, and it is
            // not scaled by u_Alpha. Only the alpha channel carries u_Alpha/255.
            case MyShaders.VSAlphaMColour_FSAlphaMColour: // Texture tinted by the mesh colour.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "uniform float u_Alpha;" +
                                "uniform vec3 u_MeshCol;" +
                                "varying vec4 v_Color;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "v_Color[0] = u_MeshCol[0];" +
                                "v_Color[1] = u_MeshCol[1];" +
                                "v_Color[2] = u_MeshCol[2];" +
                                "v_Color[3] = u_Alpha/255.0;" +
                                "}",
                        "precision mediump float;" +
                                "varying vec4 v_Color;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                                "gl_FragColor = color * v_Color;" +
                                "}");
                break;
            }

            // The whole vec4 is scaled at once, so RGB is premultiplied by u_Alpha/255 and the
            // output alpha is (a_Color alpha / 255) * (u_Alpha / 255). For example, a_Color
            // (255,255,255,255) with u_Alpha 51 gives 0.2 on every channel.
            case MyShaders.VSAlphaVColour_FSAlphaVColour: // Texture tinted by the vertex colour.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec4 a_Color;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "uniform float u_Alpha;" +
                                "varying vec4 v_Color;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "v_Color = (a_Color/255.0) * (u_Alpha/255.0);" +
                                "}",
                        "precision mediump float;" +
                                "varying vec4 v_Color;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                                "gl_FragColor = color * v_Color;" +
                                "}");
                break;
            }

            // The fragment shader picks its mode per draw from u_Radius. When u_Radius is exactly
            // 0.0 it averages four texels at uv, uv plus one pixel in u, uv plus one pixel in
            // both, and uv plus one pixel in v, a 2x2 box blur. Otherwise uv is divided by
            // u_U1Pixel and u_V1Pixel to give pixel units, so those uniforms must hold the size of
            // one texel. The distance from (u_CenterX, u_CenterY) in pixels then sets the alpha: 0
            // beyond u_Radius, 1 inside 0.75 of it, and a straight ramp between. Radius 100 and
            // distance 90 give 0.9, so alpha = 1 - 0.15 * 4 = 0.4. Alpha scales only RGB, and
            // color[3] is set to 1.0, so the edge fades to black while the output alpha stays
            // u_Alpha/255.
            case MyShaders.VSAlpha_FSScreen: // Blur, or circular fade when u_Radius is set.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "uniform float u_Alpha;" +
                                "varying vec4 v_Color;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "v_Color[0] = 1.0;" +
                                "v_Color[1] = 1.0;" +
                                "v_Color[2] = 1.0;" +
                                "v_Color[3] = u_Alpha/255.0;" +
                                "}",
                        "precision mediump float;" +
                                "varying vec4 v_Color;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "uniform float u_U1Pixel;" +
                                "uniform float u_V1Pixel;" +
                                "uniform float u_CenterX;" +
                                "uniform float u_CenterY;" +
                                "uniform float u_Radius;" +
                                "void main()" +
                                "{" +
                                "vec2 uv = v_TexCoords;" +
                                "vec4 color;" +
                                "if (u_Radius==0.0)" +
                                "{" +
                                "vec4 color1 = texture2D(u_TexId, uv);" +
                                "uv[0] += u_U1Pixel;" +
                                "vec4 color2 = texture2D(u_TexId, uv);" +
                                "uv[1] += u_V1Pixel;" +
                                "vec4 color3 = texture2D(u_TexId, uv);" +
                                "uv[0] -= u_U1Pixel;" +
                                "vec4 color4 = texture2D(u_TexId, uv);" +
                                "color = (color1 + color2 + color3 + color4) / 4.0;" +
                                "color[3] = 1.0;"+
                                "gl_FragColor = color * v_Color;" +
                                "}" +
                                "else" +
                                "{" +
                                "float x=uv[0]/u_U1Pixel;" +
                                "float y=uv[1]/u_V1Pixel;" +
                                "x=u_CenterX-x;" +
                                "y=u_CenterY-y;" +
                                "float d=sqrt((x*x)+(y*y));" +
                                "float alpha;" +
                                "if (d>u_Radius) { alpha=0.0; }" +
                                "else" +
                                "{" +
                                "float l=0.75;" +
                                "d/=u_Radius;" +
                                "if (d>l) { alpha=1.0-((d-l)*(1.0/(1.0-l))); }" +
                                "else { alpha=1.0; }" +
                                "}" +
                                "color = texture2D(u_TexId, uv);" +
                                "color *= alpha;" +
                                "color[3] = 1.0;"+
                                "gl_FragColor = color * v_Color;" +
                                "}" +
                                "}");
                // These five locations are looked up only for this shader type. Every other type
                // leaves them at -1, so values set for them with other programs are ignored.
                mU1Pixel = GLES20.glGetUniformLocation(mProgId, "u_U1Pixel");
                mV1Pixel = GLES20.glGetUniformLocation(mProgId, "u_V1Pixel");
                mCenterX = GLES20.glGetUniformLocation(mProgId, "u_CenterX");
                mCenterY = GLES20.glGetUniformLocation(mProgId, "u_CenterY");
                mRadius = GLES20.glGetUniformLocation(mProgId, "u_Radius");
                break;
            }

            // A pixel counts as underwater when its v coordinate is at or below u_SurfaceY. The
            // red channel w of the water texture, read at uv plus (u_WaterX, u_WaterY), becomes an
            // offset o = w - 0.5, clamped to ±0.2 and then multiplied by 32, so the terrain shifts
            // by up to 6.4 texels. For example, w = 0.8 gives 0.3, which clamps to 0.2 and becomes
            // 6.4. Within 16 texel rows of the surface, the depth fraction y scales o down, so the
            // distortion fades to zero at the line. When w > 0.5, colour 1 blends toward colour 2
            // by (w - 0.5) * 2, and the water weight wa is capped at 0.75. When w <= 0.5, wa is
            // already 0.5 or less. The fragment shader never reads v_Color and sets alpha to 1.0,
            // so u_Alpha does not reach the output.
            case MyShaders.VSAlpha_FSWater: // Underwater distortion and tint.
            {
                mProgId = mRenderer.LoadProgram(
                    "attribute vec4 a_Position;" +
                        "attribute vec2 a_TexCoords;" +
                        "uniform mat4 u_MVPMatrix;" +
                        "uniform float u_Alpha;" +
                        "varying vec4 v_Color;" +
                        "varying vec2 v_TexCoords;" +
                        "void main()" +
                        "{" +
                        "gl_Position = u_MVPMatrix * a_Position;" +
                        "v_TexCoords = a_TexCoords;" +
                        "v_Color[0] = 1.0;" +
                        "v_Color[1] = 1.0;" +
                        "v_Color[2] = 1.0;" +
                        "v_Color[3] = u_Alpha/255.0;" +
                        "}",
                    "precision mediump float;" +
                        "uniform sampler2D u_TexId;" +  // Terrain texture.
                        "uniform sampler2D u_TexId2;" + // Water texture.
                        "varying vec2 v_TexCoords;" +
                        "uniform float u_U1Pixel;" +    // Size of a tex pixel for the terrain texture.
                        "uniform float u_V1Pixel;" +
                        "uniform float u_WaterX;" +     // X offset into the water texture.
                        "uniform float u_WaterY;" +
                        "uniform float u_SurfaceY;" +   // V tex coord of the water surface line of this tile.
                        "uniform float u_WaterR1;" +    // Water colour 1.
                        "uniform float u_WaterG1;" +
                        "uniform float u_WaterB1;" +
                        "uniform float u_WaterR2;" +    // Water colour 2.
                        "uniform float u_WaterG2;" +
                        "uniform float u_WaterB2;" +
                        "uniform float u_WaterAll;" +   // 1.0 tints underwater pixels with the water colour.
                        "void main()" +
                        "{" +
                        "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                        "if (v_TexCoords[1] <= u_SurfaceY)" + // If this pixel is underwater...
                        "{" +
                        "vec2 uv = v_TexCoords;" +
                        "uv[0] += u_WaterX;" +
                        "uv[1] += u_WaterY;" +
                        "vec4 water = texture2D(u_TexId2, uv);" +
                        "float o = 0.0;" + // Calc offset using water texture.
                        "float w = water[0];" +
                        "if (w < 0.5){o = -(0.5-w);if (o < -0.2) { o = -0.2; }}" +
                        "else if (w > 0.5){o = (w-0.5);if (o > 0.2) { o = 0.2; }}" +
                        "o *= 32.0;" +
                        "float wa = water[0];" +
                        "float y = u_SurfaceY-v_TexCoords[1];" + // Depth below surface (0 = at surface)
                        "float f = u_V1Pixel*16.0;" + // Water edge blur height
                        "if (y < f) { y/=f; o*=y; } " +   // Near the surface, scale the offset down.
                        "else { y=1.0; }" +      // y is the "is underwater" factor.
                        "uv = v_TexCoords;" +
                        "uv[0] += u_U1Pixel*o;" +
                        "uv[1] += u_V1Pixel*o;" +
                        "color = texture2D(u_TexId, uv);" +
                        "float wr=u_WaterR1;" +
                        "float wg=u_WaterG1;" +
                        "float wb=u_WaterB1;" +
                        "w=water[0];" +
                        "if (w > 0.5){w = (w-0.5)*2.0;wr += (u_WaterR2-wr)*w;wg += (u_WaterG2-wg)*w;wb += (u_WaterB2-wb)*w;if (wa > 0.75) { wa = 0.75; }}" +
                        "float ma = 1.0-wa;" + // Max water alpha is 0.75
                        "if (y < 1.0)" +
                        "{" +
                        "color[0] = (water[0]*wr*y) + (color[0]*(1.0-y));" +
                        "color[1] = (water[1]*wg*y) + (color[1]*(1.0-y));" +
                        "color[2] = (water[2]*wb*y) + (color[2]*(1.0-y));" +
                        "}" +
                        "else" + // If underwater...
                        "{" +
                        "if (u_WaterAll==1.0)" +
                        "{" +
                        "color[0] = ((water[0]*wa) + (color[0]*ma)) * wr;" +
                        "color[1] = ((water[1]*wa) + (color[1]*ma)) * wg;" +
                        "color[2] = ((water[2]*wa) + (color[2]*ma)) * wb;" +
                        "}" +
                        "else" +
                        "{" +
                        "color = texture2D(u_TexId, uv);" + // Distorted terrain only.
                        "}" +
                        "}" +
                        "}" +
                        "color[3] = 1.0;" +
                        "gl_FragColor = color;" +
                        "}");
                // These uniforms exist only in this program. u_TexId itself is looked up after the
                // switch, and only when the mesh sets mUseTCoords, so this type depends on that
                // flag for the terrain sampler location.
                mU1Pixel = GLES20.glGetUniformLocation(mProgId, "u_U1Pixel");
                mV1Pixel = GLES20.glGetUniformLocation(mProgId, "u_V1Pixel");
                mWaterX = GLES20.glGetUniformLocation(mProgId, "u_WaterX");
                mWaterY = GLES20.glGetUniformLocation(mProgId, "u_WaterY");
                mSurfaceY = GLES20.glGetUniformLocation(mProgId, "u_SurfaceY");
                mWaterR1 = GLES20.glGetUniformLocation(mProgId, "u_WaterR1");
                mWaterG1 = GLES20.glGetUniformLocation(mProgId, "u_WaterG1");
                mWaterB1 = GLES20.glGetUniformLocation(mProgId, "u_WaterB1");
                mWaterR2 = GLES20.glGetUniformLocation(mProgId, "u_WaterR2");
                mWaterG2 = GLES20.glGetUniformLocation(mProgId, "u_WaterG2");
                mWaterB2 = GLES20.glGetUniformLocation(mProgId, "u_WaterB2");
                mWaterAll = GLES20.glGetUniformLocation(mProgId, "u_WaterAll");
                // The second sampler's location must be given the texture unit that holds the
                // water texture. Without it, both samplers read unit 0 by default.
                mTexLoc2 = GLES20.glGetUniformLocation(mProgId, "u_TexId2");
                break;
            }

            // The water texture is read at v minus u_WaterY, so changing u_WaterY scrolls the
            // pattern vertically. Its red channel w gives an offset clamped to ±0.2 and multiplied
            // by 40, up to 8 texels, applied to u only. Blue is then zeroed and the water colour
            // is doubled and added as a fraction, so water red 0.5 doubles the texel's red. The
            // output alpha is the raw w, so dark parts of the water texture come out transparent.
            case MyShaders.VSDefault_FSStars: // Wave distortion.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "}",
                        "precision mediump float;" +
                                "uniform sampler2D u_TexId;" +
                                "uniform sampler2D u_TexId2;" + // Water texture.
                                "varying vec2 v_TexCoords;" +
                                "uniform float u_U1Pixel;" +    // Size of a tex pixel for u_TexId.
                                "uniform float u_V1Pixel;" +
                                "uniform float u_WaterY;" +
                                "void main()" +
                                "{" +
                                "vec2 uv = v_TexCoords;" +
                                "uv[1] -= u_WaterY;" +
                                "vec4 water = texture2D(u_TexId2, uv);" +
                                "float o = 0.0;" + // Calc offset using water texture.
                                "float w = water[0];" +
                                "if (w < 0.5){o = -(0.5-w);if (o < -0.2) { o = -0.2; }}" +
                                "else if (w > 0.5){o = (w-0.5);if (o > 0.2) { o = 0.2; }}" +
                                "o *= 40.0;" +
                                "uv = v_TexCoords;" +
                                "uv[0] += u_U1Pixel*o;" +
                                "vec4 color = texture2D(u_TexId, uv);" +
                                "water[2]=0.0;" +
                                "water *= 2.0;" +
                                "color += (color*water);" +
                                "color[3]=w;" +
                                "gl_FragColor = color;" +
                                "}");
                // u_V1Pixel is not declared in this fragment source, so its lookup returns -1 and
                // any value sent to it is ignored.
                mU1Pixel = GLES20.glGetUniformLocation(mProgId, "u_U1Pixel");
                mV1Pixel = GLES20.glGetUniformLocation(mProgId, "u_V1Pixel");
                mTexLoc2 = GLES20.glGetUniformLocation(mProgId, "u_TexId2");
                mWaterY = GLES20.glGetUniformLocation(mProgId, "u_WaterY");
                break;
            }

            // Alpha is shaped from the u coordinate. It ramps from 0 to 1 over u 0 to 0.125 and
            // from 1 back to 0 over 0.875 to 1. RGB is multiplied by a, but alpha is multiplied by
            // a/2 + 0.5, so even the outermost edge keeps half its alpha. For example, u = 0.0625
            // gives a = 0.5, which halves RGB and multiplies alpha by 0.75.
            case MyShaders.VSDefault_FSArch: // Fade out at the left and right edges.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "}",
                        "precision mediump float;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "float u=v_TexCoords[0];" +
                                "float a=1.0;" +
                                "if (u<=0.125) { a=u*8.0; }" +
                                "else if (u>=0.875) { a=1.0-((u-0.875)*8.0); }" +
                                "vec4 color = texture2D(u_TexId, v_TexCoords);" +
                                "color[0]*=a;" +
                                "color[1]*=a;" +
                                "color[2]*=a;" +
                                "a = (a/2.0)+0.5;" +
                                "color[3]*=a;" +
                                "gl_FragColor = color;" +
                                "}");
                break;
            }

            // Has no colour or alpha uniforms, so whatever the draw code sets for u_Alpha or
            // u_MeshCol with this program is ignored.
            case MyShaders.VSDefault_FSDefault: // Texture only.
            {
                mProgId = mRenderer.LoadProgram(
                        "attribute vec4 a_Position;" +
                                "attribute vec2 a_TexCoords;" +
                                "uniform mat4 u_MVPMatrix;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_Position = u_MVPMatrix * a_Position;" +
                                "v_TexCoords = a_TexCoords;" +
                                "}",
                        "precision mediump float;" +
                                "uniform sampler2D u_TexId;" +
                                "varying vec2 v_TexCoords;" +
                                "void main()" +
                                "{" +
                                "gl_FragColor = texture2D(u_TexId, v_TexCoords);" +
                                "}");
                break;
            }
        }

        // These two lookups run for every type, and every shader source above declares both names.
        mMVPMatrix = GLES20.glGetUniformLocation(mProgId, "u_MVPMatrix");
        mPosition = GLES20.glGetAttribLocation(mProgId, "a_Position");
        // Each lookup after this one depends on a mesh flag, not on the shader type. A flag set
        // for a shader that lacks the name yields -1, and a flag left unset keeps a field at -1
        // even when the shader declares the name.
        if (mesh.mUseNormals)
        {
            mNormal = GLES20.glGetAttribLocation(mProgId, "a_Normal");
        }
        if (mesh.mUseAlpha)
        {
            mAlpha = GLES20.glGetUniformLocation(mProgId, "u_Alpha");
        }
        if (mesh.mUseColours)
        {
            // This replaces any v_Color uniform location stored by the flat-colour case, because
            // mColor is shared by both meanings.
            mColor = GLES20.glGetAttribLocation(mProgId, "a_Color");
        }
        if (mesh.mUseMeshColour)
        {
            mMeshCol = GLES20.glGetUniformLocation(mProgId, "u_MeshCol");
        }
        if (mesh.mUseTCoords)
        {
            // The attribute and the sampler share one flag, so a textured mesh always gets both
            // locations and an untextured one gets neither.
            mTexCoords = GLES20.glGetAttribLocation(mProgId, "a_TexCoords");
            mTexLoc = GLES20.glGetUniformLocation(mProgId, "u_TexId");
        }
        if (mesh.mUseLighting)
        {
            // u_Alpha is looked up again here, so lit meshes get its location even when mUseAlpha
            // is false. The lit shaders need it, since their vertex colour is multiplied by
            // u_Alpha/255 and an unset uniform of 0 would make the mesh black and transparent.
            mAlpha = GLES20.glGetUniformLocation(mProgId, "u_Alpha");
            mMMatrix = GLES20.glGetUniformLocation(mProgId, "u_MMatrix");
            mLightPos = GLES20.glGetUniformLocation(mProgId, "u_LightPos");
            mAmbLight = GLES20.glGetUniformLocation(mProgId, "u_AmbLight");
        }


    }
}
