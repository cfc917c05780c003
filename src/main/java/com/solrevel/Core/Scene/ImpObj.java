/*
 * Pairs a name with a byte type code, both set by the protected constructor and read back through
 * the getters.
 */
package com.solrevel.Core.Scene;

public class ImpObj {
	protected String    m_name = null;
    protected byte      m_type;

    protected ImpObj(String name, byte type) {
        m_name = name;
        m_type = type;
    }
    
    public byte GetType() { return m_type; }
    public String GetName() { return m_name; }

}
