/*
 * Callback contract with three no-argument notifications: game start, game pause and dialog
 * dismissal.
 */
package com.calrarex.listener;

public interface GameStateListener {

	void startGame();
	void pauseGame();
	void dismisDlg();
}
