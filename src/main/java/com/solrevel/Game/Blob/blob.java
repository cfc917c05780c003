/*
 * Runs a 2D soft-body blob game on OpenGL ES 1.0 and splits the work between Java and a native
 * library. Init turns a character grid into terrain triangles once and uploads them as 16.16
 * fixed-point vertices. It then seeds the particle manager and a Java Verlet blob, and initialises
 * the native side. Each frame, Draw asks the native BlobUpdate for line vertices, colors them in
 * FillVB, and draws the terrain triangles and then the lines. The static Draw helpers only queue
 * vertices into shared static arrays that Init must allocate first, and all geometry uses viewport
 * units in which y grows downward and scale_y flips it.
 */
package com.solrevel.Game.Blob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solrevel.Core.Engine;
import com.solrevel.Game.IGame;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.Util.OpenGLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Nearly all state is static, so every instance shares the vertex arrays, counters and Verlet
 * system; the static Draw helpers depend on that.
 */
public class blob implements IGame {

	// JNI function
	public native boolean BlobInit();
	/**
	 * Fills vertexBuffer from its current position and returns the number of line vertices
	 * written, which Draw uses directly as the GL_LINES vertex count.
	 */
	public native int BlobUpdate(float fTime, IntBuffer vertexBuffer, boolean jump);
	
    static {
        // Runs when the class is first initialised, so the native methods are bound before Init or
        // Draw can call them; if the library is missing, Java throws UnsatisfiedLinkError here.
        System.loadLibrary("starfield-jni");
    }

    /**
     * CPU-side vertex record; rhw is filled but never copied to a GL buffer.
     */
    class CUSTOMVERTEX
    {
        float x;
        float y;
        float z;
        float rhw;
        int color;
    }

	    // world building

   public static String world333 = "111111";

   /**
    * Read row-major as world_height rows of world_width characters, so cell (x, y) is at index y *
    * world_width + x; RenderWorld and WorldCollisionAt both need at least 80 * 60 = 4800
    * characters.
    */
   public static String world = "111111111111111111111111111111111111111111111111111111111111111111111111111111111                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11                                                                              11111111111111111      1111111111111       11111111111111        11111111111111111111111111111111      11111111111111      11111111111111        11111111111111111111111111111111      11111111111111      11111111111111        11111111111111111111111111111111      111111111111111     11111111111111        11111111111111111111111111111111      111111111111111     11111111111111        11111111111111111                                  11     11111111111111        11111111111111111                                  11     11111111111111        11111111111111111                                  11     11111111111111        11111111111111111                                  11     11111111111111        11111111111111111                                  11     11111111111111                       11111111111111111                   11     11111111111111                       11111111111111111                   11     11111111111111                       11111111111111111                   11     11111111111111                       11                                  11     11111111111111                       11                                  11     11111111111111                       11                                                                              11                                                                              11                                                                              111111                                                           111111111111111111111                                                           111111111111111111111                               11111                       11111111111111111                                   11111                       11111111111111111                                   11111                       11111111111111111                                   11111                       11111111111111111                                   11111                       11111111111111111                                   11111                                      11             11111111              11111                                      11             11111111              11111                                      11             11111111              11111                                      11             11111111              11111                                      11             11111111              11111                                      11                                   11111                                      31                            11111111111111111111111111                        31                            11111111111111111111111111                        31                            1111111111111111111111111111111                   31                  11111111111111111111111111111111111111111111111             31                 111111111111111111111111111111111111111111111111             31                1111111111111111111111111111111111111111111111                31                11111111111111111111111111111111111111111111                  311111111                                                                       311111111                                                                       311111111                                                                  11111311111111                                                              111111111311111111                                                          1111111111111311111111                            1111111                      11111111111111311111111                            1111111111111111111111111111111111111111111311111111111111111111111111111111111111111111111111111111111111111111111111111111";

   static int world_width = 80;
   static int world_height = 60;

   // physics constants
   public static float g_friction = 1.0f;
    
    // local
    static int g_window_width;
    static int g_window_height;
    /**
     * The viewport sizes are the extent of world coordinates, not screen pixels: cells are 240 /
     * 80 = 3 units wide and 430 / 60 ≈ 7.17 tall.
     */
    static int g_viewport_width = 240;
    static int g_viewport_height = 430;
    static boolean g_resize = false;

    
    private FloatBuffer mTColorBuffer;
    /**
     * Terrain triangle vertices as x, y, z fixed-point ints, written once in Init and reused by
     * every Draw.
     */
    private IntBuffer   mTVertexBuffer;
    
    private FloatBuffer mLColorBuffer;
    /**
     * Line vertices written by the native BlobUpdate each frame; the paired color buffer is
     * refilled by FillVB.
     */
    private IntBuffer   mLVertexBuffer;
    
    static CParticleManager g_ParticleManager = new CParticleManager();

    int NUM_PARTICLES = 10;

    /**
     * Sized MAX_TRIS * 3, but DrawTri stops at MAX_TRIS - 3 because g_nTris counts vertices, not
     * triangles.
     */
    static CUSTOMVERTEX [] g_pTriVerts = null;
    static int MAX_TRIS = 10000;
    static int g_nTris = 0;
    
    static CUSTOMVERTEX [] g_pLineVerts = null;
    /**
     * With two vertices per line, the line arrays hold MAX_LINES * 2 = 1600 vertices and 1600 RGBA
     * colors.
     */
    static int MAX_LINES = 800;
    static int g_nLines = 0;

    boolean dragging = false;
    int mouse_x = 0;
    int mouse_y = 0;
    
    // Game code
    static boolean paused = false;

    float update_time;
    static float last_time = 0.0f;
    float game_time = 0.0f;

    Vect2 drift;
    Vect2 drifta;
    Vect2 driftv;

    // verlet
    static CVerletSystem gVerletSystem = new CVerletSystem();
    static int MAX_BLOB_SEGMENTS = 1000;
    static CVerletPoint p_drag = null;
    static boolean dragging_point = false;

    public boolean key_space = false;
    public boolean key_up = false;
    public boolean key_down = false;
    public boolean key_left = false;
    public boolean key_right = false;
    
    
    public static int rnd()
    {
        int rnd_a = 0x00BC614E;
        int rnd_b = 0x00BD1BEF;
        
        /* mix the bits */
        rnd_a ^= 0x1001_0100;
        int bit = (rnd_a>>31) & 0x00000001;
        rnd_a = ((rnd_a << 1) | 0) ^ rnd_b;
        
        /* multiply adding */
        int scaled = rnd_b * 0xFF + 0x8001;
        
        return rnd_a;
    }
    
   public static int rnd(int a)
   {
       return rnd() % a;
   }

   /**
    * Maps viewport units to GL units: x = 240 becomes 0.72.
    */
   static float scale_x(float x) {
       return 0.003f * x;
   }
   
   /**
    * Negated so rows further down the grid end up lower on screen: y = 430 becomes -1.29.
    */
   static float scale_y(float y) {
       return -0.003f * y;
   }
        
    /**
     * Accumulates total time; Draw(GL10) passes this running total, not a delta, to the native
     * update.
     */
    public void Update(float fDt)
    {
        game_time += fDt;
    }

    // directional input sets the movement keys
    public void OnEvent(int x, int y)
    {
        // Measured from the screen's centre, only the sign of each axis matters; a 0 component
        // clears both keys on that axis. key_space is never set here.
        x -= Engine.instance().getRenderer().getWidth() / 2;
        y -= Engine.instance().getRenderer().getHeight() / 2;
        key_up = y < 0;
        key_down = y > 0;
        key_left = x < 0;
        key_right = x > 0;
    }
   
 
    /**
     * Vertex data is not touched here; only the line colors are rewritten, so g_nLines must
     * already hold this frame's count from BlobUpdate.
     */
    void FillVB()
    { 
      ((Buffer) mTVertexBuffer).position(0);
      ((Buffer) mTColorBuffer).position(0);
        // light VB
      
      ((Buffer) mLVertexBuffer).position(0);
      ((Buffer) mLColorBuffer).position(0);

      // Writes one opaque cyan RGBA color per line vertex, so every line is drawn in that single
      // color.
      for (int i = 0; i < g_nLines; i++)
      {
          OpenGLUtils.addColorf(mLColorBuffer, 0.0f, 1.0f, 1.0f, 1.0f);
      }
      ((Buffer) mLVertexBuffer).position(0);
      ((Buffer) mLColorBuffer).position(0);     
    }
 
    /**
     * Converts to 16.16 fixed point for GL_FIXED: 0.5 becomes 32768 and -1.29 becomes -84541, with
     * the fraction truncated toward zero.
     */
    public static int toFixed(float x) {
        return (int)(x * 65536.0f);
    }
    
    
    public void Draw(GL10 gl, float fTime) 
    {
        ((Buffer) mLVertexBuffer).position(0);
        
        // The trackball press is read once per frame and passed through as the native jump flag.
        boolean jump = Engine.instance().getInputManager().ButtonHasBeenPressed(InputManager.TRACKBALL);
        // BlobUpdate must run before FillVB, because FillVB sizes its color pass by the count
        // returned here.
        g_nLines = BlobUpdate(fTime, mLVertexBuffer, jump);
        
        FillVB();

        // begin scene
        gl.glPushMatrix();
        // Depth testing is switched off for both draws and switched back on before returning, so
        // the caller's depth state is restored.
        gl.glDisable(GL10.GL_DEPTH_TEST);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        ((Buffer) mLVertexBuffer).position(0);
        
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, mTVertexBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mTColorBuffer);
        // g_nTris is already a vertex count, so it is passed to glDrawArrays unchanged.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, g_nTris);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, mLVertexBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mLColorBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, g_nLines);
        
        // end scene
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glPopMatrix();

        // Reset so a later frame starts from zero if nothing else writes the count.
        g_nLines=0;
    }
    
    public void Draw(Canvas canvas, Paint hsPaint) {
    }
    
    /**
     * Canvas-free path used by the engine; it feeds the accumulated game_time into the timed Draw.
     */
    public void Draw(GL10 gl) {
        Draw(gl, game_time);
    }

    // Engine lifecycle
    public boolean Init(Context context) 
    {
        // These arrays must exist before RenderWorld, because DrawTri writes into them by index.
        g_pTriVerts = new CUSTOMVERTEX[MAX_TRIS*3];
        for (int i = 0; i < MAX_TRIS*3; i++)
            g_pTriVerts[i] = new CUSTOMVERTEX();
        g_nTris = 0;

        g_pLineVerts = new CUSTOMVERTEX[MAX_LINES*2];
        for (int i = 0; i < MAX_LINES*2; i++)
            g_pLineVerts[i] = new CUSTOMVERTEX();
        g_nLines = 0;

        // tri vertex buffer
        ByteBuffer vbb = ByteBuffer.allocateDirect(MAX_TRIS * 3 * 4 * 4);//one int is 4 bytes
        vbb.order(ByteOrder.nativeOrder());
        // Direct buffers in native byte order are needed for glVertexPointer; MAX_TRIS * 3 * 4 * 4
        // = 480000 bytes gives 120000 ints, room for 40000 three-int vertices.
        mTVertexBuffer = vbb.asIntBuffer();
        // color
        ByteBuffer cbb = ByteBuffer.allocateDirect(MAX_TRIS * 3 * 4 * 4);
        cbb.order(ByteOrder.nativeOrder());
        mTColorBuffer = cbb.asFloatBuffer();
            
        // generate the world terrain and write it to the buffers
        RenderWorld(); 
        ((Buffer) mTVertexBuffer).position(0);
        ((Buffer) mTColorBuffer).position(0);
        // g_nTris is a vertex count, so each pass uploads one vertex (x, y, z) plus one RGBA
        // color, the ARGB cell color that DrawTri stored.
        for (int i = 0; i < g_nTris; i++)
        {
            mTVertexBuffer.put(toFixed(g_pTriVerts[i].x));
            mTVertexBuffer.put(toFixed(g_pTriVerts[i].y));
            mTVertexBuffer.put(toFixed(g_pTriVerts[i].z));
            int c = g_pTriVerts[i].color;
            // Unpacks ARGB into the RGBA float order glColorPointer expects: 0xff804040 gives r ≈
            // 0.502, g ≈ 0.251, b ≈ 0.251, a = 1.0; alpha uses >>> so the sign bit stays out.
            OpenGLUtils.addColorf(mTColorBuffer,((c>>16)&0xff)/255.0f,((c>>8)&0xff)/255.0f,(c&0xff)/255.0f,((c>>>24)&0xff)/255.0f);
        }

        
        
        // Line buffers are allocated after the terrain upload and before BlobInit, so the native
        // side writes into a buffer that already exists.
        vbb = ByteBuffer.allocateDirect(MAX_LINES * 2 * 4 * 4);//one int is 4 bytes
        vbb.order(ByteOrder.nativeOrder());
        mLVertexBuffer = vbb.asIntBuffer();
        // color
        cbb = ByteBuffer.allocateDirect(MAX_LINES * 2 * 4 * 4);
        cbb.order(ByteOrder.nativeOrder());
        mLColorBuffer = cbb.asFloatBuffer();
        
        // create the particles
        MX_Init();

        // The boolean result is ignored; Init reports success regardless.
        BlobInit();

        return true;
    }

    /**
     * Tears down through MX_Cleanup and always reports success.
     */
    public boolean Term()
    {
        MX_Cleanup();
        return true;
    }
    
    // render
    public static void DrawTri(float x0, float y0, float x1, float y1, float x2, float y2, int color)
    {
        // Once g_nTris exceeds MAX_TRIS - 3, further triangles are silently dropped. Only x, y, z
        // and color of these vertices reach the GPU.
        if (g_nTris>MAX_TRIS-3) return;
        // equivalent of "LockVerts" for direct buffer
        g_pTriVerts[g_nTris + 0].x = scale_x(x0);
        g_pTriVerts[g_nTris + 0].y = scale_y(y0);
        g_pTriVerts[g_nTris + 0].z = 0.5f;
        g_pTriVerts[g_nTris + 0].rhw = 1.0f;
        g_pTriVerts[g_nTris + 0].color = color;
        g_pTriVerts[g_nTris + 1].x = scale_x(x1);
        g_pTriVerts[g_nTris + 1].y = scale_y(y1);
        g_pTriVerts[g_nTris + 1].z = 0.5f;
        g_pTriVerts[g_nTris + 1].rhw = 1.0f;
        g_pTriVerts[g_nTris + 1].color = color;
        g_pTriVerts[g_nTris + 2].x = scale_x(x2);
        g_pTriVerts[g_nTris + 2].y = scale_y(y2);
        g_pTriVerts[g_nTris + 2].z = 0.5f;
        g_pTriVerts[g_nTris + 2].rhw = 1.0f;
        g_pTriVerts[g_nTris + 2].color = color;

        g_nTris+=3;
    }

    public static void DrawLine2(float x0, float y0, float x1, float y1, int color0, int color1)
    {
        // g_nLines counts vertices, so the last accepted pair ends at index 799 of the 1600-slot
        // array.
        if (g_nLines>MAX_LINES-2) return;
        // equivalent of "LockVerts" for direct buffer
        g_pLineVerts[g_nLines + 0].x = scale_x(x0);
        g_pLineVerts[g_nLines + 0].y = scale_y(y0);
        g_pLineVerts[g_nLines + 0].z = 0.5f;
        g_pLineVerts[g_nLines + 0].rhw = 1.0f;
        g_pLineVerts[g_nLines + 0].color = color0;
        g_pLineVerts[g_nLines + 1].x = scale_x(x1);
        g_pLineVerts[g_nLines + 1].y = scale_y(y1);
        g_pLineVerts[g_nLines + 1].z = 0.5f;
        g_pLineVerts[g_nLines + 1].rhw = 1.0f;
        g_pLineVerts[g_nLines + 1].color = color1;
        g_nLines+=2;
    }
    
    public static void DrawLine(float x0, float y0, float x1, float y1, int color)
    {
        // Both ends of the line get the same color.
        DrawLine2(x0, y0, x1, y1, color, color);
    }

    public static void DrawLine(Vect2 start, Vect2 end, int color)
    {
        DrawLine(start.x, start.y, end.x, end.y, color);
    }
    
    /**
     * Draws two diagonals through pos; size is half the arm span, so size 4 gives an X that is 8
     * units square.
     */
    public static void DrawX(Vect2 pos, float size, int color)
    {
        DrawLine(pos.x - size, pos.y - size, pos.x + size, pos.y + size, color);
        DrawLine(pos.x - size, pos.y + size, pos.x + size, pos.y - size, color);        
    }

    /**
     * Splits the quad along the 0–2 diagonal; the second triangle reuses corners 2 and 0, so each
     * quad costs 6 vertices.
     */
    public static void DrawQuad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int color)
    {
        DrawTri(x0, y0, x1, y1, x2, y2, color);
        DrawTri(x2, y2, x3, y3, x0, y0, color);
    }

    /**
     * Corners go clockwise in viewport space starting at the top-left (x, y).
     */
    public static void DrawRect(float x, float y, float w, float h, int color)
    {
        DrawQuad(x    , y, x + w    , y, 
                 x + w, y + h, x    , y + h, color);
    }

    /**
     * A returned 0 is the signal RenderWorld uses to skip a cell, so no drawn cell may map to
     * color 0.
     */
    int get_color_from_cell(char cell)
    {
        int color;

        switch (cell) {
            case '3': color = 0xff404040; break; // dark grey
            case '2': color = 0xff408040; break; // green
            case '1': color = 0xff804040; break; // reddish brown
            // Empty cells return 0, and that value means skip rather than a transparent color.
            case ' ': color = 0; break; // empty - not drawn
            default : color = 0xffff00ff; break; // invalid case - magenta
        }

        return color;
    }

    /**
     * Emits one rectangle (6 vertices) per non-empty cell, so the terrain triangle count is fixed
     * when Init runs.
     */
    void RenderWorld()
    {
        // Same cell size that WorldCollisionAt uses; both must agree for collisions to match what
        // is drawn.
        float cell_width = (float)g_viewport_width / (float)world_width;
        float cell_height = (float)g_viewport_height / (float)world_height;

        int iIndex = 0;
        for (int y = 0; y < world_height; y++) {
            for (int x = 0; x < world_width; x++) {
                // iIndex advances on every cell, drawn or not, so it stays equal to y *
                // world_width + x.
                char   cell = world.charAt(iIndex);iIndex++;
                int color = get_color_from_cell(cell);
                if (color != 0) {
                    // Cell (2, 1) becomes a 3 × 7.17 rectangle at (6, 7.17) in viewport units.
                    DrawRect(x * cell_width, y * cell_height, cell_width, cell_height, color);
                }
            }
        }
    }

    /**
     * Maps a viewport position to its grid cell and reports whether that cell is non-blank.
     */
    boolean WorldCollisionAt(Vect2 pos)
    {
        boolean collides;

        // Anything outside the viewport counts as solid, so positions off the map are treated as
        // walls.
        if (pos.x < 0 ||
            pos.x >= g_viewport_width ||
            pos.y < 0 ||
            pos.y >= g_viewport_height) {
        
            collides = true;
        
        } else {
            
            float cell_width = (float)g_viewport_width / (float)world_width;
            float cell_height = (float)g_viewport_height / (float)world_height;
        
            // The float-to-int cast truncates, which is safe here because negative coordinates
            // were already rejected: pos (100, 80) gives row 11, col 33, index 80 * 11 + 33 = 913.
            int row = (int)(pos.y / cell_height);
            int col = (int)(pos.x / cell_width);
        
            // Any non-space character is solid, including the '3' cells and characters that get
            // the magenta color.
            collides = (world.charAt(world_width * row + col) != ' ');
        }

        return collides;
    }

    
    /**
     * The particle manager gets the viewport extent, and VerletInit then builds the blob in the
     * shared static system.
     */
    void MX_Init()
    {
        g_ParticleManager.Init(NUM_PARTICLES, g_viewport_width, g_viewport_height);
        VerletInit();
    }

    void MX_Logic(float time)
    {
        if (time - last_time > 0.25f) {}

        last_time = time;

        long start = System.currentTimeMillis();
        VerletLogic();
        System.out.println("t (VerletLogic)=" + ((float)((System.currentTimeMillis() - start))/1000.0f));
    }

    void MX_Render()
    {
        VerletRender();
    }

    void MX_Cleanup()
    {
        VerletCleanup();
    }

    // VERLET
    public static void CreateVerletBlob(
                    int segments,
                    float x, float y,
                    float min, float mid, float max,
                    float force)
    {
        // Points sit on a circle of radius mid; the neighbour rest length is the chord, so 10
        // segments with mid 10 give an angle of 0.628 and a chord of 2 * 10 * sin(0.314) ≈ 6.18.
        float angle_step = (float)(2.0f * Math.PI / segments);
        float segment_length = 2.0f * mid * (float)Math.sin(angle_step / 2.0f);

        CVerletPoint p_v[];
        
        // Fixed capacity, so segments above MAX_BLOB_SEGMENTS throws
        // ArrayIndexOutOfBoundsException.
        p_v = new CVerletPoint[MAX_BLOB_SEGMENTS];

        // blob mid point
        
        CVerletPoint p_mid = gVerletSystem.CreatePoint(new Vect2(x,y));
        // The centre point's mass equals the segment count.
        p_mid.SetMass(segments);
        for ( int i = 0; i < segments; i++)
        {
            float angle = (float)i * angle_step;
            float bx = (float)Math.cos(angle) * mid + x;
            float by = (float)Math.sin(angle) * mid + y;
            
            p_v[i] = gVerletSystem.CreatePoint(new Vect2(bx,by));
        }
        for ( int i = 0; i < segments; i++)
        {
            // Wraps the last point back to the first, which closes the ring.
            int next = (i+1)%segments;
            
            // Each ring edge may flex between 0.9 and 1.1 times the chord.
            SemiRigidConstraint(p_v[i],p_v[next], 0.9f * segment_length, segment_length, 1.1f * segment_length,force);
            // Spokes tie each ring point to the centre, with the caller's min, mid and max as
            // bounds.
            SemiRigidConstraint(p_v[i],p_mid, min,mid,max,force);
            
            // Only ring points get world collision and edge-line collision; the centre point has
            // neither.
            p_v[i].AddCollisionConstraint(
                new CVerletWorldCollision());
            p_v[i].AddCollision2Constraint(
                new CVerletWorldLineCollision(p_v[next]));
        }
    }

    public static void CreateBracedBlob(
                    int segments,
                    float x, float y,
                    float min, float mid, float max,
                    float force)
    {
        float angle_step = (float)(2.0f * Math.PI / segments);
        float segment_length = 2.0f * mid * (float)Math.sin(angle_step / 2.0f);

        // Chord spanning three steps for the brace links: with 10 segments and mid 10 it is 2 * 10
        // * sin(0.942) ≈ 16.18.
        float segment3_length = 2.0f * mid * (float)Math.sin(3.0f * angle_step / 2.0f);

        CVerletPoint p_v[];
        
        p_v = new CVerletPoint[MAX_BLOB_SEGMENTS];

        // blob mid point
        
        CVerletPoint p_mid = gVerletSystem.CreatePoint(new Vect2(x,y));
        p_mid.SetMass(segments);
        for ( int i = 0; i < segments; i++)
        {
            float angle = (float)i * angle_step;
            float bx = (float)Math.cos(angle) * mid + x;
            float by = (float)Math.sin(angle) * mid + y;
            
            p_v[i] = gVerletSystem.CreatePoint(new Vect2(bx,by));
        }
        for ( int i = 0; i < segments; i++)
        {
            int next = (i+1)%segments;
            // Braces each point to the one three places ahead, wrapping around the ring.
            int next2  = (i+3)%segments;
            
            SemiRigidConstraint(p_v[i],p_v[next]
				,0.1f * segment_length
				, segment_length
				, 2.1f * segment_length
				,force
				);

            SemiRigidConstraint(p_v[i],p_v[next2]
				,0.1f * segment3_length
				, segment3_length
				, 2.1f * segment3_length
				,force
				);
				
            // Ring points are placed at radius mid, while the spoke rest value here is 2 * mid and
            // the bounds run from min to 2 * max.
            SemiRigidConstraint(p_v[i],p_mid, min, 2 * mid, 2 * max, force);
            
            p_v[i].AddCollisionConstraint(
                new CVerletWorldCollision());
            p_v[i].AddCollision2Constraint(
                new CVerletWorldLineCollision(p_v[next]));
        }
    }

    public static void CreatePressureBlob(
                    int segments,
                    float x, float y,
                    float min, float mid, float max,
                    float force)
    {
        float angle_step = (float)(2.0f * Math.PI / segments);
        float segment_length = 2.0f * mid * (float)Math.sin(angle_step / 2.0f);

        CVerletPoint p_v[];
        
        p_v = new CVerletPoint[MAX_BLOB_SEGMENTS];

        // blob mid point
        
        CVerletPoint p_mid = gVerletSystem.CreatePoint(new Vect2(x,y));
        p_mid.SetMass(segments);
        for ( int i = 0; i < segments; i++)
        {
            float angle = (float)i * angle_step;
            float bx = (float)Math.cos(angle) * mid + x;
            float by = (float)Math.sin(angle) * mid + y;
            
            p_v[i] = gVerletSystem.CreatePoint(new Vect2(bx,by));
        }
        for ( int i = 0; i < segments; i++)
        {
            int next = (i+1)%segments;
            
            // Edges are ten times stiffer than the spokes and may stretch up to double the chord.
            SemiRigidConstraint(p_v[i],p_v[next]
				,0.9f * segment_length
				, segment_length
				, 2.0f * segment_length
				,10 * force
				);

			// The spoke rest value is 1.5 * mid, while points start at radius mid.
			SemiRigidConstraint(p_v[i],p_mid,min, 1.5f * mid, 2.0f * max,force);
            
            p_v[i].AddCollisionConstraint(
                new CVerletWorldCollision());
            p_v[i].AddCollision2Constraint(
                new CVerletWorldLineCollision(p_v[next]));
        }
    }

    /**
     * Builds two concentric rings stored interleaved in p_v (outer at 2i, inner at 2i + 1), so
     * segments is limited to MAX_BLOB_SEGMENTS / 2 = 500.
     */
    public static void CreateSkinnedBlob(
                    int segments,
                    float x, float y,
                    float inner, float outer,
                    float force, float inner_force)
    {
        float angle_step = (float)(2.0f * Math.PI / segments);
        float outer_segment_length = 2.0f * outer * (float)Math.sin(angle_step / 2.0f);
        float inner_segment_length = 2.0f * inner * (float)Math.sin(angle_step / 2.0f);
        // Rest length of the radial links: inner 10 and outer 15 give 5.
        float ring_gap = outer - inner;

        CVerletPoint p_v[];
        
        p_v = new CVerletPoint[MAX_BLOB_SEGMENTS];

        // blob mid point
        
        CVerletPoint p_mid = gVerletSystem.CreatePoint(new Vect2(x,y));
        for ( int i = 0; i < segments; i++)
        {
            float angle = (float)i * angle_step;
            float bx = (float)Math.cos(angle) * inner + x;
            float by = (float)Math.sin(angle) * inner + y;

            float cx = (float)Math.cos(angle) * outer + x;
            float cy = (float)Math.sin(angle) * outer + y;
            
            // The order matters: the constraint and collision setup below addresses points by
            // these even and odd slots.
            p_v[i * 2 + 0]  = gVerletSystem.CreatePoint(new Vect2(cx,cy));
            p_v[i * 2 + 1]  = gVerletSystem.CreatePoint(new Vect2(bx,by));
        }
        for ( int i = 0; i < segments; i++)
        {
            int next = (i+1)%segments;
            
            // Outer edges pass a force of 0, while the inner ring edges get force.
            SemiRigidConstraint(p_v[i * 2 + 0] ,p_v[next * 2 + 0]
				, 0.90f * outer_segment_length
				, outer_segment_length
				, 1.10f * outer_segment_length
				,0);
 
              SemiRigidConstraint(p_v[i * 2 + 1],p_v[next * 2 + 1]
				,0.90f * inner_segment_length
				, inner_segment_length
				, 1.10f * inner_segment_length
				,force
				);

              // Ties each outer point to the inner point at the same angle.
              SemiRigidConstraint(p_v[i * 2 + 0] ,p_v[i * 2 + 1] , 0.90f * ring_gap, ring_gap, 1.10f * ring_gap ,force);
              // Diagonal link from outer i to inner i + 1, using the same ring_gap bounds as the
              // straight link.
              SemiRigidConstraint(p_v[i * 2 + 0] ,p_v[next * 2 + 1] , 0.90f * ring_gap, ring_gap, 1.10f * ring_gap ,force);
            
			// Only inner points connect to the centre, and that centre point keeps its default
			// mass because SetMass is never called here.
			SemiRigidConstraint(p_v[i * 2 + 1],p_mid,0.2f * inner, 1.5f * inner, 2.1f * inner, inner_force);
           
            // Only the outer ring collides with the world and with its own edges.
            p_v[i * 2 + 0].AddCollisionConstraint(
                new CVerletWorldCollision());
            p_v[i * 2 + 0].AddCollision2Constraint(
                new CVerletWorldLineCollision(p_v[next * 2  + 0]));
        }
    }

    // game

    void VerletInit()
    {
        // Produces 11 points in total: one centre and 10 ring points.
        CreateVerletBlob(
            10,			// segments
            100,			// x
            80,			// y
            5,       		// min
            10,      		// mid
            20,      		// max
            20);      	// force
    }

    /**
     * Renders every point in insertion order through its own debug_render.
     */
    void VerletRender()
    {
        CVerletPoint p_v;

        for (int i = 0; i < gVerletSystem.System().size(); i++)
        {
            p_v = gVerletSystem.System().elementAt(i);

            p_v.debug_render();
        }
    }

    /**
     * Runs one fixed step in a set order: forces for all points, then integration, then
     * constraints, then world collision, then line collision. Each pass covers every point before
     * the next begins, so later passes see the updated positions.
     */
    void VerletLogic() 
    {
        Vect2 jump = new Vect2(0,0);
        Vect2 lr_force = new Vect2(60.0f, 0.0f);
        Vect2 ud_force = new Vect2(0.0f, 60.0f);
        
        Vect2 mlr_force = new Vect2(-60.0f, 0.0f);
        Vect2 mud_force = new Vect2(0.0f, -60.0f);
        Vect2 jump_force = new Vect2(0.0f, -20000.0f);

        // key_space selects an upward impulse; negative y points up the screen because of scale_y.
        if (key_space) jump = jump_force;

        // physics constants
        g_friction = 0.85f;

        // drag point
        
        Vect2  mouse = new Vect2(400,100);
        
        final float MOUSE_TRIANGLE_SIZE = 10.0f;
        
        DrawLine(Vect2.Sub(mouse, new Vect2(0,                   MOUSE_TRIANGLE_SIZE)),
                    Vect2.Add(mouse, new Vect2(0,                   MOUSE_TRIANGLE_SIZE)),
                    0xff300030);
        
        DrawLine(Vect2.Sub(mouse, new Vect2(MOUSE_TRIANGLE_SIZE,  0)),
                    Vect2.Add(mouse, new Vect2(MOUSE_TRIANGLE_SIZE,  0)),
                    0xff300030);

        dragging_point = false;

        // One step of about 0.005 per call, independent of the real frame time.
        float ftStep = 0.0049998f;
        int   Steps = 1;

        for (int tstep = 0; tstep < Steps; tstep++) {
            int i;
    
            // gather forces
            // this first pass forces their addition into the force accumulator
            // that means that forces they must be recomputed each pass
    
              CVerletPoint v;
              // SetForce replaces the accumulator, which is why forces are rebuilt on every pass.
              for (i = 0; i < gVerletSystem.System().size(); i++)
            {
                v = gVerletSystem.System().elementAt(i);
                // add gravitational force - scaled by the mass
                
                v.SetForce(new Vect2(0, 80 * v.GetMass()));
                // Gravity (80 per unit mass, pointing down the screen) and jump both scale with
                // mass, while the ±60 key pushes below do not.
                v.AddForce(Vect2.Mul(jump, v.GetMass()));

                if (key_left) v.AddForce(mlr_force);
                if (key_right) v.AddForce(lr_force);
                if (key_up) v.AddForce(mud_force);
                if (key_down) v.AddForce(ud_force);
                
                v.GatherForces();
            }
    
            // integrate
            for (i = 0; i < gVerletSystem.System().size(); i++)
            {
                CVerletPoint p_v = gVerletSystem.System().elementAt(i);

                // All points must be integrated before any constraints run.
                p_v.Integrate(ftStep);
            }
            
          for (i = 0; i < gVerletSystem.System().size(); i++)
            {
                CVerletPoint p_v = gVerletSystem.System().elementAt(i);
                
                p_v.SatisfyConstraints();
            }
            
            // World collision runs after constraints so it has the last say on positions, before
            // the edge-line pass.
            for (i = 0; i < gVerletSystem.System().size(); i++)
          {
              CVerletPoint p_v = gVerletSystem.System().elementAt(i);
                p_v.SatisfyCollisionConstraints();
            }
            
            for (i = 0; i < gVerletSystem.System().size(); i++)
           {
              CVerletPoint p_v = gVerletSystem.System().elementAt(i);
                p_v.SatisfyCollision2Constraints();
            }
        
        }
    }

    void VerletCleanup() {
    }

    /**
     * Adds a constraint to each point that references the other, so the link is symmetric and
     * every call adds two objects.
     */
    public static void RigidConstraint(CVerletPoint p_v1,CVerletPoint p_v2, float r)
    {
        CRigidConstraint p_r1 = new CRigidConstraint(p_v2,r);
        p_v1.AddConstraint(p_r1);
        
        CRigidConstraint p_r2 = new CRigidConstraint(p_v1,r);
        p_v2.AddConstraint(p_r2);
    }

    /**
     * Works like RigidConstraint but with min, mid and max bounds and a force, added once to each
     * endpoint.
     */
    public static void SemiRigidConstraint(
        		CVerletPoint p_v1,CVerletPoint p_v2,
				float min, float mid, float max,
				float force)
    {
        CSemiRigidConstraint p_r1 = new CSemiRigidConstraint(p_v2,min,mid,max,force);
        p_v1.AddConstraint(p_r1);
        
        CSemiRigidConstraint p_r2 = new CSemiRigidConstraint(p_v1,min,mid,max,force);
        p_v2.AddConstraint(p_r2);
    }

    boolean UnitTestVerlets()
    {
        return true;
    }
}
