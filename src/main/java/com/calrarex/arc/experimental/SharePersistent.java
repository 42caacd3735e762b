/*
 * Keeps the time of the last confirmed startApp upload as a string in private shared preferences.
 * Without a context, or before any value is stored, getVisitTime returns -1.
 */
package com.calrarex.arc.experimental;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePersistent  {
    SharedPreferences sp;

    public SharePersistent(Context context) {
        if (context != null) {
            sp = context.getSharedPreferences("expemental", Context.MODE_PRIVATE);
        }
    }

    public long getVisitTime() {
        return sp == null? -1 : Long.parseLong(sp.getString("exp_time", "-1"));
    }

    public void setVisitTime(String val) {
        if (sp != null) {
            sp.edit().putString("exp_time", val).commit();
        }
    }
}
