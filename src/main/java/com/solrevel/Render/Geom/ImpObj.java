/*
 * Holds a name and a type byte fixed at construction, read back through getters.
 */
package com.solrevel.Render.Geom;

public class ImpObj {
	protected String m_name;
	protected byte m_type;

	protected ImpObj(String name, byte type) {
		m_name = name;
		m_type = type;
	}
	
	public byte GetType() {
		return m_type;
	}
	
	public String GetName() {
		return m_name;
	}
}
