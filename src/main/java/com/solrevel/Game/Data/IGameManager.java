package com.solrevel.Game.Data;

/**
 * The application's game manager: its name, resources, server addresses and profile. The
 * application's subclass registers itself in s_mgr when it is created.
 */
public abstract class IGameManager {
	protected static IGameManager s_mgr;

	public static IGameManager instance() {
		return s_mgr;
	}

	public abstract boolean Init();
	public abstract boolean Term();
	public abstract String GetAppName();
	/** Fully qualified name of the application's R class. */
	public abstract String GetAppR();
	public abstract String GetAppGetServer();
	public abstract String GetAppGetParamServer();
	public abstract String GetAppPostServer();
	public abstract String GetAppPostParamServer();
	public abstract IProfileData GetProfile();
}
