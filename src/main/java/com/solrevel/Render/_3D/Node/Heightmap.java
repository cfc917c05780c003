/*
 * Turns a height image asset into a textured triangle-list terrain: loadHeightmap uploads a
 * texture from the asset named with a "b" prefix, then samples the height image every flResolution
 * pixels to fill vertex and texture-coordinate buffers. Heights come from pixel brightness, and
 * draw renders the whole list with that texture at the node's position. loadHeightmap must succeed
 * with a current GL context before draw, which otherwise has no buffers to read.
 */
package com.solrevel.Render._3D.Node;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Math.FormatUtil;
import com.solrevel.Render.TextureManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Heightmap extends TransformNode{

	private FloatBuffer		vertices;
	private FloatBuffer		texCoords;
	private final int[]		textureId = new int[ 1 ];
	private int				vertexCount;
	public int getVertexCount() {
		return vertexCount;
	}

	private TextureManager		textures;
	private final int[] VBOVertices = new int[1];
	private final int[] VBOTexCoords = new int[1];

	public void setTextures(TextureManager textures) {
		this.textures = textures;
	}

	public void setTextureId(int textureid) {
		this.textureid = textureid;
	}

	private int				textureid;
	private static final float MESH_RESOLUTION = 4.0f;		// Pixels per Vertex
	private static final float MESH_HEIGHTSCALE = 1.0f;		// Scale for Height Values
	private boolean fUseVBO;

	int[]                    textureID = new int[1];

	public boolean loadHeightmap(Context context, GL10 gl, String szPath, float flHeightScale, float flResolution, boolean useVBO)
	{
		AssetManager amgr = Engine.instance().getAssets();

		// Load the texture from the "b"-prefixed asset
		InputStream stream;
		try 
		{
			stream = amgr.open( "b"+szPath );


			
			Bitmap bmap = BitmapFactory.decodeStream(stream);
			stream.close();
			int inwidth = bmap.getWidth();
			int inheight = bmap.getHeight();
			
			gl.glGenTextures(1, textureID, 0);
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID[0]);

	        // The bitmap is copied into the bound texture, so it can be recycled right after;
	        // clamping keeps coordinates at the far edge, which can reach or pass 1.0, on the
	        // border texel.
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmap, 0);
	        
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D,  
	                        GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);  
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D,  
	        				GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,  
	                        GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,  
	                        GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			bmap.recycle();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 

		Bitmap heightImage = null;
		try {
			InputStream heights = amgr.open( szPath );
			heightImage = BitmapFactory.decodeStream( heights );
			heights.close();
		} catch (IOException e) {
			// Without the height asset there is no mesh to build.
			e.printStackTrace();
			return false;
		}

		int w = heightImage.getWidth();
		int h = heightImage.getHeight();
		int[] pixels = new int[w*h];
		heightImage.getPixels(pixels, 0, w, 0, 0, w, h);
		
		// Initialize all the buffers
		vertexCount = (int) (( (heightImage.getWidth() * heightImage.getHeight() * 6) / (flResolution*flResolution)));

		// Allocate and initialize memory for our vertex data
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCount*4*3*4);
		vbb.order(ByteOrder.nativeOrder());
		vertices = vbb.asFloatBuffer();

		vbb = ByteBuffer.allocateDirect(vertexCount*4*2*4);
		vbb.order(ByteOrder.nativeOrder());
		texCoords = vbb.asFloatBuffer();

		// One quad per flResolution step in each direction, six vertices each; a 64 by 64 image at
		// resolution 4 gives 16 by 16 quads, or 1536 vertices, matching vertexCount.
		for (int nZ = 0; nZ < heightImage.getHeight(); nZ+=(int)flResolution) 
		{
			// Store a strip
			for (int nX = 0; nX < heightImage.getWidth(); nX+=(int)flResolution) 
			{					
				// Use two triangles for a quad
				for (int nTri = 0; nTri < 6; nTri++) 
				{
					// Using this quick hack, figure the x,z position of the point
					float flX = nX + ((nTri == 1 || nTri == 2 || nTri == 5) ? flResolution : 0);
					// nTri 0 to 5 give corner offsets (0,0), (r,0), (r,r), (0,r), (0,0), (r,r),
					// which form the two triangles of the quad.
					float flZ = nZ + ((nTri == 2 || nTri == 3 || nTri == 5) ? flResolution : 0);

					// Vertex
					vertices.put((flX-heightImage.getWidth()/2.0f)*6.0f);

					// x and z are centred on the image and spread six units per pixel; height
					// samples can fall one step past the last pixel and wrap back to the first
					// column or row.
					float flY = pointHeight(pixels, (int)flX, (int)flZ, heightImage.getWidth(), heightImage.getHeight());
					vertices.put(flY*flHeightScale);
					vertices.put((flZ-heightImage.getHeight()/2.0f)*6.0f);

					texCoords.put(flX/heightImage.getWidth());
					texCoords.put(flZ/heightImage.getHeight());
					
				}
			}
		}
		
		vertices.position(0);

		texCoords.position(0);
		// Returns true even if the texture asset failed to load; false only without the heights.
		return true;
	}

	@Override
	public void draw(GL10 gl) 
	{
		gl.glPushMatrix();
		gl.glTranslatef(getPosition().x, getPosition().y, getPosition().z);

		// Clockwise winding is set here and not restored afterwards.
		gl.glFrontFace(GL10.GL_CW);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

			if(textureID[0]!=-1)
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID[0]);
				gl.glDisable(GL10.GL_BLEND);
				gl.glEnable(GL10.GL_TEXTURE_2D);
			}
			
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
		
		gl.glDisable(GL10.GL_TEXTURE_2D);

		// Vertex and texture-coordinate arrays are turned off again, and the color array stays
		// disabled.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glPopMatrix();

	}
	private float pointHeight(int[] pBuffer, int nX, int nY, int nW, int nH) {

		// Calculate the position in the texture, careful not to overflow.
		int nPos = (nX % nW + ((nY % nH) * nW));
		byte argb[] = FormatUtil.int2byte(pBuffer[nPos], 2);

		float flR = unsignedByteToInt(argb[1]);
		float flG = unsignedByteToInt(argb[2]);
		float flB = unsignedByteToInt(argb[3]);

		// Rec. 601 luma weights give brightness 0 to 255, shifted to -127.5 to 127.5 so mid-grey
		// lands at height zero; white gives 127.5 before flHeightScale.
		return (0.299f*flR + 0.587f*flG + 0.114f*flB) - 127.5f;
	}
	
	private int unsignedByteToInt(byte b) {
	    // Java bytes are signed, so masking maps -56 back to 200.
	    return b & 0xFF;
	}

	@Override
	public void Destroy(GL10 gl) {
		
	}
	
}
