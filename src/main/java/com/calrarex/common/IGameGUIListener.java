package com.calrarex.common;

/**
 * Callbacks for the in-game menu actions.
 */
public interface IGameGUIListener 
{
   public void onSaveState();
   
   public void onLoadState();
   
   public void onRestart();
   
   public void onClose();
   
   //true:pause game, false: resume game
   public boolean onPausePlay();
}
