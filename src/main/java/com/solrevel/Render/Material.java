/*
 * Reads one material record from a FileInput stream in fixed order, keeps at most one texture
 * shared through Texture's global list, and loads that texture into GL. use pushes the colors into
 * the fixed-function material state, scaling diffuse by texture strength. It turns blending on
 * when the material's opacity or its texture has alpha.
 */
package com.solrevel.Render;

import com.solrevel.IO.Gun.FileInput;

import javax.microedition.khronos.opengles.GL10;

public class Material {
	/**
	 * Scratch buffer for the strength-scaled diffuse color, overwritten on every textured use
	 * call.
	 */
	private final float m_tmpDiffuse[] = new float[4];
	private final float m_diffuse[] = new float[4];
	private final float m_specular[] = new float[4];
	private final float m_ambient[] = new float[4];
	private final float m_emission[] = new float[4];
	private Texture m_textures[] = new Texture[1];
	private final String m_matname;
	private final float m_shininess;
	private boolean m_containsAlpha = false;
	
	public Material(FileInput fin, GL10 gl) throws Exception {
		m_textures[0] = null;
		
		m_matname = fin.popString();
		
		m_emission[3] = 1.0f;
		m_ambient[3] = 1.0f;
		m_specular[3] = 1.0f;
		
		m_diffuse[0] = fin.popFloat();
		m_diffuse[1] = fin.popFloat();
		m_diffuse[2] = fin.popFloat();
		
		m_specular[0] = fin.popFloat();
		m_specular[1] = fin.popFloat();
		m_specular[2] = fin.popFloat();

		m_ambient[0] = fin.popFloat();
		m_ambient[1] = fin.popFloat();
		m_ambient[2] = fin.popFloat();
		
		m_emission[0] = fin.popFloat();
		m_emission[1] = fin.popFloat();
		m_emission[2] = fin.popFloat();

		m_shininess = fin.popFloat();
		
		m_diffuse[3] = fin.popFloat();
		// The file stores transparency, so alpha is its complement: a value of 0.25 gives alpha
		// 0.75 and marks the material as blended.
		m_diffuse[3] = 1.0f - m_diffuse[3];
		if (m_diffuse[3] != 1.0f) {
			m_containsAlpha = true;
		}
		
		int		bitmapmask  = fin.popInt();
		int		mask		= 1;
		boolean	onlyonetexture = true;

		// Each set bit is one texture record to read, and mask takes that bit's value (1, 2, 4,
		// ...). Records after the first are still read, which advances the stream, but they are
		// not kept.
		while(bitmapmask != 0) {
			if ((bitmapmask & 1) != 0) {
				Texture tmptexture = new Texture(fin,mask);
				boolean newtexture = true;

				// An equal texture already in the global list is shared, and gets one more
				// reference when it is kept, instead of being added again.
				for (int t=0;t<Texture.s_globalTextures.size();t++) {
					Texture tmp =Texture.s_globalTextures.elementAt(t);
					if (tmp.isSame(tmptexture)) {
						tmptexture = tmp;

						newtexture = false;
						break;
					}
				}
				
				if (onlyonetexture) {
					if (newtexture) {
						Texture.s_globalTextures.add(tmptexture);
					} else {
						tmptexture.addRef();
					}

					m_textures[0] = tmptexture;
					onlyonetexture = false;
				} 
			}
			bitmapmask	>>= 1;
			mask		+= mask;
		}

		// Loading here means haveAlpha already includes texture alpha once the constructor
		// returns; a load failure propagates out of the constructor.
		compile(gl,true);
		
	}
	
	public void destruct(GL10 gl) {
		for (int t=0;t<m_textures.length;t++) {
			if (m_textures[t] != null) {
				m_textures[t].destruct(gl);
			}
		}
		
		m_textures = null;
	}

	public void compile(GL10 gl,boolean includetextures) throws Exception {
		for (int t=0;t<m_textures.length;t++) {
			if (m_textures[t] != null) {
		        System.out.println("Loading map: "+m_textures[t].GetMapName());
				try {
					m_textures[t].compile(gl);
				} catch (Exception e) {
					System.out.println("Failed loading map: "+m_textures[t].GetMapName());
					throw e;
				}

				if (m_textures[t].haveAlpha()) {
					m_containsAlpha = true;
				}
			}
		}
	}

	public boolean isTextured() {
		return m_textures[0] != null;
	}

	public boolean haveAlpha() {
		return m_containsAlpha;
	}

	public String getName() {
		return m_matname;
	}
	
	public void use(GL10 gl) {
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR,	m_specular, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT,	m_ambient, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,	m_emission, 0);
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,	m_shininess);

		if (m_textures[0] != null) {
			float strength = m_textures[0].GetStrength();	
			m_tmpDiffuse[0] = m_diffuse[0] * strength;	
			m_tmpDiffuse[1] = m_diffuse[1] * strength;
			m_tmpDiffuse[2] = m_diffuse[2] * strength;
			// Strength blends the texture color in: diffuse 0.8 with strength 0.5 gives 0.4, and
			// alpha 0.75 gives 1 - 0.25*0.5 = 0.875.
			m_tmpDiffuse[3] = 1.0f - (1.0f-m_diffuse[3]) * strength;
			
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, m_tmpDiffuse, 0);
			m_textures[0].use(gl,0);
		} else {
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, m_diffuse, 0);
		}
		
		// Blending follows the flag collected from the opacity and the texture, so opaque
		// materials switch off blend left on by earlier ones.
		if (m_containsAlpha) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			gl.glDisable(GL10.GL_BLEND);
		}
	}
}
