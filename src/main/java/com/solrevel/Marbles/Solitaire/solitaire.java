package com.solrevel.Marbles.Solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solrevel.Core.Engine;
import com.solrevel.Core.IStateMachine;
import com.solrevel.Game.IGame;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.IO.Obj.t3DModel;
import com.solrevel.IO.Obj.t3DObject;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.IO.UnscaledBitmapLoader;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.Data.ProfileData;
import com.solrevel.Marbles.R;
import com.solrevel.Math.Vect;
import com.solrevel.Render._3D.Node.Camera;
import com.solrevel.Render._3D.Node.GeomNode;
import com.solrevel.UI.ImgButton;
import com.solrevel.Util.Text;
import com.solrevel.Util.Time;

import javax.microedition.khronos.opengles.GL10;

/**
 * Peg solitaire. The player picks a board, then drags a peg over a neighbour into the empty hole
 * beyond, which takes the jumped peg off the board. The game ends when no jump is left: its score
 * goes into the profile and the Ranking scene loads. The pegs are the marbles of the scene's
 * "marble" GeomNode, drawn by a t3DMarbles in the theme's texture.
 */
public class solitaire extends IStateMachine implements IGame {
	/** Marble theme, 0..6 in the Menu's order. */
	public static int _theme = 0;
	/** Board being played: 0 = 15 holes, 1 = 33 holes, 2 = 37 holes. */
	public static int _boardType = 0;

	public final int ChooseBoard = 0;
	public final int Playing = 1;
	public final int Over = 2;

	static final String[] TEXTURES = { "Marble.png", "Wood.png", "Space.png", "Pink.png", "Soccer.png", "Orange.png", "Checker.png" };
	/** Holes are numbered row * SIZE + column, as t3DMarbles' 81 slots. */
	static final int SIZE = 9;
	/** Distance between holes and height of a marble's centre, in scene units. */
	static final float SPACING = 1, HEIGHT = 0.4f;
	/** Jump directions (row, column): the triangle's rows and diagonals, or the crosses' lines. */
	static final int[][] TRIANGLE = { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 }, { 1, 1 }, { -1, -1 } };
	static final int[][] CROSS = { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } };

	boolean[] _hole = new boolean[SIZE * SIZE];
	boolean[] _peg = new boolean[SIZE * SIZE];
	int[][] _dirs;
	/** The peg held by the finger and the hole the finger is over, or -1. */
	int _picked = -1, _hover = -1;
	boolean _dirty = true;
	ImgButton[] _boards;
	/** Capped at the score's 20 bits of time. */
	Time _time = new Time(1048575);
	t3DMarbles _marbles;
	Context _context;

	public boolean Init(Context context) {
		_context = context;
		Resources res = context.getResources();
		// The pictures, as Ranking pairs them with the board types 0, 1, 2.
		_boards = new ImgButton[] { new ImgButton("15 holes", 48, 110, UnscaledBitmapLoader.loadFromResource(res, R.drawable.m3)),
				new ImgButton("33 holes", 192, 110, UnscaledBitmapLoader.loadFromResource(res, R.drawable.m2)),
				new ImgButton("37 holes", 336, 110, UnscaledBitmapLoader.loadFromResource(res, R.drawable.m1)) };
		SetState(ChooseBoard);
		return true;
	}

	public boolean Term() {
		return true;
	}

	public void OnStateEnter(int state) {
	}

	public void OnStateUpdate(int state) {
	}

	public void OnStateExit(int state) {
	}

	public void Update(float fDt) {
		UpdateSM(fDt);
	}

	void SetBoard(int type) {
		_boardType = type;
		_dirs = type == 0 ? TRIANGLE : CROSS;
		for (int r = 0; r < 7; r++)
			for (int c = 0; c < 7; c++) {
				int edgeR = Math.min(r, 6 - r), edgeC = Math.min(c, 6 - c);
				if (type == 0)
					_hole[r * SIZE + c] = r < 5 && c <= r;
				else if (type == 1)
					_hole[r * SIZE + c] = edgeR >= 2 || edgeC >= 2;
				else
					_hole[r * SIZE + c] = edgeR + edgeC >= 2;
				_peg[r * SIZE + c] = _hole[r * SIZE + c];
			}
		// The top hole of the triangle, the centre of the crosses, starts empty.
		_peg[type == 0 ? 0 : 3 * SIZE + 3] = false;
		_dirty = true;
		_time.Start();
		SetState(Playing);
	}

	/** A jump takes the peg at from over a peg in one of the board's directions into the empty hole to. */
	boolean Legal(int from, int to) {
		if (from < 0 || to < 0 || !_peg[from] || !_hole[to] || _peg[to])
			return false;
		int dr = to / SIZE - from / SIZE, dc = to % SIZE - from % SIZE;
		for (int[] d : _dirs)
			if (2 * d[0] == dr && 2 * d[1] == dc)
				return _peg[from + d[0] * SIZE + d[1]];
		return false;
	}

	boolean CanJump() {
		for (int from = 0; from < _peg.length; from++)
			for (int[] d : _dirs) {
				int r = from / SIZE + 2 * d[0], c = from % SIZE + 2 * d[1];
				if (r >= 0 && r < 7 && c >= 0 && c < 7 && Legal(from, r * SIZE + c))
					return true;
			}
		return false;
	}

	int Pegs() {
		int n = 0;
		for (boolean p : _peg)
			if (p)
				n++;
		return n;
	}

	/** Plays the jump when it is legal; ends the game when it leaves no jump. */
	void Jump(int from, int to) {
		if (!Legal(from, to))
			return;
		_peg[from] = false;
		_peg[(from + to) / 2] = false;
		_peg[to] = true;
		if (!CanJump())
			End();
	}

	void End() {
		_time.Stop();
		int score = ((255 - Pegs()) << 20) + (int) (1048575 - _time.getTime());
		ProfileData profile = GameManager.instance_2().GetProfile();
		if (_boardType == 0)
			profile.SetScore1(score);
		else if (_boardType == 1)
			profile.SetScore2(score);
		else
			profile.SetScore3(score);
		profile.Save();
		SetState(Over);
		Engine.instance().LoadFile("myscene44.xml");
	}

	/** The centre of a marble in its hole, in scene units: the board lies in the x-z plane. */
	Vect Position(int hole) {
		int r = hole / SIZE, c = hole % SIZE;
		if (_boardType == 0)
			return new Vect((c - r / 2f) * SPACING, HEIGHT, (r - 2) * SPACING * 0.866f);
		return new Vect((c - 3) * SPACING, HEIGHT, (r - 3) * SPACING);
	}

	/** Where a scene point shows on the screen, through the transform that Camera.draw sets. */
	static float[] ToScreen(Vect p) {
		Camera cam = Camera.getCurrentCamera();
		Vect q = new Vect();
		p.sub(cam.getPosition(), q);
		Vect r = cam.getRight(), u = cam.getUp(), d = cam.getDir();
		float x = r.x * q.x + r.y * q.y + r.z * q.z, y = u.x * q.x + u.y * q.y + u.z * q.z, z = -(d.x * q.x + d.y * q.y + d.z * q.z);
		float cot = (float) (1 / Math.tan(cam.getFov() * Math.PI / 360));
		float w = Engine.instance().getRenderer().getWidth() / 2f, h = Engine.instance().getRenderer().getHeight() / 2f;
		return new float[] { w * (1 + cot * h / w * x / -z), h * (1 - cot * y / -z) };
	}

	/** The hole under a screen point, within half the distance between holes, or -1. */
	int HoleAt(int x, int y) {
		float reach = Math.abs(ToScreen(Position(1))[0] - ToScreen(Position(0))[0]) / 2;
		for (int i = 0; i < _hole.length; i++) {
			float[] s = ToScreen(Position(i));
			if (_hole[i] && Math.abs(s[0] - x) < reach && Math.abs(s[1] - y) < reach)
				return i;
		}
		return -1;
	}

	public void OnEvent(int x, int y) {
		boolean pressed = Engine.instance().getInputManager().ButtonIsPressed(InputManager.TOUCHSCREEN);
		if (GetState() == ChooseBoard) {
			for (int i = 0; i < _boards.length; i++)
				if (_boards[i].IsPoint(x, y))
					SetBoard(i);
		} else if (GetState() == Playing) {
			int hole = HoleAt(x, y);
			if (pressed && _picked == -1 && hole != -1 && _peg[hole])
				_picked = hole;
			_hover = hole;
			if (!pressed && _picked != -1) {
				Jump(_picked, hole);
				_picked = -1;
			}
			_dirty = true;
		}
	}

	public void Draw(Canvas gr, Paint hsPaint) {
		if (GetState() == ChooseBoard) {
			Text.DrawShadowedText("Choose a board", 180, 80, 255, gr, hsPaint, Color.WHITE);
			for (ImgButton b : _boards)
				b.Draw(gr, hsPaint, 255);
		} else if (GetState() == Playing) {
			Text.DrawShadowedText("Pegs: " + Pegs(), 10, 20, 255, gr, hsPaint, Color.WHITE);
			Text.DrawShadowedText("Time: " + _time.getTimeString(), 380, 20, 255, gr, hsPaint, Color.WHITE);
			// The empty holes, as the marbles show the others.
			hsPaint.setColor(Color.DKGRAY);
			for (int i = 0; i < _hole.length; i++)
				if (_hole[i] && !_peg[i]) {
					float[] s = ToScreen(Position(i));
					gr.drawCircle(s[0], s[1], 6, hsPaint);
				}
		}
	}

	/** On the GL thread: makes the marbles from the scene's marble mesh, then keeps them in place. */
	public void Draw(GL10 gl) {
		if (_marbles == null) {
			GeomNode node = (GeomNode) Engine.instance().FindNode("marble");
			if (node == null)
				return;
			t3DModel model = (t3DModel) node.getModel().m_ImpObjs[0];
			t3DObject mesh = model.Objects.get(0);
			// The model is shared with an earlier game's scene when it stayed in Model's cache.
			_marbles = mesh instanceof t3DMarbles ? (t3DMarbles) mesh : new t3DMarbles(_context, mesh);
			model.Objects.set(0, _marbles);
			model.InvalidCache();
			tMaterialInfo mat = model.getMaterial();
			mat.SetTextureFile(TEXTURES[_theme]);
			mat.loadBitmap(gl);
		}
		if (_dirty) {
			_dirty = false;
			for (int i = 0; i < _peg.length; i++) {
				_marbles.Show(i, _peg[i]);
				if (_peg[i]) {
					// The held marble is lifted over the hole under the finger.
					Vect p = Position(i == _picked && _hover != -1 ? _hover : i);
					if (i == _picked)
						p.y += HEIGHT;
					_marbles.setPos(i, p);
				}
			}
			_marbles.createBuffer();
		}
	}
}
