/*
 * Shows the leaderboard screen for the current solitaire board type, fading in and out on a small
 * state machine driven by Update. Init loads the profile and either opens the profile element
 * (when the user has no ID) or posts the user's score through IOManager. Draw renders the list
 * every frame and then calls _ManageAsyncDownload, which waits for the reader to finish and fills
 * the parallel name, ID and score arrays from its rows. If the profile element was opened first,
 * Draw sends the delayed post once that element stops running. While a reader is pending, touches
 * are ignored.
 */
package com.solrevel.Marbles.Solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.solrevel.Core.Engine;
import com.solrevel.Core.IStateMachine;
import com.solrevel.Game.IGame;
import com.solrevel.IO.HttpFileUploader;
import com.solrevel.IO.IOManager;
import com.solrevel.IO.UnscaledBitmapLoader;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.R;
import com.solrevel.Marbles.Solitaire.Elements.ProfileElmt;
import com.solrevel.UI.ImgButton;
import com.solrevel.Util.Text;
import com.solrevel.Util.Time;

import javax.microedition.khronos.opengles.GL10;

public class Ranking extends IStateMachine implements IGame
{
	// //////////////////////////////////////
	// attributs
	// //////////////////////////////////////

	public final int	MenuFadeIn			= 0;
	public final int	MenuFadeOut			= 1;
	public final int	MenuRunning			= 2;
	public final int	MenuLeaving			= 3;

	/**
	 * Parallel arrays of 15 slots, filled in row order by _ManageAsyncDownload; a null name marks
	 * a slot no row reached, drawn as a gray "---".
	 */
	int[]				_scores;
	String[]			_users;
	int[]				_usersId;

	/**
	 * Shared opacity from 0 to 255, applied to every bitmap and text line drawn.
	 */
	int					_alpha				= 0;

	/**
	 * Scene file loaded when the fade-out ends; empty means nothing is loaded.
	 */
	String				lvlToLaunch			= "";

	ImgButton[]			_Btn;

	Bitmap				_background;
	Bitmap				boardPicture;
	/**
	 * Non-null only while a server post is pending or its result is unread; it blocks input and
	 * drives the "Updating..." text.
	 */
	HttpFileUploader.WebReader	_reader;
	/**
	 * Seconds since the Exit button's dot animation last advanced.
	 */
	float				_dt					= 0.0f;
	int					_selfileindex		= -1;
	Context				_context;
	ProfileElmt			elmt;
	/**
	 * Set from the RANK column of each row read, so the last row decides it; with the default of 1
	 * Draw uses the plain top-ten layout.
	 */
	int					_userRank			= 1;
	/**
	 * Stays true when Init skipped the post, so Draw sends it once after the profile element
	 * closes.
	 */
	boolean				_updateNeeded		= true;

	// //////////////////////////////////////
	// methodes publics
	// /////////////////////////////////////

	@Override
	public void OnStateEnter(int state)
	{
	}

	@Override
	public void OnStateUpdate(int state)
	{
		// Alpha grows by 255 per second of delta time, so the fade takes about one second before
		// Running is entered.
		if (state == MenuFadeIn)
		{
			_alpha += ((Engine.instance().GetDeltaTime() * 255));
			if (_alpha > 255)
			{
				_alpha = 255;
				SetState(MenuRunning);
			}
		}
		else if (state == MenuFadeOut)
		{
			// When alpha drops below zero, the chosen scene is loaded before the screen moves to
			// Leaving.
			_alpha -= ((Engine.instance().GetDeltaTime() * 255));
			if (_alpha < 0)
			{
				_alpha = 0;
				if (lvlToLaunch.length() != 0){
					Engine.instance().LoadFile(lvlToLaunch);
				}
				SetState(MenuLeaving);
			}
		}
	}

	@Override
	public void OnStateExit(int state)
	{

	}

	@Override
	public void OnEvent(int x, int y)
	{
		// Touches are dropped while a download is pending, so Exit cannot interrupt it.
		if (_reader != null) return;

		for (int i = 0; i < _Btn.length; i++)
		{
			if (_Btn[i].IsPoint(x, y))
			{
				// Button 0 is Exit, button 1 is Profile.
				if (i == 0)
				{
					lvlToLaunch = "myscene.xml";
					SetState(MenuFadeOut);
					Engine.instance().getSoundManager().playSound(R.raw.click2);
				}
				else if (i == 1)
				{
					// A new profile element replaces any earlier one; the rank request only
					// follows if _updateNeeded is still true.
					elmt = new ProfileElmt(_context);
					Engine.instance().getOverlayView().RegisterGraphicElement(elmt);
				}
			}
		}
	}

	@Override
	public void Update(float fDt)
	{
		UpdateSM(fDt);
	}

	@Override
	public void Draw(Canvas gr, Paint hsPaint)
	{
		if (elmt != null)
		{
			if (elmt.IsRunning()) return;
			// Runs at most once, and only after the profile element has finished, so the request
			// uses the user ID that element may have just set.
			if (_updateNeeded)
			{
				_updateNeeded = false;
				try
				{
					int usersId = GameManager.instance_2().GetProfile().GetUserID();

					// The query carries the board number plus one, the user ID, the URL-encoded
					// name and the score for this board, e.g.
					// "rank=2&userID=7&userName=Ann&userScore=..." for board type 1.
					String encUrl = "rank=" + (solitaire._boardType + 1) + "&userID=" + usersId;
					encUrl += "&userName=" + Uri.encode(GameManager.instance_2().GetProfile().GetName());

					// Board types 0, 1 and 2 map to GetScore1, GetScore2 and GetScore3; any other
					// type sends no userScore.
					if (solitaire._boardType == 0)
					{
						encUrl += "&userScore=" + GameManager.instance_2().GetProfile().GetScore1();
					}
					else if (solitaire._boardType == 1)
					{
						encUrl += "&userScore=" + GameManager.instance_2().GetProfile().GetScore2();
					}
					else if (solitaire._boardType == 2)
					{
						encUrl += "&userScore=" + GameManager.instance_2().GetProfile().GetScore3();
					}

					// A null reader means the post could not start, so a popup is shown and the
					// list stays as it was.
					_reader = IOManager.instance().ServerMultiPostA(encUrl);
					if (_reader == null) 
						Engine.instance().getUIManager().ShowPopUp("Service is not available, try later");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		hsPaint.setColor(Color.WHITE);
		hsPaint.setAlpha(_alpha);
		try
		{
			// Bitmap drawing errors are swallowed, so a failed draw leaves the frame without that
			// image.
			if (_background != null) gr.drawBitmap(_background, 0, 0, hsPaint);
			if (boardPicture != null) gr.drawBitmap(boardPicture, 350, 40, hsPaint);
		}
		catch (Exception e)
		{

		}

		hsPaint.setColor(Color.BLACK);
		// The panel behind the list is capped at alpha 110, so it stays translucent even at full
		// fade.
		hsPaint.setAlpha(Math.min(_alpha, 110));
		gr.drawRoundRect(new RectF(50, 80, 305, 275), 10, 10, hsPaint);

		hsPaint.setAlpha(_alpha);
		float fsize = hsPaint.getTextSize();
		hsPaint.setTextSize(20);
		Text.DrawShadowedText("Ranking:", 50, 65, _alpha, gr, hsPaint, Color.WHITE);
		hsPaint.setTextSize(fsize);
		int i = 0;

		for (i = 0; i < _Btn.length; i++)
		{
			_Btn[i].Draw(gr, hsPaint, _alpha);
		}
		int x = 60;
		int y = 100;

		int nameOffset = 70;
		int scoreOffset = 170;

		// A reader that exists but is not yet valid shows "Updating..." at y + 85, midway down a
		// ten-row list.
		if (_reader != null && !_reader.IsValid())
		{
			Text.DrawShadowedText("Updating...", x + 10, y + 10 * 17 / 2, _alpha, gr, hsPaint, Color.GRAY);
		}
		else if (_userRank >= 10 && GameManager.instance_2().GetProfile().GetUserID() != -1)
		{
			// Windowed layout, used when the user ranks tenth or lower and has an ID: slots 0 to 4
			// fill rows 0 to 4, a dotted row follows, and slots 10 to 14 fill rows 6 to 10.
			for (i = 0; i < 5 && i < _users.length; i++)
			{
				if (_users[i] != null)
				{
					int color = Color.WHITE;
					if (_usersId[i] == GameManager.instance_2().GetProfile().GetUserID())
					{
						color = 0xffffb424;
						_users[i] = GameManager.instance_2().GetProfile().GetName();
					}
					//Draw Numbers
					Text.DrawShadowedText(i + 1 + ". ", x, y + i * 17, _alpha, gr, hsPaint, color);

					//Draw user name
					if (_users[i] != "" && _users[i].length() != 0)
					{
						Text.DrawShadowedText(_users[i], x + nameOffset, y + i * 17, _alpha, gr, hsPaint, color);
					}
					else
					{
						Text.DrawShadowedText("<no name>", x + nameOffset, y + i * 17, _alpha, gr, hsPaint, color);
					}

					String strScore = "";

					// A score packs a complement into its upper bits and a time complement into
					// its low 20 bits; e.g. (250 << 20) | (1048575 - 90) decodes to comp 5 and tim
					// 90.
					int comp = 255 - (_scores[i] >> 20);
					int tim = 1048575 - (_scores[i] & (0xfffff));

					// A score of 0 decodes to comp 255 and is shown as "(-) --" rather than a
					// time.
					if (comp == 255)
					{
						strScore += "(-) --";
					}
					else
					{
						strScore += "(" + comp + ") " + Time.getTimeString(tim);
					}

					//Draw User score
					Text.DrawShadowedText(strScore, x + scoreOffset, y + i * 17, _alpha, gr, hsPaint, color);
				}
				else
				{
					Text.DrawShadowedText((i + 1) + ". ---", x, y + i * 17, _alpha, gr, hsPaint, Color.GRAY);
				}

			}

			// After the loop i is 5, so the dots land on row 5, between the two groups.
			Text.DrawShadowedText("    .........", x, y + i * 17, _alpha, gr, hsPaint, Color.GRAY);
			// Slots 10 to 14 hold the rows around the user's own entry; only the rank number
			// printed differs between the three cases below.
			for (i = 10; i < _users.length; i++)
			{
				if (_users[i] != null)
				{
					int color = Color.WHITE;
					if (_usersId[i] == GameManager.instance_2().GetProfile().GetUserID())
					{
						color = 0xffffb424;
						_users[i] = GameManager.instance_2().GetProfile().GetName();
					}

					// For ranks 10 and 11 the printed number is just i (10 to 14); otherwise it is
					// _userRank - 12 + i, e.g. rank 20 prints 18 to 22, with the user on the third
					// line.
					if (_userRank == 10)
					{
						//Draw Numbers
						Text.DrawShadowedText((_userRank + i - 10) + ". ", x, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);

						//Draw user name
						if (_users[i] != "" && _users[i].length() != 0)
						{
							Text.DrawShadowedText(_users[i], x + nameOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
						}
						else
						{
							Text.DrawShadowedText("<no name>", x + nameOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
						}

						String strScore = "";

						int comp = 255 - (_scores[i] >> 20);
						int tim = 1048575 - (_scores[i] & (0xfffff));

						if (comp == 255)
						{
							strScore += "(-) --";
						}
						else
						{
							strScore += "(" + comp + ") " + Time.getTimeString(tim);
						}

						//Draw User score
						Text.DrawShadowedText(strScore, x + scoreOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);

					}
					else if (_userRank == 11)
					{
						//Draw Numbers
						Text.DrawShadowedText((_userRank - 1 + i - 10) + ". ", x, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);

						//Draw user name
						if (_users[i] != "" && _users[i].length() != 0)
						{
							Text.DrawShadowedText(_users[i], x + nameOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
						}
						else
						{
							Text.DrawShadowedText("<no name>", x + nameOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
						}

						String strScore = "";

						int comp = 255 - (_scores[i] >> 20);
						int tim = 1048575 - (_scores[i] & (0xfffff));

						if (comp == 255)
						{
							strScore += "(-) --";
						}
						else
						{
							strScore += "(" + comp + ") " + Time.getTimeString(tim);
						}

						//Draw User score
						Text.DrawShadowedText(strScore, x + scoreOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
					}
					else
					{
						//Draw Numbers
						Text.DrawShadowedText((_userRank - 2 + i - 10) + ". ", x, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);

						//Draw user name
						if (_users[i] != "" && _users[i].length() != 0)
						{
							Text.DrawShadowedText(_users[i], x + nameOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
						}
						else
						{
							Text.DrawShadowedText("<no name>", x + nameOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
						}

						String strScore = "";

						int comp = 255 - (_scores[i] >> 20);
						int tim = 1048575 - (_scores[i] & (0xfffff));

						if (comp == 255)
						{
							strScore += "(-) --";
						}
						else
						{
							strScore += "(" + comp + ") " + Time.getTimeString(tim);
						}

						//Draw User score
						Text.DrawShadowedText(strScore, x + scoreOffset, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, color);
					}
				}
				else
				{
					if (_userRank == 10)
					{

						Text.DrawShadowedText((_userRank + i - 10) + ". ---", x, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, Color.GRAY);
					}
					else if (_userRank == 11)
					{
						Text.DrawShadowedText((_userRank - 1 + i - 10) + ". ---", x, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, Color.GRAY);
					}
					else
					{
						Text.DrawShadowedText((_userRank - 2 + i - 10) + ". ---", x, y + (i - 5 + 1) * 17, _alpha, gr, hsPaint, Color.GRAY);
					}
				}
			}

		}
		else
		{
			//Line of names
			for (i = 0; i < _users.length && i < 10; i++)
			{
				// Plain layout: slots 0 to 9 are drawn as ranks 1 to 10, with the current user's
				// row highlighted and renamed to the profile name.
				if (_users[i] != null)
				{
					int color = Color.WHITE;
					if (_usersId[i] == GameManager.instance_2().GetProfile().GetUserID())
					{
						color = 0xffffb424;
						_users[i] = GameManager.instance_2().GetProfile().GetName();
					}

					//Draw Numbers
					Text.DrawShadowedText((i + 1) + ". ", x, y + i * 17, _alpha, gr, hsPaint, color);

					//Draw user name
					if (_users[i] != "" && _users[i].length() != 0)
					{
						Text.DrawShadowedText(_users[i], x + nameOffset, y + i * 17, _alpha, gr, hsPaint, color);
					}
					else
					{
						Text.DrawShadowedText("<no name>", x + nameOffset, y + i * 17, _alpha, gr, hsPaint, color);
					}

					String strScore = "";

					int comp = 255 - (_scores[i] >> 20);
					int tim = 1048575 - (_scores[i] & (0xfffff));

					if (comp == 255)
					{
						strScore += "(-) --";
					}
					else
					{
						strScore += "(" + comp + ") " + Time.getTimeString(tim);
					}

					//Draw User score
					Text.DrawShadowedText(strScore, x + scoreOffset, y + i * 17, _alpha, gr, hsPaint, color);
				}
				else
				{
					Text.DrawShadowedText((i + 1) + ". ---", x, y + i * 17, _alpha, gr, hsPaint, Color.GRAY);
				}
			}

		}

		// Called last so the reader is read only after this frame has drawn the old data.
		_ManageAsyncDownload();
	}

	void _ManageAsyncDownload()
	{
		if (_reader != null)
		{
			try
			{
				_dt += Engine.instance().GetDeltaTime();
				// Every 0.15 s a dot is added to the Exit label; once the text is longer than 3 it
				// resets to ".", cycling ".", "..", "...".
				if (_dt > 0.15f)
				{
					_dt = 0;
					_Btn[0].SetText(_Btn[0].GetText() + ".");
					if (_Btn[0].GetText().length() > 3) _Btn[0].SetText(".");
				}
				// While the reader is busy, this returns before the reader is cleared, so polling
				// continues next frame.
				if (_reader.IsBusy()) return;
				_Btn[0].SetText("Exit");
				if (!_reader.IsValid())
				{
					Engine.instance().getUIManager().ShowPopUp("Service is not available, try later");
				}
				else
				{
					synchronized (this)
					{
						int i = 0;
						GameManager.instance_2().GetProfile().GetUserID();
						// Rows beyond the 15 slots are still read but dropped.
						while (_reader.Read())
						{
							if (i < _users.length)
							{
								_users[i] = _reader.GetString("USER_NAME", "");
								_usersId[i] = _reader.GetInt("USER_ID", -1);
								_scores[i] = _reader.GetInt("USER_SCORE" + (solitaire._boardType + 1), 0);

								_userRank = _reader.GetInt("RANK", 0) + 1;

								i++;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Engine.instance().getUIManager().ShowPopUp("Service is not available, try later");
			}
			// Cleared after any outcome (error, invalid or read), so each post is processed once
			// and input is re-enabled.
			_reader = null;
		}
	}

	@Override
	public boolean Init(Context context)
	{
		GameManager.instance_2().GetProfile().Load();

		_context = context;

		// Slot count 15 matches the windowed layout's highest index, 14.
		_users = new String[15];
		_usersId = new int[15];
		_scores = new int[15];

		Resources res = context.getResources();

		_Btn = new ImgButton[2];

		int y = 250;

		int x = 340;

		// Other board types leave boardPicture null, and Draw skips it.
		if (solitaire._boardType == 0)
		{
			boardPicture = UnscaledBitmapLoader.loadFromResource(res, R.drawable.m3);
		}
		else if (solitaire._boardType == 1)
		{
			boardPicture = UnscaledBitmapLoader.loadFromResource(res, R.drawable.m2);
		}
		else if (solitaire._boardType == 2)
		{
			boardPicture = UnscaledBitmapLoader.loadFromResource(res, R.drawable.m1);
		}
		_background = UnscaledBitmapLoader.loadFromResource(res, R.drawable.fond);
		_Btn[0] = new ImgButton("Exit", x, y, UnscaledBitmapLoader.loadFromResource(res, R.drawable.bouton01));

		y = 160;

		_Btn[1] = new ImgButton("Profile", x, y, UnscaledBitmapLoader.loadFromResource(res, R.drawable.bouton01));
		// The fade-in starts before the network step, so the screen appears even if the post
		// fails.
		SetState(MenuFadeIn);

		try
		{
			int usersId = GameManager.instance_2().GetProfile().GetUserID();

				// A user without an ID is sent to the profile element first; the post waits for
				// Draw.
				if (GameManager.instance_2().GetProfile().GetUserID() == -1)
				{
					elmt = new ProfileElmt(_context);
					Engine.instance().getOverlayView().RegisterGraphicElement(elmt);

				}
				else
				{
					String encUrl = "rank=" + (solitaire._boardType + 1) + "&userID=" + usersId;
					encUrl += "&userName=" + Uri.encode(GameManager.instance_2().GetProfile().GetName());

					if (solitaire._boardType == 0)
					{
						encUrl += "&userScore=" + GameManager.instance_2().GetProfile().GetScore1();
					}
					else if (solitaire._boardType == 1)
					{
						encUrl += "&userScore=" + GameManager.instance_2().GetProfile().GetScore2();
					}
					else if (solitaire._boardType == 2)
					{
						encUrl += "&userScore=" + GameManager.instance_2().GetProfile().GetScore3();
					}

					_reader = IOManager.instance().ServerMultiPostA(encUrl);
					if (_reader == null){
						Engine.instance().getUIManager().ShowPopUp("Service is not available, try later");
						// Returning false here is the only failure Init reports; exceptions below
						// are printed and Init still returns true.
						return false;
					}
					// The post is under way, so Draw must not send it again.
					_updateNeeded = false;
				}

			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public void Draw(GL10 gl)
	{
	}

	@Override
	public boolean Term()
	{
		// The profile element is unregistered and released only if it is still running; a finished
		// one is left as is.
		if (elmt != null && elmt.IsRunning())
		{
			Engine.instance().getOverlayView().UnRegisterGraphicElement(elmt);
			elmt.Release();
		}
		return true;
	}

}
