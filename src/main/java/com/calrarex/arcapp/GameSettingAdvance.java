/*
 * An Activity subclass with no members of its own.
 */
package com.calrarex.arcapp;

import android.app.Activity;

public class GameSettingAdvance extends Activity
{
}
