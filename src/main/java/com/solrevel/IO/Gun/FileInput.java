/*
 * Reads a binary resource, found through the class's resource lookup, as a forward-only stream of
 * big-endian ints, shorts, bytes, 16.16 numbers and zero-terminated strings; callers must pop
 * fields in their written order and then call close.
 */
package com.solrevel.IO.Gun;

import java.io.DataInputStream;

public class FileInput
{
	private DataInputStream m_dis = null;

	public FileInput(String filename) throws Exception
	{
		m_dis =  new DataInputStream(this.getClass().getResourceAsStream(filename));
	}

	public void close()
	{
		try { m_dis.close(); } catch(Exception ex){}
	}

	public int popInt() throws Exception
	{
		return m_dis.readInt();		
	}

	public short popShort() throws Exception
	{
		return m_dis.readShort();		
	}

	public float popFloat() throws Exception
	{
		// stored as 16.16 fixed point
		return ((float)m_dis.readInt()) / 65536.0f;		
	}

	public int popFixed() throws Exception
	{
		return m_dis.readInt();		
	}

	public String popString() throws Exception
	{
		// Consumes bytes up to and including the terminating zero, which is not kept.
		StringBuffer b = new StringBuffer();		
		while(true)
		{
			byte tmp = m_dis.readByte();
			if(tmp == 0)
				break;
			b.append((char)tmp);
		}
		return b.toString();		
	}

	public byte popByte() throws Exception
	{
		return m_dis.readByte();		
	}
}
