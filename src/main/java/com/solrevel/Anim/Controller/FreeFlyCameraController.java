/*
 * Camera controller that attaches itself to its camera when built; each Update reads key and
 * trackball state from the engine's input manager and moves or turns that camera, and does nothing
 * while no camera is current.
 */
package com.solrevel.Anim.Controller;

import android.view.KeyEvent;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.IDataController;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.Render._3D.Node.Camera;

public class FreeFlyCameraController implements IDataController{
	private final float TOUCH_SCALE = 0.1f;
	Camera _node;
	public FreeFlyCameraController(Camera node){
		_node = node;
		node.AttachController(this);
	}
	
	public void Update(float fDT) {
		if (Camera.getCurrentCamera() == null) {
			return;
		}

		// Holding left Alt clears the fly flag that every move call receives.
		boolean fly = !Engine.instance().getInputManager().keys[KeyEvent.KEYCODE_ALT_LEFT];

		float movespeed = 0.04f;

		// The else-if chain applies at most one move per update, checking forward, back, left,
		// then right, and the 0.04 step does not scale with fDT.
		if (Engine.instance().getInputManager().keys[KeyEvent.KEYCODE_T] || Engine.instance().getInputManager().buttons[InputManager.TRACKBALL]) {
			_node.Move_Camera(0.0f, 0.0f, -movespeed, fly);
		}
		else if (Engine.instance().getInputManager().keys[KeyEvent.KEYCODE_G]) {
			_node.Move_Camera(0.0f, 0.0f, movespeed, fly);	
		}
		else if (Engine.instance().getInputManager().keys[KeyEvent.KEYCODE_F]) {
			_node.Move_Camera(-movespeed, 0.0f, 0.0f, fly);
		}
		else if (Engine.instance().getInputManager().keys[KeyEvent.KEYCODE_H]) {
			_node.Move_Camera(movespeed, 0.0f, 0.0f, fly);
		}

		// Trackball x motion turns about the second rotation axis with its sign flipped and y
		// motion about the first; both are scaled by fDT.
		if (Math.abs(Engine.instance().getInputManager().buttonsDeltaPos[InputManager.TRACKBALL].x) > 0.0) {
			_node.Rotate_View(0, (-1) * fDT * Engine.instance().getInputManager().buttonsDeltaPos[InputManager.TRACKBALL].x, 0);
		}
		if (Math.abs(Engine.instance().getInputManager().buttonsDeltaPos[InputManager.TRACKBALL].y) > 0.0) {		
			_node.Rotate_View(1 * fDT * Engine.instance().getInputManager().buttonsDeltaPos[InputManager.TRACKBALL].y, 0, 0);
		}		
	}

}
