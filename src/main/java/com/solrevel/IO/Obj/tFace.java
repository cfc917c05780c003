/*
 * One triangle record, three vertex indices and two texture-coordinate indices, which Load and
 * Save stream as five shorts in the same order.
 */
package com.solrevel.IO.Obj;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class tFace
{
    public short[]      verIndex =new short[3];	        // indices for the verts that make up this triangle
    public short[]      coordIndex =new short[2] ;	// indices for the tex coords to texture this face
    
    /**
     * Reads the five shorts in the order Save writes them; a read error is printed.
     */
    public boolean Load(DataInputStream dis)
    {
        try {
			verIndex[0] = dis.readShort();
			verIndex[1] = dis.readShort();
			verIndex[2] = dis.readShort();
	        coordIndex[0] = dis.readShort();
	        coordIndex[1] = dis.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return false;    
    }
    
    /**
     * Returns false if any write throws IOException.
     */
    public boolean Save(DataOutputStream dos)
    {
        boolean result = true;
		try {
			dos.writeShort(verIndex[0]);
			dos.writeShort(verIndex[1]);
			dos.writeShort(verIndex[2]);
        dos.writeShort(coordIndex[0]);
        dos.writeShort(coordIndex[1]);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;    
    }
 
}
