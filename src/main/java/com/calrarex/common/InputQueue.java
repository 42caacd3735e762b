/*
 * A first-in, first-out message queue; both methods lock the instance. Null messages are dropped,
 * and getMsg returns null when the queue is empty.
 */
package com.calrarex.common;

import android.R;

import java.util.LinkedList;
import java.util.Queue;

public class InputQueue 
{
	private Queue<R.integer> queue = new LinkedList<R.integer>();  
	
	public synchronized void addMsg(R.integer msg)
	{
		if(msg !=null)
		{
			queue.offer(msg);
		}
	}
	
	public synchronized R.integer getMsg()
	{
		return queue.poll();
	}
}
