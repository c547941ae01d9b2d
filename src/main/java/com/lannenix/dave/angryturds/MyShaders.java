/*
 * Holds the GLSL ES source for the game's vertex and fragment shaders, and caches one compiled
 * program for each shader type. Callers pass one of the type constants (0 to 11) to CreateShader.
 * On the first request for a type it builds a MyShaderProgram from the renderer, the mesh and that
 * type. Every later request for the same type returns that same instance. The VSB_ and VSF_
 * constants give bit positions and masks for vertex-format flags, and the strings hold the shader
 * code that those programs use.
 */
package com.lannenix.dave.angryturds;

public class MyShaders {

	// Bit positions of the VSF_ flags below
	public static final int VSB_NORMAL    	= 0;	// Normals
	public static final int VSB_TCOORDS   	= 1;	// Texture co-ordinates
	public static final int VSB_COLOURS   	= 2;	// Vertex Colours
	public static final int VSB_LIGHTING   	= 3;	// Lighting
	public static final int VSB_MESHALPHA  	= 4;	// Mesh Alpha
	public static final int VSB_MESHCOLOUR	= 5;	// Mesh Colour
	
	/**
	 * Each mask equals 1 shifted left by the matching VSB_ position, so VSF_X == (1 << VSB_X) must
	 * hold if either list is changed; test a flag with (flags & VSF_X) != 0.
	 */
	public static final int VSF_NORMAL    	= (1<<0);	// Normals
	public static final int VSF_TCOORDS   	= (1<<1);	// Texture co-ordinates
	public static final int VSF_COLOURS   	= (1<<2);	// Vertex Colours
	public static final int VSF_LIGHTING   	= (1<<3);	// Lighting
	public static final int VSF_MESHALPHA  	= (1<<4);	// Mesh Alpha
	public static final int VSF_MESHCOLOUR	= (1<<5);	// Mesh Colour
	
	/**
	 * Evaluates to 1|2|4|8 = 15, so the mesh alpha and mesh colour bits are left clear by default.
	 */
	public static final int VSF_DEFAULT	= VSF_NORMAL | VSF_TCOORDS | VSF_COLOURS | VSF_LIGHTING;
	
	/**
	 * Shader type indices, named vertex part then fragment part. They are used directly as indexes
	 * into mPrograms, so they must stay in 0 to NUM_SHADERS-1.
	 */
	public static final int VSLines_FSLines 			= 0;
	public static final int VSLightColour_FSLight 		= 1;
	public static final int VSLight_FSLight				= 2;
	public static final int VSInvLight_FSLight			= 3;
	public static final int VSAlpha_FSAlpha				= 4;
	public static final int VSAlphaMColour_FSAlphaMColour= 5;
	public static final int VSAlphaVColour_FSAlphaVColour= 6;
	public static final int VSAlpha_FSScreen			= 7;
	public static final int VSAlpha_FSWater				= 8;
	public static final int VSDefault_FSStars			= 9;
	public static final int VSDefault_FSArch			= 10;
	public static final int VSDefault_FSDefault			= 11;

	/**
	 * Must be one more than the highest type index (11), because it sizes mPrograms; an index at
	 * or above it makes CreateShader throw ArrayIndexOutOfBoundsException.
	 */
	public static final int NUM_SHADERS	= 12;
	
	MyRenderer mRenderer	= null;
    /**
     * One cached program per shader type, each null until CreateShader first asks for that type.
     */
    MyShaderProgram[] mPrograms		= null;
    
	public MyShaders(MyRenderer renderer) {
		mRenderer		= renderer;
		mPrograms		= new MyShaderProgram[NUM_SHADERS];		
	}
	
	public MyShaderProgram CreateShader(MyMesh mesh, int shaderType) {
	    // There is no range check, so a negative or too-large shaderType throws here.
	    MyShaderProgram msp = mPrograms[shaderType];
	    if (msp == null) {
	    	// The mesh matters only on this first creation; later calls for the same type ignore
	    	// the mesh they pass and get the cached program.
	    	mPrograms[shaderType] = new MyShaderProgram(mRenderer, mesh, shaderType);
	    	msp = mPrograms[shaderType];
	    }
	    return msp;
	}
	
	/**
	 * Transforms positions by the combined matrix only, with no colour, normal or texture inputs.
	 */
	static final String strVShaderLines =
		      "attribute vec4 a_Position;" +
		      "uniform mat4 u_MVPMatrix;" +
		      "void main() {" +
		      "gl_Position = u_MVPMatrix * a_Position;" +
		      "}";
	
	/**
	 * Every fragment gets the single colour set through the v_Color uniform, whatever the v_
	 * prefix suggests.
	 */
	static final String strFShaderLines =
		      "precision mediump float;" +
		      "uniform vec4 v_Color;" +
		      "void main() {" +
		      "gl_FragColor = v_Color;" + 
		      "}"; 	
	

	/**
	 * Per-vertex diffuse lighting. dp is the clamped cosine between the normal and the light
	 * direction, and diffuse = ambient + (1-ambient)*dp, using only the first component of
	 * u_AmbLight. For example, ambient 0.25 and dp 0.5 give 0.625, so a_Color red 255 with u_Alpha
	 * 255 gives v_Color red 0.625. Colour and alpha arrive on a 0 to 255 scale. The RGB values are
	 * multiplied by the alpha factor, and the alpha itself is not lit. The normal is transformed
	 * with w = 0 so that translation does not move it.
	 */
	static final String strVShaderLight =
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
		      "void main() {" +
		      "	gl_Position = u_MVPMatrix * a_Position;" +		      		      
		      "	v_TexCoords = a_TexCoords;" +
		      "	vec3 modelViewVertex = vec3(u_MMatrix * a_Position);" +
		      "	vec3 modelViewNormal = vec3(u_MMatrix * vec4(a_Normal, 0.0));" +
		      " modelViewNormal = normalize(modelViewNormal);" +
		      "	vec3 lightVector = normalize(u_LightPos - modelViewVertex);" +
		      "	float dp = dot(modelViewNormal, lightVector);" +
		      " if (dp<0.0) { dp=0.0; }" +
		      "	float ambient = u_AmbLight[0];" +
		      "	float diffuse = ambient + ((1.0-ambient) * (dp));" +
		      "	v_Color[0] = (a_Color[0]/255.0) * (u_Alpha/255.0) * diffuse;" +
		      "	v_Color[1] = (a_Color[1]/255.0) * (u_Alpha/255.0) * diffuse;" +
		      "	v_Color[2] = (a_Color[2]/255.0) * (u_Alpha/255.0) * diffuse;" +
		      "	v_Color[3] = (a_Color[3]/255.0) * (u_Alpha/255.0);" +
		      "}";
	
	/**
	 * Same lighting as strVShaderLight, with the red, green and blue results each also multiplied
	 * by the matching component of u_MeshCol; alpha is not affected by it.
	 */
	static final String strVShaderLightVMColour =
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
		      "void main() {" +
		      "	gl_Position = u_MVPMatrix * a_Position;" +		      		      
		      "	v_TexCoords = a_TexCoords;" +
		      "	vec3 modelViewVertex = vec3(u_MMatrix * a_Position);" +
		      "	vec3 modelViewNormal = vec3(u_MMatrix * vec4(a_Normal, 0.0));" +
		      " modelViewNormal = normalize(modelViewNormal);" +
		      "	vec3 lightVector = normalize(u_LightPos - modelViewVertex);" +
		      "	float dp = dot(modelViewNormal, lightVector);" +
		      " if (dp<0.0) { dp=0.0; }" +
		      "	float ambient = u_AmbLight[0];" +
		      "	float diffuse = ambient + ((1.0-ambient) * (dp));" +
		      "	v_Color[0] = (a_Color[0]/255.0) * (u_Alpha/255.0) * diffuse * u_MeshCol[0];" +
		      "	v_Color[1] = (a_Color[1]/255.0) * (u_Alpha/255.0) * diffuse * u_MeshCol[1];" +
		      "	v_Color[2] = (a_Color[2]/255.0) * (u_Alpha/255.0) * diffuse * u_MeshCol[2];" +
		      "	v_Color[3] = (a_Color[3]/255.0) * (u_Alpha/255.0);" +
		      "}";
		
	/**
	 * Negates the normal before the dot product, so faces turned away from the light are the ones
	 * that get lit. For example, a raw dp of -0.5 becomes 0.5, and diffuse with ambient 0.25 is
	 * 0.625.
	 */
	static final String strVShaderInvLight =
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
		      "void main() {" +
		      "	gl_Position = u_MVPMatrix * a_Position;" +		      		      
		      "	v_TexCoords = a_TexCoords;" +
		      "	vec3 modelViewVertex = vec3(u_MMatrix * a_Position);" +
		      "	vec3 modelViewNormal = vec3(u_MMatrix * vec4(a_Normal, 0.0));" +
		      " modelViewNormal = normalize(modelViewNormal);" +
		      "	vec3 lightVector = normalize(u_LightPos - modelViewVertex);" +
		      "	modelViewNormal[0] = -modelViewNormal[0]; " +
		      "	modelViewNormal[1] = -modelViewNormal[1]; " +
		      "	modelViewNormal[2] = -modelViewNormal[2]; " +		      
		      "	float dp = dot(modelViewNormal, lightVector);" +
		      " if (dp<0.0) { dp=0.0; }" +
		      "	float ambient = u_AmbLight[0];" +
		      "	float diffuse = ambient + ((1.0-ambient) * (dp));" +
		      "	v_Color[0] = (a_Color[0]/255.0) * (u_Alpha/255.0) * diffuse;" +
		      "	v_Color[1] = (a_Color[1]/255.0) * (u_Alpha/255.0) * diffuse;" +
		      "	v_Color[2] = (a_Color[2]/255.0) * (u_Alpha/255.0) * diffuse;" +
		      "	v_Color[3] = (a_Color[3]/255.0) * (u_Alpha/255.0);" +
		      "}";
		
	/**
	 * Multiplies the texture sample by the colour interpolated from the vertex stage.
	 */
	static final String strFShaderLight =
		      "precision mediump float;" +
		      "varying vec4 v_Color;" +
		      "uniform sampler2D u_TexId;" +
		      "varying vec2 v_TexCoords;" +
		      "void main() {" +
		      "	vec4 color = texture2D(u_TexId, v_TexCoords);" +
		      "	gl_FragColor = color * v_Color;" + 
		      "}";		

	/**
	 * Emits white with alpha u_Alpha/255, so u_Alpha 128 gives about 0.502. Here RGB stays 1.0 and
	 * is not scaled by alpha.
	 */
	static final String strVShaderAlpha =
		      "attribute vec4 a_Position;" +
		      "attribute vec2 a_TexCoords;" +
		      "uniform mat4 u_MVPMatrix;" +
		      "uniform float u_Alpha;" +
		      "varying vec4 v_Color;" +
		      "varying vec2 v_TexCoords;" +		      
		      "void main() {" +
		      "	gl_Position = u_MVPMatrix * a_Position;" +
		      "	v_TexCoords = a_TexCoords;" +		      
		      "	v_Color[0] = 1.0; " +
		      "	v_Color[1] = 1.0; " +
		      "	v_Color[2] = 1.0; " +
		      "	v_Color[3] = u_Alpha/255.0; " +
		      "}";
	
	/**
	 * Takes RGB straight from u_MeshCol, not scaled by alpha, and takes alpha from u_Alpha/255.
	 */
	static final String strVShaderAlphaMColour =
		      "attribute vec4 a_Position;" +
		      "attribute vec2 a_TexCoords;" +
		      "uniform mat4 u_MVPMatrix;" +
		      "uniform float u_Alpha;" +
		      "uniform vec3 u_MeshCol;" +
		      "varying vec4 v_Color;" +
		      "varying vec2 v_TexCoords;" +		      
		      "void main() {" +
		      "	gl_Position = u_MVPMatrix * a_Position;" +
		      "	v_TexCoords = a_TexCoords;" +		      
		      "	v_Color[0] = u_MeshCol[0]; " +
		      "	v_Color[1] = u_MeshCol[1]; " +
		      "	v_Color[2] = u_MeshCol[2]; " +
		      "	v_Color[3] = u_Alpha/255.0; " +
		      "}";
	
	/**
	 * Scales all four channels, alpha included, by 1/255 and then by u_Alpha/255. For example,
	 * a_Color (255,0,0,255) with u_Alpha 51 gives (0.2,0,0,0.2), a premultiplied colour.
	 */
	static final String strVShaderAlphaVColour =
		      "attribute vec4 a_Position;" +
		      "attribute vec4 a_Color;" +
		      "attribute vec2 a_TexCoords;" +
		      "uniform mat4 u_MVPMatrix;" +
		      "uniform float u_Alpha;" +
		      "varying vec4 v_Color;" +
		      "varying vec2 v_TexCoords;" +		      
		      "void main() {" +
		      "	gl_Position = u_MVPMatrix * a_Position;" +
		      "	v_TexCoords = a_TexCoords;" +		      
		      "	v_Color = (a_Color/255.0) * (u_Alpha/255.0); " +
		      "}";
		
	static final String strFShaderAlpha =
		      "precision mediump float;" +
		      "varying vec4 v_Color;" +
		      "uniform sampler2D u_TexId;" +
		      "varying vec2 v_TexCoords;" +
		      "void main() {" +
		      "	vec4 color = texture2D(u_TexId, v_TexCoords);" +
		      "	gl_FragColor = color * v_Color;" + 
		      "}"; 			
		
	/**
	 * Same body as strFShaderAlpha and strFShaderAlphaVColour: the texture sample times the vertex
	 * colour.
	 */
	static final String strFShaderAlphaMColour =
		      "precision mediump float;" +
		      "varying vec4 v_Color;" +
		      "uniform sampler2D u_TexId;" +
		      "varying vec2 v_TexCoords;" +
		      "void main() {" +
		      "	vec4 color = texture2D(u_TexId, v_TexCoords);" +
		      "	gl_FragColor = color * v_Color;" + 
		      "}"; 	
	
	static final String strFShaderAlphaVColour =
		      "precision mediump float;" +
		      "varying vec4 v_Color;" +
		      "uniform sampler2D u_TexId;" +
		      "varying vec2 v_TexCoords;" +
		      "void main() {" +
		      "	vec4 color = texture2D(u_TexId, v_TexCoords);" +
		      "	gl_FragColor = color * v_Color;" + 
		      "}"; 		

	/**
	 * Picks one of two modes from u_Radius, where u_U1Pixel and u_V1Pixel are one texel in UV. At
	 * radius 0 it averages the texel with its right, upper-right and upper neighbours, a 2x2 box
	 * blur. Otherwise it converts UV to pixels and measures the distance from (u_CenterX,
	 * u_CenterY). Inside 75% of the radius it draws at full strength; from there to the edge it
	 * fades linearly, and outside it is black. For example, d/radius 0.875 gives 1 - 0.125*4 =
	 * 0.5. Alpha is forced to 1 before v_Color is applied.
	 */
	static final String strFShaderScreen =
		      "precision mediump float;" +
		      "varying vec4 v_Color;" +
		      "uniform sampler2D u_TexId;" +
		      "varying vec2 v_TexCoords;" +
		      "uniform float u_U1Pixel;" +
		      "uniform float u_V1Pixel;" +
		      "uniform float u_CenterX;" +
		      "uniform float u_CenterY;" +
		      "uniform float u_Radius;" +
		      "void main() {" +
		      "	vec2 uv = v_TexCoords;" +
		      " vec4 color; " +			
		      "	if (u_Radius==0.0){ " + 
		      "	vec4 color1 = texture2D(u_TexId, uv);" +
		      " uv[0] += u_U1Pixel; " +	
		      "	vec4 color2 = texture2D(u_TexId, uv);" +
		      " uv[1] += u_V1Pixel; " +	
		      "	vec4 color3 = texture2D(u_TexId, uv);" +
		      " uv[0] -= u_U1Pixel; " +	
		      "	vec4 color4 = texture2D(u_TexId, uv);" +
		      " color = (color1 + color2 + color3 + color4)/4.0; " +
		      " color[3] = 1.0; " +
		      "	gl_FragColor = color * v_Color;" +			
		      "} else { " +
		      "	float x=uv[0]/u_U1Pixel;" +
		      "	float y=uv[1]/u_V1Pixel;" +
		      "	x = u_CenterX-x;" +
		      "	y = u_CenterY-y;" +
		      " float d = sqrt((x*x)+(y*y));" +
		      " float alpha; " +
		      " if (d>u_Radius) { alpha=0.0; } else { " +
		      " float l = 0.750; " +
		      " d = d/u_Radius;" + // 0->1
		      " if (d>l) { alpha = 1.0 - ((d-l)*(1.0/(1.0-l)) ); } else { alpha=1.0; } } " +
		      " color = texture2D(u_TexId, uv); " +
		      " color *= alpha; " +
		      " color[3] = 1.0; " +
		      "	gl_FragColor = color * v_Color;" +
		      "} }"; 		
		
	/**
	 * Only texels with v at or below u_SurfaceY are changed; the rest show u_TexId unaltered. The
	 * red channel w of the scrolled u_TexId2 sets an offset (w-0.5), clamped to ±0.2 and times 32,
	 * so w 0.8 shifts the background 6.4 texels. Within 16 texels of the surface the offset and
	 * the tint both ramp up with depth. When w > 0.5, the tint moves from colour 1 toward colour
	 * 2, and the water weight wa is capped at 0.75. Below that band, if u_WaterAll is 1, water and
	 * background blend by wa and are tinted; otherwise only the distorted background is used.
	 */
	static final String strFShaderWater =
		      "precision mediump float;" +
		      "uniform sampler2D u_TexId;" +
		      "uniform sampler2D u_TexId2;" +		      
		      "varying vec2 v_TexCoords;" +
		      "uniform float u_U1Pixel;" +
		      "uniform float u_V1Pixel;" +
		      "uniform float u_WaterX;" +
		      "uniform float u_WaterY;" +
		      "uniform float u_SurfaceY;" +
		      "uniform float u_WaterR1;" +
		      "uniform float u_WaterG1;" +
		      "uniform float u_WaterB1;" +
		      "uniform float u_WaterR2;" +
		      "uniform float u_WaterG2;" +			
		      "uniform float u_WaterB2;" +
		      "uniform float u_WaterAll;" +			
		      "void main() {" +
		      " vec4 color = texture2D(u_TexId, v_TexCoords);" +
		      " if (v_TexCoords[1] <= u_SurfaceY) { " +
		      " vec2 uv = v_TexCoords;" +
		      " uv[0] += u_WaterX; " +			
		      " uv[1] += u_WaterY; " +  
		      " vec4 water = texture2D(u_TexId2, uv);" +
		      " float o=0.0; " +
		      " float w=water[0]; " + 
		      " if (w<0.5) { " +
		      " o = -(0.5-w); " +
		      " if (o<-0.2) { o=-0.2; } " +
		      " } else { " +
		      " if (w>0.5) { " +
		      " o = (w-0.5); " +
		      " if (o>0.2) { o=0.2; } " +
		      " } }"+ 
		      " o*=32.0; " +
		      " float wa=water[0]; " + 
		      " float y = u_SurfaceY-v_TexCoords[1]; " +
		      " float f = u_V1Pixel*16.0; " +
		      " if (y<f) { y/=f; o*=y; } else { y=1.0; } " +
		      " uv = v_TexCoords;" +
		      " uv[0] += u_U1Pixel*o; " +			
		      " uv[1] += u_V1Pixel*o; " +  
		      " color = texture2D(u_TexId, uv); " +
		      " float wr=u_WaterR1;" +
		      " float wg=u_WaterG1;" +
		      " float wb=u_WaterB1;" +	
		      " w=water[0];" +
		      " if (w>0.5) {" +
		      "    w=(w-0.5)*2.0;" +	
		      "    wr += (u_WaterR2-wr)*w;" +
		      "    wg += (u_WaterG2-wg)*w;" +
		      "    wb += (u_WaterB2-wb)*w;" +
		      "    if (wa>0.75) { wa=0.75; }" +
		      " } " +			
		      " float ma = 1.0-wa;" + 
		      " if (y<1.0) { " +
		      " color[0] = (water[0]*wr*y) + (color[0]*(1.0-y));" +
		      " color[1] = (water[1]*wg*y) + (color[1]*(1.0-y));" +
		      " color[2] = (water[2]*wb*y) + (color[2]*(1.0-y)); } " +
		      " else { "+
		      " if (u_WaterAll==1.0) { "+
		      " color[0] = ((water[0]*wa) + (color[0]*ma)) * wr;" +			
		      " color[1] = ((water[1]*wa) + (color[1]*ma)) * wg;" +
		      " color[2] = ((water[2]*wa) + (color[2]*ma)) * wb; " +	
		      " } else { color = texture2D(u_TexId, uv); } } } " +
		      " color[3]=1.0; " +
		      " gl_FragColor = color;}"; 		
		
	/**
	 * Samples u_TexId2 shifted by u_WaterY and turns its red value into a horizontal offset,
	 * clamped to ±0.2 and times 40, so at most 8 texels. The texture is then brightened by twice
	 * the noise's red and green; for example, red 0.25 and green 0.5 add color*(0.5, 1.0, 0). The
	 * output alpha is the raw noise red value w.
	 */
	static final String strFShaderStars =
		      "precision mediump float;" +
		      "uniform sampler2D u_TexId;" +
		      "uniform sampler2D u_TexId2;" +		      
		      "varying vec2 v_TexCoords;" +
		      "uniform float u_U1Pixel;" +
		      "uniform float u_V1Pixel;" +
		      "uniform float u_WaterY;" +
		      "void main() {" +
		      " vec2 uv = v_TexCoords;" +
		      " uv[1] -= u_WaterY; " +  
		      " vec4 water = texture2D(u_TexId2, uv);" +
		      " float o=0.0; " +
		      " float w=water[0]; " + 
		      " if (w<0.5) { " +
		      " o = -(0.5-w); " +
		      " if (o<-0.2) { o=-0.2; } " +
		      " } else { " +
		      " if (w>0.5) { " +
		      " o = (w-0.5); " +
		      " if (o>0.2) { o=0.2; } " +
		      " } }"+ 
		      " o*=40.0; " +
		      " uv = v_TexCoords;" +
		      " uv[0] += u_U1Pixel*o; " +			
		      " vec4 color = texture2D(u_TexId, uv); " +
		      " water[2]=0.0; " +
		      " water *= 2.0; " +
		      " color += (color*water); " +
		      " color[3]=w; " +
		      " gl_FragColor = color;}"; 		
	
	/**
	 * Passes through only the position and texture coordinates, so its fragment partners get no
	 * vertex colour.
	 */
	static final String strVShaderDefault =
		      "attribute vec4 a_Position;" +
		      "attribute vec2 a_TexCoords;" +
		      "uniform mat4 u_MVPMatrix;" +
		      "varying vec2 v_TexCoords;" +
		      "void main() {" +
		      " gl_Position = u_MVPMatrix * a_Position;" +
		      " v_TexCoords = a_TexCoords;" +		      
		      "}";

	/**
	 * Outputs the texture sample unchanged.
	 */
	static final String strFShaderDefault =
		      "precision mediump float;" +
		      "uniform sampler2D u_TexId;" +
		      "varying vec2 v_TexCoords;" +
		      "void main() {" +
		      "	gl_FragColor = texture2D(u_TexId, v_TexCoords); " + 
		      "}"; 			

	/**
	 * Fades the left and right eighths of the texture by u, with a ramping from 0 at u = 0 up to 1
	 * at u = 0.125, and mirrored near u = 1. RGB is multiplied by a, but alpha by a/2 + 0.5, so
	 * alpha never drops below half. For example, u = 0.0625 gives RGB ×0.5 and alpha ×0.75.
	 */
	static final String strFShaderArch =
		      "precision mediump float;" +
		      "uniform sampler2D u_TexId;" +
		      "varying vec2 v_TexCoords;" +
		      "void main() {" +
		      " float u=v_TexCoords[0]; " +
		      " float a=1.0; " +
		      " if (u<=0.125) { a=u*8.0; } else if (u>=0.875) { a=1.0-((u-0.875)*8.0); } " +
		      "	vec4 color = texture2D(u_TexId, v_TexCoords); " + 
		      " color[0]*=a; " +
		      " color[1]*=a; " +
		      " color[2]*=a; " +
		      " a = (a/2.0)+0.5; " +
		      " color[3]*=a; " +
		      "	gl_FragColor = color; " + 
		      "}"; 				
}
