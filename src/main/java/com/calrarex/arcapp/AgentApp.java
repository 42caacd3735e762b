package com.calrarex.arcapp;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calrarex.arc.experimental.OffineStatisticService;

/**
 * The application. It starts the statistics service and keeps the activities that add
 * themselves on creation.
 */
public class AgentApp extends Application
{
	private static AgentApp instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		startService(new Intent(this, OffineStatisticService.class));
	}

	public static AgentApp getInstance()
	{
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}
}
