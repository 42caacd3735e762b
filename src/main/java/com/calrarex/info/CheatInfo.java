package com.calrarex.info;

import java.util.ArrayList;
import java.util.List;

/**
 * One cheat, or one option of a cheat, with its text and whether it is on.
 */
public class CheatInfo
{
	private String doc;
	private boolean enabled;
	private List<CheatInfo> child = new ArrayList<CheatInfo>();

	public String getDoc()
	{
		return doc;
	}

	public void setDoc(String doc)
	{
		this.doc = doc;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public List<CheatInfo> getChild()
	{
		return child;
	}

	public void AddChild(CheatInfo info)
	{
		child.add(info);
	}
}
