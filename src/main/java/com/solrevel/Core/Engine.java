/*
 * Runs the game loop for a GL scene. The renderer calls RenderFrame3D each frame. That call
 * applies any queued scene load and world swap, measures frame time and FPS, and animates the
 * game, data controllers, nodes and input. It then draws the camera, the game, the graphic
 * controllers, the other nodes and the transparency list. Scene loading takes two steps: LoadFile
 * only queues a file name, and the next Update parses it into a list that becomes the pending
 * world. _setWorld then destroys the old world's nodes and copies the new list into the nodes
 * array. The renderer reaches the engine through the static instance().
 */
package com.solrevel.Core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;

import com.solrevel.Core.Overlay.GameOverlay;
import com.solrevel.Core.Scene.DataControllerManager;
import com.solrevel.Core.Scene.GraphicControllerManager;
import com.solrevel.Core.Scene.Node;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Game.Data.IGameManager;
import com.solrevel.Game.IGame;
import com.solrevel.IO.IOManager;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.IO.Obj.Loader.SceneParser;
import com.solrevel.IO.Obj.t3DObject;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Render.Geom.Mesh;
import com.solrevel.Render.Geom.Model;
import com.solrevel.Render.TextureManager;
import com.solrevel.Render._3D.Node.Camera;
import com.solrevel.Sound.SoundPoolManager;
import com.solrevel.UI.UIManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Engine
{
	private final GLSurfaceView mGLSurfaceView;
	private final GameOverlay _overlay;
	private final StarfieldRenderer _renderer;
	/**
	 * World waiting to be swapped in by _setWorld; setWorld and _LoadXMLFile write it, and Term3D
	 * sets it to null to clear the scene.
	 */
	private ArrayList<Node> m_Nextworld;
	/**
	 * World being animated and drawn; only _setWorld replaces it, after comparing it with
	 * m_Nextworld by reference.
	 */
	private ArrayList<Node> m_world;
	/**
	 * Time of the last frame in milliseconds; Update takes the gap to now as the frame delta, and
	 * resetting it after a load or world swap keeps that work out of the next delta.
	 */
	private long m_time = 0;
	// Animation time counts from here: epoch seconds in a float step by about two minutes.
	private final long m_time0 = System.currentTimeMillis();
	/**
	 * Array copy of m_world that animate, draw and FindNode iterate; _setWorld and AddNode rebuild
	 * it.
	 */
	Node nodes[];
	private final boolean m_handlerInited = false;
	private int m_eventNum = 0;
	private long m_deltaTime;
	/**
	 * Ring buffer of the last 50 frame deltas in milliseconds, written at m_deltapos, from which
	 * Update derives the min and max FPS.
	 */
	long m_deltas[] = new long [50];
	int m_deltapos = 0;
	IGame m_game;	
	boolean _bInitDone = false;	
	public boolean active3D = true;
	boolean _bInit3DDone = false;
	Context _context;
	TextureManager _TexMgr;
	DataControllerManager _DataMgr;
	GraphicControllerManager _GraphicMgr;	
	UIManager _UIMgr;
	IOManager _ioMgr;
	InputManager _InputMgr;
	SoundPoolManager _soundMgr;
	long lastcalltime;
	Model m_shipModel;
	int m_deltapos2;
	long _fps, _Minfps,_Maxfps;
	float[] m_deltas2 = new float[3];

	String _filename;
	boolean _loadRequest = false;

	/**
	 * Set by each constructor call, so instance() returns the most recently constructed engine.
	 */
	private static Engine s_engine;
	public Engine(Context context)
	{
		_context = context;
		s_engine = this;
		// s_engine is already assigned here, so the renderer's callbacks, which reach the engine
		// only through instance(), find it.
		mGLSurfaceView = new GLSurfaceView(context);
		_overlay = new GameOverlay(context);	
		_renderer = new StarfieldRenderer(context);		
		mGLSurfaceView.setRenderer(_renderer);
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	public void Enable3D(boolean state){
		active3D = state;
	}
	
	/**
	 * Creates the managers that animate, Term, onPause and onResume call into, so it has to run
	 * before the first frame and before any teardown; it also zeros the FPS ring buffer.
	 */
	public boolean Init()
	{
		_ioMgr = new IOManager(_context);
		_DataMgr = new DataControllerManager();
		_GraphicMgr = new GraphicControllerManager();
		_UIMgr = new UIManager(_context);
		_InputMgr = new InputManager(_context);
		_soundMgr = new SoundPoolManager(_context);
		m_eventNum=0;
		for (int i=0;i< m_deltas.length;i++) m_deltas[i]=0;
		IGameManager.instance().Init();
		return true;
	}

	// Push a Message to the Custom Handler (can be called from any Thread)
	public void ShowLoading(boolean show) {	
	    // Posting goes through mHandler, so the progress UI is only touched on the thread that
	    // owns the handler. The value 1 shows the progress and -1 hides it.
	    Message msg = mHandler.obtainMessage();
	    Bundle b = new Bundle();
	    if(show)
	    	b.putInt("loading", 1);
	    else
	    	b.putInt("loading", -1);
	    msg.setData(b);
	    mHandler.sendMessage(msg);
	    }

	// Define the Custom Handler
	private final Handler mHandler = new Handler() {  
	    @Override
	    public void handleMessage(Message msg) 
	    {  
	    	// Retrieve the Data from the Message
	    	int loading = msg.getData().getInt("loading");
	    	if(loading !=-1)
	    		_UIMgr.ShowProgress(loading);
	    	else
	    		_UIMgr.HideProgress();
	    }
	};    
	
	/**
	 * Ratio of display width in pixels to GL surface width, or 1 before the surface has a width;
	 * _OnEvent divides touch x by it, so a 1080-pixel display over a 540-wide surface gives 2. The
	 * context must be an Activity for the cast.
	 */
	public float getScreenScaleX()
	{
		float ScaleX = 1.0f;
		if(_overlay!=null && _renderer!=null && _renderer.getWidth()>=1)
		{									
		   Activity a = (Activity)_context; 
           DisplayMetrics m = new DisplayMetrics(); 
           a.getWindowManager().getDefaultDisplay().getMetrics(m); 
           ScaleX = (float)m.widthPixels / (float)_renderer.getWidth(); 
		}
		return ScaleX;
	}

	public float getScreenScaleY()
	{
		float ScaleY = 1.0f;
		if(_overlay!=null && _renderer!=null && _renderer.getHeight()>=1)
		{									
		   Activity a = (Activity)_context; 
           DisplayMetrics m = new DisplayMetrics(); 
           a.getWindowManager().getDefaultDisplay().getMetrics(m); 
           ScaleY = (float)m.heightPixels / (float)_renderer.getHeight();	 
		}
		return ScaleY;
	}

	/**
	 * The renderer calls this when the surface gets a non-zero size, and a repeat call tears the
	 * previous scene down first. Loading is only queued here, so myscene.xml is parsed by the next
	 * Update.
	 */
	public boolean Init3D(GL10 gl)
	{	
		if(_bInitDone)
			Term3D(gl);
		_TexMgr = new TextureManager(gl, _context);

		m_time = System.currentTimeMillis();
	    getOverlayView().DisplayScrollText("Loading...", true);
		getOverlayView().postInvalidate();		
	    getOverlayView().DisplayScrollText(" ", true);
		getOverlayView().postInvalidate();		
            try {
            	LoadFile("myscene.xml");
            } catch (Exception e) {
                System.out.println("World creation failure.");
                System.out.println(e.toString());
                if(e.getMessage()!=null)
                	System.out.println(e.getMessage());
            }
		
		Mesh.initTransparencyList();
		m_time = System.currentTimeMillis();
		_bInitDone=true;
		return true;
	}

	/**
	 * A null pending world makes _setWorld destroy every node. Teardown then ends the game, frees
	 * models and textures, and runs Term. _bInitDone goes false first so RenderFrame3D stops
	 * updating and drawing.
	 */
	public void Term3D(GL10 gl)
	{
		_bInitDone = false;
		tMaterialInfo.s_matos.clear();
		if(m_shipModel!=null)
		{
			Model.destroy(m_shipModel, gl);
			m_shipModel = null;
		}

		m_Nextworld = null;
		_setWorld(gl);

		setGame(null);
		
		Model.FlushAll(gl);
		if(_TexMgr!=null)
			_TexMgr.unloadTextures();
		Term();
	}

	public void Term()
	{
		IGameManager.instance().Term();
		_DataMgr.UnRegisterAll();	
		_GraphicMgr.UnRegisterAll();	
		_soundMgr.stopSound();
		_soundMgr.stopMusic(-1);
		_overlay.Release();
		System.gc();
		System.runFinalization();		
	}

	public long GetFps() {	return _fps; }
	public long GetMinFps() {return _Minfps;}
	public long GetMaxFps() {return _Maxfps;}
	
	/**
	 * Frame delta in seconds, capped at 0.1: a 250 ms frame yields 0.1, a 16 ms frame 0.016.
	 */
	public float GetDeltaTime() { return Math.min(0.1f,m_deltaTime/1000.0f); }
	public TextureManager GetTextureManager(){
		return _TexMgr;
	}
	public DataControllerManager getDataControllerManager(){
		return _DataMgr;
	}
	public GraphicControllerManager getGraphicControllerManager(){
		return _GraphicMgr;
	}
	public AssetManager getAssets(){
		return ((Activity)_context).getAssets();
	}

	void Update(GL10 gl)
	{
		// The queued load runs here, where the GL context is at hand; resetting the clock keeps
		// the parse time out of this frame's delta.
		if(_loadRequest){
			_LoadXMLFile(_filename, gl);
			m_time = System.currentTimeMillis();
		}
		
		if(_setWorld(gl))
			m_time = System.currentTimeMillis();
	
		if (m_time==0)
			m_time = System.currentTimeMillis();

		// deltaTime is the gap since the last frame; adding it back makes m_time equal to now.
		long newm_time = System.currentTimeMillis();
		long deltaTime = newm_time - m_time;
		m_time+=deltaTime;
		m_deltas[m_deltapos] = deltaTime;
		m_deltapos = (m_deltapos+1)%m_deltas.length;
		// The slowest frame gives the minimum FPS and the fastest the maximum: with deltas of 33
		// and 16 ms, _Minfps is 1000/33 = 30 and _Maxfps 1000/16 = 62. While any of the 50 slots
		// still holds 0, the smallest delta is 0 and _Maxfps stays 0.
		_Minfps = 0;
		_Maxfps = 1000;
		for (int i=0;i< m_deltas.length;i++){
			if (m_deltas[i] > _Minfps) _Minfps = m_deltas[i];
			if (m_deltas[i] < _Maxfps) _Maxfps = m_deltas[i];
		}
		if (_Minfps!=0)_Minfps = 1000/_Minfps;
		if (_Maxfps!=0)_Maxfps = 1000/_Maxfps;
		
		m_deltaTime = deltaTime;
		// A zero delta, as on the frame after a clock reset, gives 0 FPS instead of dividing by
		// zero.
		if (m_deltaTime > 0){
			_fps = 1000/m_deltaTime;
		}
		else{
			_fps = 0;
		}
		
		//***** Do OPENGL animation base on Timer *****
		float _seconds = (m_time - m_time0)/1000.0f;
		float _deltaseconds = GetDeltaTime();
		// animate runs only once a world exists; its exceptions are printed and the frame goes on.
		if(m_world!=null){
	        try {
	       		animate(_seconds, _deltaseconds);
	        }
	        catch (Exception e) {
	            System.out.println("animate error!");
                System.out.println(e.toString());
                if(e.getMessage()!=null)
                	System.out.println(e.getMessage());
	        }
		}
	}

	/**
	 * Returns false before Init3D finishes, and otherwise whether 3D drawing is on; with active3D
	 * false the world still updates but draw is skipped.
	 */
	public boolean RenderFrame3D(GL10 gl)
	{
		if(!_bInitDone){	
			getOverlayView().postInvalidate();
			return false;
		}
		
		Update(gl);
		
		if(active3D){			
			float _seconds = (m_time - m_time0)/1000.0f;
			float _deltaseconds = GetDeltaTime();
			draw(gl,_seconds, _deltaseconds);
			getOverlayView().postInvalidate();
		}
		return active3D;
	}
	
	/**
	 * Only queues the file; a call while a load is still pending is ignored, so the first queued
	 * name wins.
	 */
	public void LoadFile(String filename){
		getOverlayView().postInvalidate();
		if(!_loadRequest){
			_filename = filename;
			_loadRequest = true;
		}
	}

	/**
	 * The list becomes the pending world before parsing, so whatever the parser puts in it, even
	 * on failure, is swapped in by _setWorld. The request flag is cleared whether or not loading
	 * succeeded.
	 */
	private boolean _LoadXMLFile(String filename, GL10 gl)
	{
		if(!_loadRequest)
			return false;
		
		getOverlayView().postInvalidate();

        boolean ret=true;
        try {
	       	ArrayList<Node> world;
	       	world = new ArrayList<Node>();
	       	SceneParser sp = new SceneParser(_context);
			Engine.instance().setWorld(world);
            if(!sp.LoadSceneFromSD(filename, gl, world)){
                System.out.println("Import model failure.");
                ret=false;
            }
		} catch (Exception e) {
            System.out.println("World creation failure.");
            System.out.println(e.toString());
            if(e.getMessage()!=null)
            	System.out.println(e.getMessage());
            ret = false;
		} 
		
		_loadRequest = false;
		getOverlayView().DisplayScrollText(" ", true);
		getOverlayView().postInvalidate();
		return ret;
	}

	public StarfieldRenderer getRenderer() {  return _renderer;  }
	public SoundPoolManager getSoundManager() { return _soundMgr; }
	public InputManager getInputManager() { return _InputMgr; }
	public UIManager getUIManager() { return _UIMgr; }
	public GLSurfaceView getGLView() { return mGLSurfaceView; }
	public GameOverlay getOverlayView() {  return _overlay; }
	
	public boolean OnMenuEvent(int id, Menu menu)
	{
		return true;
	}
	
	/**
	 * Maps a touch from display pixels into surface coordinates and offers it to the overlay
	 * first; the game sees it only when the overlay returns false. Returns false only if a handler
	 * throws.
	 */
	public boolean _OnEvent(float x, float y)
	{		
		float _scx = getScreenScaleX();
		float _scy = getScreenScaleY();
		x/=_scx;
		y/=_scy;
		boolean ret = true;
		try{
			if(_overlay!=null && _overlay.OnEvent((int)x,(int)y)){}
			else if(m_game!=null){
				m_game.OnEvent((int)x,(int)y);
			}
		}catch(Exception e){
        	System.out.println(e.toString());
        	if(e.getMessage()!=null)
        		System.out.println(e.getMessage());
        	e.printStackTrace();
        	ret = false;
        }
		return ret;
	}

	public static Engine instance() { return s_engine; }

	public void setWorld(ArrayList<Node> world) { m_Nextworld = world; }
	public Node[] GetWorld(){ return nodes; }
	public ArrayList<Node> GetNextWorld() { return m_Nextworld; }

	/**
	 * Returns false when the pending world is the same list as the current one. Otherwise it
	 * destroys each old node, adopts the pending list, copies it into nodes and returns true so
	 * Update resets the clock.
	 */
	protected boolean _setWorld(GL10 gl)
	{
		if(m_Nextworld == m_world)
			return false;
		
		if(m_world!=null && m_world.size()!=0){
			for(int i=0;i<m_world.size();i++){	
				if(m_world.get(i)!=null)
					m_world.get(i).Destroy(gl);
			}
		}
		
		m_world = m_Nextworld;
		if(m_world!=null){
			nodes = new Node[m_world.size()];
			for(int i=0;i<m_world.size();i++){	
				nodes[i] = (m_world.get(i));
			}
		}else{
			 nodes = null;
		}

		return true;
	}

	/**
	 * If the current game's Term returns false, the switch is abandoned and the old game stays;
	 * passing null only ends the current game.
	 */
	public void setGame(IGame game) 
	{ 
		if(m_game != null){
			if(!m_game.Term())
				return;
			m_game = null;
			
		}
		if(m_game==null){
			System.gc();
			System.runFinalization();
			if(game!=null){
				m_game = game;
				m_game.Init(_context);
			}
		}
	}

	public IGame getGame() { return m_game; }
	
	/**
	 * Appends to the current world, not the pending one, so m_world must be non-null; nodes is
	 * rebuilt to include the new node.
	 */
	public void AddNode(Node node){
		m_world.add(node);
		nodes = new Node[m_world.size()];
		for(int i=0;i<m_world.size();i++){	
			nodes[i] = (m_world.get(i));
		}
	}
	
	/**
	 * Returns the first node in array order whose Name equals name exactly, or null.
	 */
	public Node FindNode(String name){
		if(nodes==null || nodes.length==0)
			return null;
		for(int i=0;i<nodes.length;i++){	
		if(nodes[i]!=null && nodes[i].Name.compareTo(name)==0)
				return nodes[i];
		}
		return null;
	}
		
	/**
	 * Per frame the order is game, data controllers, nodes, then input. LockPosition is set here
	 * and cleared at the end of draw, so it stays set on frames where draw is skipped.
	 */
	private void animate(float time, float deltatime) throws Exception
	{
		synchronized(this)
		{
		TransformNode.LockPosition = true;
		if(m_game!=null)
			m_game.Update(deltatime);	

		_DataMgr.Update(deltatime);	
		
		// Animate every node of the world
		if(nodes!=null && nodes.length!=0){
			for(int i=0;i<nodes.length;i++){	
				if(nodes[i]!=null)
					nodes[i].animate(time, deltatime);
			}			
        }
		
		_InputMgr.Update(deltatime);
		}
	}

	private void draw(GL10 gl, float time, float deltatime)
	{		
		tMaterialInfo.ClearCache();
		t3DObject.ClearCache();

		// The camera, if present, is the first node and is drawn first
		if(nodes!=null && nodes.length!=0){
			if(nodes[0]!=null && nodes[0] instanceof Camera){
				Camera cam = (Camera)nodes[0];			
				cam.draw(gl);
			}
        }

		if(m_game!=null){
			try{
				m_game.Draw(gl);
			}catch(Exception e){
				e.printStackTrace();
			}
		}			
		_GraphicMgr.Update(deltatime);

		// The transparency list is cleared before the nodes draw and drawn after all of them;
		// every Camera node is skipped, since only the one at index 0 draws above.
		if(nodes!=null && nodes.length!=0){
			Mesh.clearTransparencyList();
			for(int i=0;i<nodes.length;i++){	
				if(nodes[i]!=null && nodes[i] instanceof Camera==false)
					nodes[i].draw(gl);
			}			
			Mesh.drawTransparencyList(gl);
        }
		TransformNode.LockPosition = false;
	}
	
	/**
	 * Pairs with onPause; both need Init to have created the sound manager.
	 */
	public void onResume(){
		mGLSurfaceView.onResume();
		_soundMgr.resumeMusic(-1);
		_soundMgr.pauseSound(true);
	}

	public void onPause(){
		mGLSurfaceView.onPause();
		_soundMgr.pauseMusic(-1);
		_soundMgr.pauseSound(false);
	}
}
