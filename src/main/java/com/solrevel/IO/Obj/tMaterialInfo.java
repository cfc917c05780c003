/*
 * Describes a material, meaning its name, texture file and RGB colour, and turns its texture into
 * an OpenGL ES texture. Load and Save stream the name, the file name and three colour bytes in
 * matching order. loadBitmap first tries a drawable resource derived from the file name, then the
 * file in assets, and uploads it with _loadBitmap, which stores the texture id. Apply then binds
 * that texture and picks a blend mode, skipping every state change when this material was also the
 * last one applied (tracked by the static s_prevMat). SetTextureFile resets the loaded flag so the
 * next loadBitmap reads the new file.
 */
package com.solrevel.IO.Obj;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.solrevel.Core.Engine;
import com.solrevel.Game.Data.IGameManager;
import com.solrevel.IO.UnscaledBitmapLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class tMaterialInfo {

	public String        strName;        // The material name
	private String        strFilename;        // The texture file name (If this is set it's a texture map)
	/**
	 * Stays -1 until glGenTextures fills it; Apply turns texturing off while it is -1.
	 */
	private final int[]     textureID = {-1}; // the texture ID
	public byte[]          color;       // The color of the object (R, G, B)
	public boolean       bHasTexture;    // This is true if the material has a texture map
	public boolean       hasAlpha;
	/**
	 * Sent as the colour's alpha in Apply, and when below 0.99 on a texture without an alpha
	 * channel it turns blending on.
	 */
	public float	     alpha;
	/**
	 * Set after any load attempt, successful or not, so a failed texture is not retried until
	 * SetTextureFile is called.
	 */
	boolean				 _loaded;
	Context _context;
	// constructor:
	public tMaterialInfo(Context context)
	{
		bHasTexture = false;
		hasAlpha = false;
		alpha = 1;
		_loaded = false;
		_context = context;
		color =  new byte[3];
	}

	public static HashMap<String, tMaterialInfo> s_matos = new HashMap<String, tMaterialInfo>(); 
	public static tMaterialInfo find(String name)
	{
		return s_matos.get(name);
	}
	
	public void SetTextureFile (String strfile)
	{
		strFilename = strfile;
		_loaded=false;
	}
	
	public String GetTextureFile ()
	{
		return strFilename;
	}

	static tMaterialInfo s_prevMat = null;
    public static void ClearCache()
    {
        s_prevMat = null;
    }

	public boolean Load(DataInputStream dis)
	{
        boolean result = true;
		try {
			strName     =  dis.readUTF();
			strFilename =  dis.readUTF();
	        // Reads up to three bytes into color.
	        dis.read( color);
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
			dos.writeUTF(strName);
			dos.writeUTF(strFilename);
	        dos.write( color);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void Apply(GL10 gl) 
	{
		if (s_prevMat != this) 
		{ 
        // Bind the texture and set up blending
			if (textureID[0]!= -1)
			{
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glBindTexture(GL10.GL_TEXTURE_2D,  textureID[0]);
				// A texture with an alpha channel gets standard alpha blending; otherwise a
				// material alpha of, say, 0.5 uses ONE / ONE_MINUS_SRC_ALPHA, and 0.99 or more
				// turns blending off.
				if (hasAlpha)
				{
					gl.glEnable(GL10.GL_BLEND);
					gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
				else if (alpha<0.99f)
				{
					gl.glEnable(GL10.GL_BLEND);
					gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
				else
				{
					gl.glDisable(GL10.GL_BLEND);
				}
				gl.glColor4f(1,1,1,alpha);
			}
			else
			{
				// Without a texture only texturing is turned off; blend state and colour stay as
				// the last material left them.
				gl.glDisable(GL10.GL_TEXTURE_2D);

			}
			s_prevMat = this;
		}
	}

	public void loadBitmap(GL10 gl) 
	{
		if (strFilename!= null &&  !strFilename.equals("") && !_loaded)
		{
	        boolean isLoaded = false;
	        try
	        {
	        

	            Class<?> new_class = Class.forName(  IGameManager.instance().GetAppR());
	      
	            Class[] subclass =new_class.getDeclaredClasses();
		          for (int i=0;i< subclass.length;i++)
		          {
		          	if (subclass[i].getSimpleName().equals("drawable"))
		          	{
			            // The name is built by dropping the last four characters, lowercasing and
			            // prefixing "t", so "Rock.png" looks for drawable.trock.
			            String rscId = "t" + strFilename.substring(0, strFilename.length()-4).toLowerCase();
			            
						// A missing field is ignored so the asset fallback below gets a try.
						try {
							Field field = subclass[i].getField(rscId);
							if (field != null)
							{
							int resID =  field.getInt(null);
		
							Bitmap bmp = UnscaledBitmapLoader.loadFromResource(_context.getResources(),resID);
							_loadBitmap(gl, bmp);
							// The pixels are already uploaded to GL, so the bitmap can be
							// recycled.
							bmp.recycle();
							isLoaded=true;
							break;
							}
						} catch (NoSuchFieldException e) {
						}
		          	}
		          }
		          if (isLoaded) return;

		          // Fallback: the file name is used as a path inside assets.
		          AssetManager amgr =  Engine.instance().getAssets();
		          InputStream is ;
				  is = amgr.open(strFilename);
		          Bitmap bitmap ;
		          bitmap = BitmapFactory.decodeStream(is);
		          is.close();
		          _loadBitmap(gl, bitmap);
		          bitmap.recycle();
				
				} catch (Exception e) {
					// Any failure, including one in the resource lookup, is printed and the
					// material stays untextured.
					System.out.println("Texture failure :" + strFilename);
					System.out.println(e.toString());
			
				}
			_loaded = true;
		}
	}

    void _loadBitmap(GL10 gl, Bitmap bitmap) 
    {
        int pic_width = bitmap.getWidth();
        int pic_height = bitmap.getHeight();
        int []pixels = new int [pic_width * pic_height];
        bitmap.getPixels(pixels, 0, pic_width, 0, 0, pic_width,
        		pic_height);

        ByteBuffer vbb = ByteBuffer.allocateDirect(pic_width * pic_height*4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer mTexBuffer = vbb.asIntBuffer();
        mTexBuffer.put(pixels);
        mTexBuffer.position(0);
        vbb.position(0);
        
        // Whether the bitmap has an alpha channel decides the blend mode Apply picks.
        hasAlpha = bitmap.hasAlpha();
        
        // Create the texture space and get the Id for it  
        gl.glGenTextures(1, textureID, 0);
        
        // bind the texture; the material last applied no longer has its own bound
        gl.glBindTexture( GL10.GL_TEXTURE_2D, textureID[0]);
        ClearCache();
        
        //Specifies the wrap parameter for texture coord s ( GL_TEXTURE_WRAP_S ) to be GL_REPEAT.
        // Indicates that repetition has to occur horizontally.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
        
        // Specifies the wrap parameter for texture coord t ( GL_TEXTURE_WRAP_T ) to be GL_REPEAT.
        // Indicates that repetition has to occur vertically.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);  

        // Linear filtering in both directions, with no mipmap levels.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        // Uploads level 0 straight from the bitmap.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

	@SuppressWarnings("unused")
	private void buildMipmap(GL10 gl, Bitmap bitmap) {

		int level=0;
		int height=bitmap.getHeight();
		int width=bitmap.getWidth();

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);

		while((height >= 1) || (width >= 1))
		{
			height/=2;
			width/=2;

			Bitmap bitmap2=Bitmap.createScaledBitmap(bitmap, width, height, true);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap2, 0);
			if (height <= 1 || width<=1)
				break;
			bitmap2.recycle();

			level++;
			if(level > 5)
				break;
		}
	}	
}
