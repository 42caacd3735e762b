/*
 * Callback that receives a button alpha and scale pair together.
 */
package com.calrarex.listener;

public interface InputEditListner {

	void canSetButtonStyle(int alpha,float scale);
}
