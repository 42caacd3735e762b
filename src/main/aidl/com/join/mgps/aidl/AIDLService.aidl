package com.join.mgps.aidl;

// The platform app's service: told which game this app starts.
interface AIDLService {
	void gameStart(String gameId);
	void gameStartBattle(String gameId);
}
