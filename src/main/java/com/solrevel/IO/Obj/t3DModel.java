/*
 * Holds a model as lists of materials and objects, read from and written to a binary stream as a
 * material count, the materials, an object count, then the objects. generate must run before draw:
 * it builds a draw order grouping objects by material, collects used materials, loads their
 * bitmaps and creates object buffers. draw then applies materials and draws objects in that order.
 */
package com.solrevel.IO.Obj;

import android.content.Context;

import com.solrevel.Math.Matrix;
import com.solrevel.Render.Geom.ImpObj;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class t3DModel extends ImpObj {
	public int numOfObjects; 
	public int numOfMaterials; 
	public Vector<tMaterialInfo> Materials;
	public Vector<t3DObject> Objects;
	Context _context;
	t3DObject[] objs;
	tMaterialInfo[] mats;
	public t3DModel(Context context,String name,byte type){
		super(name,type);
		_context=context;
		Materials=new Vector<tMaterialInfo>();
		Objects=new Vector<t3DObject>();
	}
	public tMaterialInfo getMaterial(int i){
		return (i<Materials.size())? (Materials.get(i)):null;
	}
	public tMaterialInfo getMaterial(){
		return getMaterial(0);
	}
	/**
	 * Returns false as soon as an item fails to load, keeping in the lists whatever was read
	 * before it.
	 */
	public boolean Load(DataInputStream in) {
		try {
			numOfMaterials=in.readInt();
			for(int i=0;i<numOfMaterials;i++){
				tMaterialInfo mat=new tMaterialInfo(_context);
				if(!mat.Load(in)) return false;
				Materials.add(mat);
			}
			numOfObjects=in.readInt();
			for(int i=0;i<numOfObjects;i++){
				t3DObject obj=new t3DObject(_context);
				if(!obj.Load(in)) return false;
				Objects.add(obj);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean Save(DataOutputStream out) {
		try {
			out.writeInt(numOfMaterials);
			for(tMaterialInfo mat : Materials) 
				mat.Save(out);
			out.writeInt(numOfObjects);
			for(t3DObject object : Objects) 
				object.Save(out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	public void generate(GL10 gl) {
		int count=0;
		if(mats==null || mats.length!=Materials.size()) mats = new tMaterialInfo[Materials.size()]; 
		// A fresh array: the placement below fills only empty slots.
		objs = new t3DObject[Objects.size()];  
		// keep objects sharing a material next to each other in draw order
		for(t3DObject object : Objects) {
			// Inserts at the first object with the same material and shifts the rest right;
			// materialIDs 1, 2, 1 give the order 1, 1, 2.
			for(int j=0;j<count;j++) if(objs[j].materialID==object.materialID) {
				for(int k=count;k>j;k--) objs[k]=objs[k-1];
				objs[j]=object;
				break;
			}
			// The slot is empty only if no insertion shifted an object into it.
			if(objs[count]==null) objs[count]=object;
			count++;
			// A negative materialID means no material, so mats holds only materials some object
			// uses.
			if(object.materialID>=0){
				tMaterialInfo mat=Materials.get(object.materialID); 
				mats[object.materialID]=mat;
				mat.loadBitmap(gl);
			}
			object.createBuffer();
		}
	}
	public void InvalidCache() {
		// Refills the draw order in plain list order, dropping the material grouping made by
		// generate.
		if(objs==null || objs.length !=Objects.size()) objs = new t3DObject[Objects.size()];
		int count=0;
		for(t3DObject object : Objects) objs[count++]=object;
	}
	public void draw(Matrix t,GL10 gl,tMaterialInfo mat) {
		// A given material is applied once and replaces every object's own.
		if(mat!=null) mat.Apply(gl);
		for(int i=0;i<objs.length;i++){
			if(mat==null && objs[i].materialID>=0) {
				mats[objs[i].materialID].Apply(gl);
			}
			objs[i].draw(t,gl);
		}
	}
	public t3DObject getObject(String objectName) {
		for(t3DObject object : Objects) 
			if(object.strName.equals(objectName))
				return object;
		return null;
	}

}
