package com.solrevel.Game.Data;

/** The player's profile as the engine sees it: the activity saves it when it stops. */
public abstract class IProfileData {
	public abstract boolean Save();
}
