package com.calrarex.stubs;

import com.join.mgps.aidl.AIDLService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform app's service, which EmuActivity binds with the action
 * "com.papa.mgsim.aidl.service" and tells which game it starts. A plain binder for the AIDL
 * contract that records each call as "gameStart:<id>" or "gameStartBattle:<id>".
 */
public class PlatformServiceStandIn extends AIDLService.Stub {
	public final List<String> calls = new ArrayList<String>();

	@Override
	public void gameStart(String gameId) {
		calls.add("gameStart:" + gameId);
	}

	@Override
	public void gameStartBattle(String gameId) {
		calls.add("gameStartBattle:" + gameId);
	}
}
