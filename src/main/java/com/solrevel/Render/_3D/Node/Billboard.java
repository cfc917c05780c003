/*
 * Wraps a textured Square as a scene node. A constructor registers and loads the texture through
 * the engine's texture manager, then gives the square a fixed rotation, the XY_2D billboard axis
 * and a scale. animate copies the node position into the square, and draw renders it with optional
 * alpha testing before restoring blend, alpha-test and depth state.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Render.Geom.Square;

import javax.microedition.khronos.opengles.GL10;

public class Billboard extends TransformNode
{
	Square square;
    int _resourceId = -1;
    boolean _visible=true;
    boolean _useAlpha=false;
    public Billboard(float _sx,float _sy,float _sz,int resourceId,int alpha){
    	// Any alpha other than 0xFFFF switches draw onto the alpha path.
    	if(alpha!=0xFFFF)_useAlpha=true;
    	square= new Square(0xFFFF, 0xFFFF, 0xFFFF, alpha);
    	if(resourceId!=-1)_resourceId = resourceId;
    	
    	// The texture is registered and loaded before the square gets its id; -1 has none.
    	if(_resourceId!=-1){
    	Engine.instance().GetTextureManager().add(_resourceId);
		Engine.instance().GetTextureManager().loadTextures();
    	}
		square.setTextureId(_resourceId);
		square.setTextures(Engine.instance().GetTextureManager());
		square.setRotation(0, (float) (-Math.PI/2), 0);
		square.setBillboardAxis(Square.XY_2D);
		square.setScale(_sx, _sy, _sz);
    	
    }
    
    /**
     * Same setup at full alpha, so _useAlpha stays false until UseAlpha is called.
     */
    public Billboard(float _sx,float _sy,float _sz,int resourceId){
    	square= new Square(0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF);
    	_resourceId = resourceId;
    	
    	if(_resourceId!=-1){
    	Engine.instance().GetTextureManager().add(_resourceId);
		Engine.instance().GetTextureManager().loadTextures();
    	}
		square.setTextureId(_resourceId);
		square.setTextures(Engine.instance().GetTextureManager());
		square.setRotation(0, (float) (-Math.PI/2), 0);
		square.setBillboardAxis(Square.XY_2D);
		square.setScale(_sx, _sy, _sz);
    }
    
    public void setRotation(float rx,float ry,float rz){
    	square.setRotation(rx, ry, rz);
    }

    public void UseAlpha(boolean state){
    	_useAlpha=state;
    }
    public void Show(boolean state){
    	_visible=state;
    }
    
    public void animate(float ptime, float deltatime){
    	// The position is copied only here, so a node moved after animate is drawn at its old
    	// place until the next animate.
    	square.setPosition(m_position.x, m_position.y, m_position.z);
	    square.Update();
    }    
    
    public void draw(GL10 gl)
	{
	    if(_visible){
	        gl.glPushMatrix();
	        
	        // Fragments with alpha of 0.5 or less are discarded, and depth writes and tests are
	        // turned off, so the square neither hides other geometry nor is hidden by it.
	        if(_useAlpha){
				gl.glDisable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glAlphaFunc(GL10.GL_GREATER, 0.5f);
				gl.glEnable(GL10.GL_ALPHA_TEST);
			    gl.glDepthMask(false);
			    gl.glDisable(GL10.GL_DEPTH_TEST);
	        }
	        square.draw(gl, 1.0f,1.0f,1f);
			
			// These resets run after every visible draw, not just the alpha one, leaving blend and
			// alpha test off and depth on for the next node.
			gl.glDisable(GL10.GL_BLEND);
	        gl.glDisable(GL10.GL_ALPHA_TEST);
	    	gl.glDepthMask(true);
	    	gl.glEnable(GL10.GL_DEPTH_TEST);
	        gl.glPopMatrix();
	    }
    }

	public void Destroy(GL10 gl){
		
	}

}
