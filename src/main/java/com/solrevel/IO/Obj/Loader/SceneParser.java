/*
 * Reads an XML scene description from the app's assets with dom4j and turns it into engine
 * objects. _ParseDocument walks the root in three passes. First it passes each Preload element's
 * first attribute to Model.create, then it builds each Node under every Scene element with
 * LoadNodeFromType and appends it to the caller's list, and last it instantiates each Game
 * element's first attribute by reflection and installs it on the Engine. The Get helpers look up a
 * named child element and fall back to a default when it is absent, but they read that child's
 * attributes by position, not by name, so attribute order in the XML matters.
 */
package com.solrevel.IO.Obj.Loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.Node;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Game.Data.IGameManager;
import com.solrevel.Game.IGame;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Render.Geom.Model;
import com.solrevel.Render._3D.Node.Billboard;
import com.solrevel.Render._3D.Node.Camera;
import com.solrevel.Render._3D.Node.Cube;
import com.solrevel.Render._3D.Node.GeomNode;
import com.solrevel.Render._3D.Node.Grid;
import com.solrevel.Render._3D.Node.Heightmap;
import com.solrevel.Render._3D.Node.Light;
import com.solrevel.Render._3D.Node.ParticleSystem;
import com.solrevel.Render._3D.Node.Skybox;
import com.solrevel.Render._3D.Node.Sphere;
import com.solrevel.Util.Color;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SceneParser 
{

	/**
	 * Set once by the constructor and handed to model, material and heightmap loading.
	 */
	Context _context;

	public SceneParser(Context context)
	{
		_context=context;
	}

	/**
	 * Creates the object through _loadBasicClass and casts it to IGame; the cast is unchecked at
	 * this point, so a class that loads but is not an IGame raises ClassCastException in the
	 * caller.
	 */
	public static IGame CreateClassGame(String name, Context context)
	{
			Object objClass = _loadBasicClass(name);
	        if(objClass != null){
	                return (IGame) objClass;
	        }
	        return null;
	}
	
	/**
	 * Builds an instance of a fully qualified class name through its public no-argument
	 * constructor; a blank name returns null at once, and any failure to find, link or construct
	 * the class is printed and also gives null.
	 */
	static Object _loadBasicClass(String name) 
	{
		Object ret_val = null;
		if((name == null) || (name.trim().length() == 0)) {
			return ret_val;
		}
		try{
	        Class<?> new_class = Class.forName(name);
	        ret_val = new_class.newInstance();
		} catch (ClassNotFoundException cnfe){   
			ret_val = null;
			System.out.println("Can not create Class " + name +
					": ClassNotFound");
			cnfe.printStackTrace();
		} catch (Exception e){     
			ret_val = null;
			System.out.println("Can not create Class " + name);
			e.printStackTrace();
		} catch (LinkageError le){   
			ret_val = null;
			System.out.println("Can not create Class " + name +
					": LinkageError");
			le.printStackTrace();
		}
		return(ret_val);
	}

	// Reader that does not resolve external entities
	static SAXReader createReader()
	{
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return reader;
	}
	
	/**
	 * The path is opened through the engine's AssetManager, so it is relative to the app's assets;
	 * I/O and XML errors are printed and give false, while a parsed document gives whatever
	 * _ParseDocument returns.
	 */
	public boolean LoadScene(String strfilename, GL10 gl,  ArrayList<Node> world)
    {
		try {
	        AssetManager aMgr =  Engine.instance().getAssets();
	        InputStream fis = aMgr.open(strfilename);
			SAXReader reader = createReader();
			Document doc;
			try {
				// The InputStreamReader decodes bytes with the platform default charset before the
				// parser sees them; the finally block closes the asset stream even when parsing
				// throws.
				doc = reader.read(new InputStreamReader(fis));  
			} finally {
				fis.close();
			}
			
			if (doc !=null)
			{
	        	return _ParseDocument(doc, gl, world);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
      return false;
    }

    /**
     * Follows the same steps as LoadScene, reading the file from the app's assets as well.
     */
    public boolean LoadSceneFromSD(String strfilename, GL10 gl, ArrayList<Node> world)
    {
		try {
	        AssetManager amgr =  Engine.instance().getAssets();
	        InputStream is = amgr.open(strfilename);

			//Parse Document
			SAXReader reader = createReader();
			Document doc;
			try {
				doc = reader.read(new InputStreamReader(is));  
			} finally {
				is.close();
			}
			
			if (doc !=null)
			  return _ParseDocument(doc, gl, world);
	    } catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	    return false;
    }

    @SuppressWarnings("unchecked")
	boolean _ParseDocument(Document doc, GL10 gl, ArrayList<Node> world)
    {
        // Parse Root
    	Element root = doc.getRootElement();
        // Preload pass: each failure is printed and skipped, so one bad model does not stop the
        // rest of the scene.
        Iterator it = root.elementIterator("Preload");

        while(it.hasNext()){
            Element ePreload = (Element) it.next();
            // attribute(0) is the element's first attribute, whatever it is called.
            String strFilename =ePreload.attribute(0).getValue();
            try {
            	System.out.println("Model preloading " + strFilename);
				Model.create(strFilename, gl, _context);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        Iterator Sceneit = root.elementIterator("Scene");

        while(Sceneit.hasNext()){
              Element eScene = (Element) Sceneit.next();
              // Reuses the iterator variable for the Node children of the current Scene.
              it = eScene.elementIterator("Node");

              while(it.hasNext()){
            	  Element	eNode = (Element) it.next();
                  // The first attribute picks the node type and an optional second one becomes its
                  // name, so <Node type="Cube" name="box"> adds a Cube named "box".
                  String strType =eNode.attribute(0).getValue();
                  // Types that produce no node give null and are left out of the world list.
                  Node	node = LoadNodeFromType(eNode, strType, gl);
                  if (node!= null)
                  {
                  if (eNode.attribute(1)!=null)
                  {
                  	node.Name = eNode.attribute(1).getValue();
                  }
                  world.add(node);
                  }
               }
         }
        // Game pass: every class that can be created is passed to setGame in document order.
        it = root.elementIterator("Game");
        while(it.hasNext()){
        	Element eGame = (Element) it.next();
        	String strType = eGame.attribute(0).getValue();
        	IGame game = CreateClassGame(strType, _context);
        	if (game != null)
        	{
        		Engine.instance().setGame(game);
        	}
           }
 
        // True is returned even when preloads, nodes or game creation failed along the way.
        return true;
    }
    
    /**
     * Returns null for an unknown type, for a Billboard whose resource is not found, for a
     * GeomNode with no Resource and for a Heightmap whose height image cannot be opened.
     */
    Node LoadNodeFromType(Element eNode, String strType, GL10 gl)
    {    
    Node	node = null;
   
    // Types match by exact, case-sensitive comparison; an unlisted type leaves node null.
    if (strType.compareTo("Cube") == 0)
    {
    	node = new Cube();
        // With no Translate child this version of GetVector returns a newly constructed Vect.
        Vect T = GetVector (eNode , "Translate");
        ((TransformNode)node).setPosition(T);
      }
   else if (strType.compareTo("Sphere") == 0)
   {
    	node = new Sphere();
        Vect T = GetVector (eNode , "Translate");
        ((TransformNode)node).setPosition(T);
   }    
   else if (strType.compareTo("Skybox") == 0)
   {
    	node = new Skybox(50, 50, 50);
   }    
   else if (strType.compareTo("Billboard") == 0)
   {
   	   // -1 means the Resource child or its drawable field was not found, and the Billboard is
   	   // skipped.
   	   int resourceId = GetResourceID (eNode , "Resource");
   	   
       if (resourceId!= -1)
       {
       Vect T = GetVector (eNode , "Translate");
       // Without a Rotate child the billboard gets a quarter turn of -π/2 about y.
       Vect R= GetVector (eNode , "Rotate",  new Vect(0, -(float)Math.PI/2.0f, 0));
       Vect S= GetVector (eNode , "Scale", new Vect (1, 1, 1));
       float alpha = GetValue (eNode , "Alpha", 1);
       // For alpha of 1 or more this is 65535. Below 1 it is 65535 scaled: 0.5 gives 32767.
       int alphaByte = 255<<8|255;
       if (alpha < 1)
       {
       // The cast truncates, so 0.25 gives 16383 and an alpha of 0 gives 0.
       alphaByte = (int)(65535.0f * alpha );
       }
       Billboard modelNode;
   	   // The three Scale components become the first three constructor arguments.
   	   modelNode = new Billboard(S.x, S.y, S.z, resourceId, alphaByte);
       modelNode.setPosition(T);
       modelNode.setRotation(R.x, R.y, R.z);
       node = modelNode;
       }
    } 
   else if (strType.compareTo("ParticleSystem") == 0)
   {
    	node = new ParticleSystem(25);
   }    
   else if (strType.compareTo("Camera") == 0)
   {
        // LookAt has no default; Up defaults to +y, FOV to 60, and the near and far planes are
        // fixed at 0.1 and 2000.
        Vect T = GetVector (eNode , "Translate");
        Vect L = GetVector (eNode, "LookAt");
        Vect U = GetVector (eNode, "Up", new Vect(0, 1 , 0));
        float fov = GetValue (eNode, "FOV", 60);
    	Camera   cam = new Camera(T, L, U, fov, 0.1f, 2000.f);   
    	node = cam;
    	// Color is optional and needs four attributes in r, g, b, a order; when it is absent the
    	// camera keeps its own colour.
    	Color col = GetColorRGBA(eNode, "Color");
    	if (col !=null)
    	{
    		cam.setColor(col);
    	}
   }
   else if (strType.compareTo("Light") == 0)
    {
        // White light
    	node = new Light(new Vect (0, 1, 0), new Color (1, 1, 1, 1), -1 , true);
        Vect T = GetVector (eNode , "Translate");
        ((TransformNode)node).setPosition(T);
   } 
   else if (strType.compareTo("Grid") == 0)
   {
    	node = new Grid();
   }  
   else if (strType.compareTo("GeomNode") == 0)
   {
   	  	Model model;
        // An absent Resource child gives an empty name, leaving node null.
        String strFilename = GetFileName(eNode , "Resource");
		if (strFilename.length()!= 0)
		{
			// Because node is assigned before the texture step, a failure in Model.create or in
			// reading Translate or Scale yields null, but a texture failure still returns the
			// node.
			try {
				model = Model.create(strFilename, gl, _context);           
		        Vect T = GetVector (eNode , "Translate");
				GeomNode   modelNode = new GeomNode(T, model);

		        Vect S= GetVector (eNode , "Scale", new Vect (1, 1, 1));
				modelNode.setScale(S);

				node = modelNode;

		        String strTexture =GetFileName(eNode , "Texture");
		        if (strTexture.length()!= 0)
		        {
		        	// When the model already has a material, the texture file is set on that
		        	// returned object; only a model without one gets a material attached to this
		        	// node.
		        	tMaterialInfo mat  = model.getMaterial();
			        if (mat== null)
			        {
			        	// A model with none gets a new material for the node, which draws with it.
			        	mat = new tMaterialInfo(_context);
			        	mat.strName = "<mat>";
			        	modelNode.setMaterial(mat);
			        }
			        mat.SetTextureFile(strTexture);
			        // Loads right away with gl, so the texture is uploaded while the scene is
			        // being read.
			        mat.loadBitmap(gl);
		        }

			} catch (Exception e) {
					e.printStackTrace();
			}			
		}
   } 
   else if (strType.compareTo("Heightmap") == 0)
   {
	   Heightmap h = new Heightmap();
	   node = h;
	   // Defaults are 0.0625 for height scale and 8 for resolution; an absent Texture child passes
	   // an empty file name.
	   float hs =GetValue(eNode , "HeightScale",  0.0625f);
	   float res =GetValue(eNode , "Resolution",  8);
       String strTexture =GetFileName(eNode , "Texture");
       if (!h.loadHeightmap(_context, gl, strTexture, hs, res, false))
           node = null;

       Vect T = GetVector (eNode , "Translate");
       // Position is applied even after a failed load, though then the method returns null.
       h.setPosition(T);
   }      
  
   return node;
    }

   /**
    * Returns the named child's first attribute, or an empty string, never null, when the child is
    * absent.
    */
   String GetFileName(Element eNode, String node)
   {
     Element eFile = eNode.element(node);
     if (eFile != null){
  		 return eFile.attribute(0).getValue();
     }
	return "";
    }
   
   Matrix GetTransform (Element eNode, String node)
   {
     eNode.element(node);
	return new Matrix();
    }
   float GetValue (Element eNode, String node, float def)
   {
     Element eValue = eNode.element(node);
     if (eValue != null)
     {
  		 // Non-numeric text throws NumberFormatException; LoadScene does not catch it, so it
  		 // reaches its caller, except within the GeomNode branch, whose try catches it.
  		 return Float.parseFloat(eValue.attribute(0).getValue());
     }
	return def;
    }

   /**
    * Reads x, y, z from the first three attributes of the named child.
    */
   Vect GetVector (Element eNode, String node)
   {
     Element eVector = eNode.element(node);
     if (eVector != null){
   		  float x,y,z;
   		  x = Float.parseFloat(eVector.attribute(0).getValue());
   		  y= Float.parseFloat(eVector.attribute(1).getValue());
   		  z= Float.parseFloat(eVector.attribute(2).getValue());
   		  return  new Vect (x, y, z);
     }
	return new Vect ();
    }

   Vect GetVector (Element eNode, String node, Vect def)
   {
     Element eVector = eNode.element(node);
     if (eVector != null){
   		  float x,y,z;
   		  x = Float.parseFloat(eVector.attribute(0).getValue());
   		  y= Float.parseFloat(eVector.attribute(1).getValue());
   		  z= Float.parseFloat(eVector.attribute(2).getValue());
   		  return  new Vect (x, y, z);
     }
	// The default object is returned as given; the call sites pass a new one each time.
	return def;
    }

   Color GetColorRGBA (Element eNode, String node)
   {
     Element eVector = eNode.element(node);
     if (eVector != null){
   		  float r,g,b,a;
   		  r = Float.parseFloat(eVector.attribute(0).getValue());
   		  g= Float.parseFloat(eVector.attribute(1).getValue());
   		  b= Float.parseFloat(eVector.attribute(2).getValue());
   		  a= Float.parseFloat(eVector.attribute(3).getValue());
   		return  new Color (r,g,b,a);
     }
	// Null, not a default colour, lets the caller keep an existing colour.
	return null;
    }
   
   /**
    * Looks up the nested class named "drawable" inside the resource class named by GetAppR, then
    * reads the static int field named by the child's first attribute; for "sun" that is the value
    * of drawable.sun. A missing child, class or field leaves -1.
    */
   int GetResourceID(Element eNode, String node)
   {
	   int resID = -1;
	    try{
	        Element eResource = eNode.element(node);
	        if (eResource != null)
	        {
	        	Class<?> new_class = Class.forName( IGameManager.instance().GetAppR());
	        	Class[] subclass =new_class.getDeclaredClasses();
	          for (int i=0;i< subclass.length;i++)
	          {
	          	if (subclass[i].getSimpleName().equals("drawable"))
	          	{
	            String rscId = eResource.attribute(0).getValue();
	            java.lang.reflect.Field field = subclass[i].getField(rscId);
	            resID =  field.getInt(null);
	            break;
	          	}
	          }
	        }
      } catch (SecurityException e) {
  		e.printStackTrace();
  	} catch (NoSuchFieldException e) {
  		e.printStackTrace();
  	} catch (ClassNotFoundException e) {
  		e.printStackTrace();
  	} catch (IllegalArgumentException e) {
  		e.printStackTrace();
  	} catch (IllegalAccessException e) {
  		e.printStackTrace();
  	}
  	return resID;
}
}
