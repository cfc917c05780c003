package com.solrevel.Marbles.Solitaire;

/** The peg solitaire game. */
public class solitaire {
	/** Marble theme, 0..6 in the Menu's order. */
	public static int _theme = 0;
	/** Board being played: 0 = 15 holes, 1 = 33 holes, 2 = 37 holes. */
	public static int _boardType = 0;
}
