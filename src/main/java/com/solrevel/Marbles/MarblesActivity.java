/*
 * Starts the Marbles app: creates the global game manager, clears the intro's first-launch flag
 * and adds the engine overlay's ad view to the window. Orientation is forced back to landscape on
 * each configuration change, and key presses are handed to the engine's input manager before
 * normal Activity handling.
 */
package com.solrevel.Marbles;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.solrevel.Core.Engine;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.Solitaire.Intro;
import com.solrevel.SolrevelActivity;

public class MarblesActivity extends SolrevelActivity{
	
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers itself as the global game manager
        GameManager gameManager = new GameManager(this);
        // Cleared on every creation, so the intro never treats a start as a first launch.
        Intro._firstLaunch = false;
        
        // The overlay is assumed to hold an AdView; the cast fails on any other view.
        AdView ads = (AdView)Engine.instance().getOverlayView().getAdView();
        ads.setBackgroundColor(0xFFFF9900);
		ads.setGravity(Gravity.FILL_HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		     LinearLayout.LayoutParams.WRAP_CONTENT,
		     LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.FILL_HORIZONTAL;
		// addContentView layers the ad on top of the existing content rather than replacing it.
		this.addContentView(ads,layoutParams);
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-requesting landscape after the superclass call keeps rotation from switching the
        // layout to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    @Override   
    public boolean onKeyDown (int keyCode, KeyEvent event){
    	// Holding the engine's lock keeps the key event from being handled while other code
    	// holding that same lock runs; true marks a press.
    	synchronized (Engine.instance()) {
    		Engine.instance().getInputManager().OnKeyEvent(keyCode, true);
		}
    	// The superclass still sees every key, so default handling such as Back continues.
    	return super.onKeyDown (keyCode,event);
    }
    
    // ============================================================
    // Menu
    // ============================================================
    private static final int CLEAR_ID = Menu.FIRST;
    private static final int FADE_ID = Menu.FIRST + 1;
    
    private SensorManager mSensorManager;	
}
