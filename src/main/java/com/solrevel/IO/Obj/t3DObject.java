/*
 * Holds one mesh's counts and arrays and draws it with OpenGL ES 1.0 client arrays. Load and Save
 * stream only the header fields, in the same order; Verts, TexVerts and Faces must be filled
 * before createBuffer copies them into native-order direct buffers. draw uses those buffers while
 * holding the object's lock and skips client-state and pointer setup when this object was also the
 * last one drawn, tracked by the shared static s_prev.
 */
package com.solrevel.IO.Obj;

import android.content.Context;

import com.solrevel.Math.Matrix;
import com.solrevel.Math.Point3f;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class t3DObject {

	private final Context _context;

    public int             numOfVerts;          // The number of verts in the model
    public int             numOfFaces;          // The number of faces in the model
    public int             numTexVertex;        // The number of texture coordinates
    public int             materialID;          // The material ID of this object
    public boolean         bHasTexture;         // This is true if there is a texture map for this object
    public String          strName;             // The name of the object
    public int[]           Verts;                 // The object's vertices
    public float[]         TexVerts;              // The texture's UV coordinates
    public Point3f[]       Normals;             // The object's normals

    public boolean bHasNormal;
    public short[]           Faces;               // The faces information of the object

    public int[]           textureID           = {-1};

	protected IntBuffer    mVertexBuffer;
	protected FloatBuffer  mTexVertBuffer;
	protected ShortBuffer  mIndexBuffer;

	public boolean hasAlpha;
	/**
	 * Converts to 16.16 fixed point, the GL_FIXED format draw declares for vertices: 1.5 becomes
	 * 98304.
	 */
	public static int toFixed(float x)
	{
		return (int)(x * 65536.0f);
	}
	// constructor:
	public t3DObject(Context context)
	{
		_context = context;
	}
    /**
     * Reads the seven header fields in the order Save writes them; on IOException the fields read
     * so far stay set and false is returned.
     */
    public boolean Load(DataInputStream dis)
    {
        boolean result = true;
		try {
			numOfVerts = dis.readInt();
	        bHasNormal = dis.readBoolean();
	        numOfFaces = dis.readInt();
	        numTexVertex = dis.readInt();
	        materialID = dis.readInt();
	        bHasTexture = dis.readBoolean();
	        strName = dis.readUTF();
	
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}    
		return result;
    }

    public boolean Save(DataOutputStream dos)
    {
        boolean result = true;
		try {
			dos.writeInt(numOfVerts);
	        dos.writeBoolean(bHasNormal);
	        dos.writeInt(numOfFaces);
	        dos.writeInt(numTexVertex);
	        dos.writeInt(materialID);
	        dos.writeBoolean(bHasTexture);
	        dos.writeUTF(strName);	
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
    }

    /**
     * Sizes are 12 bytes per vertex (three ints), 8 per texture coordinate (two floats) and 6 per
     * face (three shorts), so 10 vertices take 120 bytes; an array longer than its buffer throws
     * BufferOverflowException.
     */
    public void createBuffer()
    {
        if (numOfFaces == 0 || numOfVerts== 0 )
            return;
                
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * numOfVerts);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asIntBuffer() ;
        if (numTexVertex != 0)
        {
            vbb = ByteBuffer.allocateDirect(4 * 2 * numTexVertex);
            vbb.order(ByteOrder.nativeOrder());
            mTexVertBuffer = vbb.asFloatBuffer();
        }


        vbb = ByteBuffer.allocateDirect(2* 3 * numOfFaces);
        vbb.order(ByteOrder.nativeOrder());
        mIndexBuffer = vbb.asShortBuffer() ;

        mVertexBuffer.put(Verts);
        if (numTexVertex != 0)
        {
            mTexVertBuffer.put(TexVerts);
        }
        
        mIndexBuffer.put(Faces);
        
        // New buffers mean any pointers set earlier are stale, so the cache is cleared to force
        // setup on the next draw even of this object.
        ClearCache();
    }

    /**
     * Last object drawn, shared by every instance; it is what lets draw skip repeated pointer
     * setup.
     */
    static t3DObject s_prev = null;
    public static void ClearCache()
    {
        s_prev = null;
    }

    public void draw(Matrix matrix, GL10 gl) 
    {
    	// The lock keeps two draws of the same object from running at once.
    	synchronized(this)
    	{
	        if (numOfFaces == 0 || numOfVerts== 0 )
	            return;
	                
	        if (mVertexBuffer == null) return;
	        
	        gl.glPushMatrix();
	        // Multiplies the object's matrix onto the current one; the pop below restores it.
	        gl.glMultMatrixf( matrix.m, 0);
			 
	        // Set up client state and buffer pointers only when another object was drawn last
	        if (s_prev!= this) 
	        { 
				gl.glDisableClientState (GL10.GL_COLOR_ARRAY);
				if (numTexVertex != 0)
		        {
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		        }
				else
				{
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				}
				// Clockwise winding counts as front-facing.
				gl.glFrontFace(GL10.GL_CW);

		        if (numTexVertex != 0)
		        {
		        	mTexVertBuffer.position(0);
		        }

		        // put left the positions at the end; GL reads from the current position, so they
		        // must be rewound.
		        mVertexBuffer.position(0);
		        mIndexBuffer.position(0);

		    	gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		    	if (numTexVertex != 0)
		        {			
		    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexVertBuffer);
		        }
	        } 
			
	    	// Three indices per triangle, so 4 faces draw 12 unsigned short indices, and no vertex
	    	// beyond index 65535 can be addressed.
	    	gl.glDrawElements(GL10.GL_TRIANGLES, numOfFaces*3, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
	
	        gl.glPopMatrix();
	        s_prev=this;
    	}
    }

}
