/*
 * A serializable record holding four key-state ints and two frame counters.
 */
package com.calrarex.common;

import java.io.Serializable;

public class NetInput implements Serializable 
{
	public int[] m_nNetKeys;
	public int m_nStartFrame;
	public int m_nForwordFrames; 
	public NetInput()
	{
		m_nNetKeys = new int[4];
	}
}
