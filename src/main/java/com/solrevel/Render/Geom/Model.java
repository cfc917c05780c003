/*
 * Loads 3D models from .gun, .3ds or .f3d files and shares them through a static cache keyed by
 * s_modelPath plus the file name, counting references per model. create returns the cached model
 * with one more reference, or builds and caches a new one. destroy drops a reference; on the last
 * one it destructs the materials and removes the cache entry, and FlushAll does this for every
 * cached model. A .gun file yields materials, meshes or joints, animations and an
 * animation-to-object hierarchy, while .3ds and .f3d files yield a single t3DModel.
 */
package com.solrevel.Render.Geom;

import android.content.Context;
import android.content.res.AssetManager;

import com.solrevel.Anim.Anim;
import com.solrevel.Anim.DecomposedAnim;
import com.solrevel.Anim.Joint;
import com.solrevel.Core.Engine;
import com.solrevel.Core.Overlay.DebugManager;
import com.solrevel.IO.Gun.FileInput;
import com.solrevel.IO.IOManager;
import com.solrevel.IO.Obj.ModelImport;
import com.solrevel.IO.Obj.t3DModel;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Render.Material;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class Model 
{
	/**
	 * Entries stay until destroy drops their last reference or FlushAll clears the map.
	 */
	private static HashMap<String, Model> s_models = new HashMap<String, Model>();
	public static String	s_modelPath = "";
	
	/**
	 * A cache hit adds a reference and a new model starts at one, so each create needs a matching
	 * destroy. The constructor throws before the put, so a failed load leaves no cache entry.
	 */
	public static Model create(String file, GL10 gl, Context context) throws Exception
	{
		String tfile = s_modelPath + file;		
		Model t = s_models.get(tfile);
		if (t != null)
		{
			t.addRef();
			return t;
		}
		else
		{
			Model ret = new Model(tfile, gl, context);
			s_models.put(tfile, ret);
			return ret;
		}
	}
	
	/**
	 * Looks up the same key as create but leaves the reference count unchanged, returning null
	 * when the model is not loaded.
	 */
	public static Model find(String file)
	{
		String tfile = s_modelPath + file;
		return s_models.get(tfile);
	}
	
	public static boolean destroy(Model model, GL10 gl)
	{
		if (model == null)
			return false;		
		
		// The materials and the cache entry are released only when the last reference is
		// released. The method returns true only in that case.
		if (model.subRef())
		{
			if (model.m_materials != null)
			{
				for (int t = 0; t < model.m_materials.length; t++)
					model.m_materials[t].destruct(gl);
			}
			// m_file holds the same prefixed key that create used for the put, so the right entry
			// is removed.
			s_models.remove(model.m_file);
			return true;
		}
		else return false;		
	}

	public static void FlushAll(GL10 gl) 
	{
	     try {
	          // iterate over a copy, destroy() removes entries from s_models
	          Iterator<Model> iterator = new ArrayList<Model>(s_models.values()).iterator();
	          while (iterator.hasNext()) 
	          {
	        	  Model m = iterator.next();
	        	  // every reference is dropped, so each model's materials are released
	        	  while (!Model.destroy(m, gl));
	          }
	     } catch (Exception e) {
	          if (e.getMessage() != null) System.out.println(e.getMessage());
	     }
	     
	     // The map is cleared even if an exception stopped the loop.
	     s_models.clear();
	}	
	
	//////////////////////////////////////////////////////	
	private int m_references = 1;	
	private String					m_file;
	/**
	 * For .gun, one slot per object, left null when the type byte is neither 0 nor 1; for .3ds and
	 * .f3d, a single t3DModel.
	 */
	public ImpObj[]					m_ImpObjs;
	public Anim[]					m_anims;
	/**
	 * Flattened pairs of (animation index + 1, object index), only for animations whose object
	 * reference is not -1. Example: three animations where only animation 1 refers to object 4
	 * give {2, 4}.
	 */
	public int[]					m_hierarchy;
	/**
	 * Set only by the .gun branch; otherwise null, which destroy checks.
	 */
	private Material[] m_materials;
	
	private Model()
	{		
	};
	
	private Model(String file, GL10 gl, Context context) throws Exception
	{
		m_file = file;
		// The extension is everything after the first '.', so "ship.gun" gives "gun", but a name
		// with more dots, including any in s_modelPath, gives a longer string that matches no
		// branch.
		String extension = m_file.substring(m_file.indexOf('.') + 1);	
		
		if (extension.compareTo("gun") == 0)
		{
			// This branch reads the prefixed path, while the .3ds and .f3d branches open the
			// unprefixed name through the asset manager.
			FileInput fin = new FileInput(m_file);
			int magic1 = fin.popInt();
			int magic2 = fin.popInt();
			if ( (magic1 != 0xb1d4abad) || (magic2 != 0x02b17fac) )
				throw new IOException(file + " is not a .gun file!");
	
			// Materials must be read before objects, because each Mesh receives the material
			// array.
			int materialnum = fin.popInt();
			m_materials = new Material[materialnum];
			int i;
			for(i=0; i<materialnum; i++)
				m_materials[i] = new Material(fin, gl);
			
			int objectnum = fin.popInt();
			m_ImpObjs = new ImpObj[objectnum];
			for(i=0; i<objectnum; i++)
			{
				String tmpstring = fin.popString();
				byte objtype;
				objtype = fin.popByte();
				
				// 0 = mesh, 1 = joint
				if (objtype == 0)
				{
					m_ImpObjs[i] = new Mesh(fin, tmpstring, objtype, m_materials, gl);
				}
				else if (objtype == 1) 
				{
					m_ImpObjs[i] = new Joint(fin, tmpstring, objtype);
				}
			}

			int animnum = fin.popInt();
			m_anims = new Anim[animnum];
			int parentnode, objectref;
			// Two ints per animation is the largest possible size; the unused tail is trimmed
			// below.
			int[] tmpHierarchy = new int[animnum*2];
			// fps and frame count are read once and shared by all animations.
			int fps = fin.popInt();
			int frames = fin.popInt();
			int hNum = 0;
			
			for (i=0; i<animnum; i++)
			{
				String tmpstring = fin.popString();
				parentnode = fin.popInt();
				objectref = fin.popInt();
				
				if (objectref != -1)
				{
					tmpHierarchy[hNum++] = i+1;
					tmpHierarchy[hNum++] = objectref;
				}

				// The parent index is shifted by one, matching the i+1 stored in the hierarchy.
				m_anims[i] = new DecomposedAnim(fin,tmpstring,frames,fps,parentnode + 1);
			}
			
			m_hierarchy = new int[hNum];
			System.arraycopy(tmpHierarchy, 0, m_hierarchy, 0, hNum);
			
			// Any byte left after the last animation makes the load fail; an exception from
			// popByte means the data ended where expected.
			boolean wanterror = true;
			try
			{
				fin.popByte();		// if there is no exception the file have more data and we throw an exception
				wanterror = false;
			}
			catch (Exception e)
			{
			}

			if (wanterror == false)
			{
				throw new IOException(file + " have unexpected data!");
			}
		}

		else if (extension.compareTo("3ds") == 0)
		{
			long begin_time = System.currentTimeMillis();
			
			t3DModel	model   = new t3DModel(context, "t3DModel", (byte) 2);
			ModelImport imp3ds	= new ModelImport(context);
			
			AssetManager amgr = Engine.instance().getAssets();
			InputStream is = amgr.open(file);
			boolean imported = false;
			
            if (is != null) 
            {
            	try
            	{
            		imported = imp3ds.import3DS(model, is);
            	}
            	finally
            	{
            		is.close();
            	}
            }
            
            if (!imported)
            {
            	throw new IOException(file + " have unexpected data!");
            }
            
			// delta1 covers only parsing, while delta2 also includes generate.
			long delta1 = System.currentTimeMillis() - begin_time;
			
			model.generate(gl);
			
			m_ImpObjs = new ImpObj[1];
			m_ImpObjs[0] = model;
			
			long delta2 = System.currentTimeMillis() - begin_time;
			DebugManager.instance().DisplayInfo("File " + file + " loaded in " + delta2 + " ms (" + delta1 + ")");
		}
		else if (extension.compareTo("f3d") == 0)
		{
			long begin_time = System.currentTimeMillis();
			
			t3DModel	model   = new t3DModel(context, "t3DModel", (byte) 2);
			
			AssetManager amgr = Engine.instance().getAssets();
			boolean imported = false;
			InputStream is = null;
			
			// Any failure while reading the .f3d is swallowed, leaving imported false so the .3ds
			// fallback runs.
			try
			{
				is = amgr.open(file);
	            if (is != null) 
	            {
	            	DataInputStream in = new DataInputStream(is);
	            	imported = model.Load(in);
	            	in.close();
	            	is.close();
	            }
			}
			catch(Exception e)
			{
				if (is != null)
					is.close();
			}
			
			if (imported == false)
			{	
				// fall back to the .3ds source and cache it as .f3d
				String file3ds = m_file.substring(0, m_file.indexOf('.')) + ".3ds";
				ModelImport imp3ds	= new ModelImport(context);				
				
	            is = amgr.open(file3ds);
	            if (is != null) 
	            {
	            	try
	            	{
	            		imported = imp3ds.import3DS(model, is);
	            	}
	            	finally
	            	{
	            		is.close();
	            	}
	            }
	            
	            if (!imported)
	            {
            	throw new IOException(file + " have unexpected data!");
	            }
	            
	            try
	            {
		            // A failed write is only printed; the model still loads from the .3ds data.
		            File f = new File(IOManager.instance().GetExternalAppPath() + file);
		            FileOutputStream fOut = new FileOutputStream(f);
		        	DataOutputStream osw = new DataOutputStream(fOut);
		        	model.Save(osw);
		        	if (osw != null)
		        		osw.close();
		        	if (fOut != null)
		        		fOut.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
            
			long delta1 = System.currentTimeMillis() - begin_time;
			
			// Runs after either the .f3d or the .3ds path has filled the model.
			model.generate(gl);
			
			m_ImpObjs = new ImpObj[1];
			m_ImpObjs[0] = model;
			
			long delta2 = System.currentTimeMillis() - begin_time;
			DebugManager.instance().DisplayInfo("File " + file + " loaded in " + delta2 + " ms (" + delta1 + ")");
		}
		else
			throw new IOException(file + " unsupported file format!");
	}
	
	/**
	 * Only the first object is checked, so a .gun model returns null unless that object is a
	 * t3DModel.
	 */
	public tMaterialInfo getMaterial()
	{
		if ( m_ImpObjs != null && m_ImpObjs[0] instanceof t3DModel )
		{
			t3DModel m = (t3DModel)m_ImpObjs[0];
			return m.getMaterial();
		}
		return null;
	}
	
	public void addRef() 
	{
		m_references += 1;
	}
	
	/**
	 * Returns true once the count reaches zero or below, so further calls keep returning true;
	 * FlushAll relies on this to end its loop.
	 */
	public boolean subRef() 
	{
		m_references -= 1;
		if (m_references <= 0)
		{
			return true;
		}
		return false;
	}
}
