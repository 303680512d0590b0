package com.dravemex.universalkuryenative;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's notification switches, all on until saved otherwise.
 */
public class NotificationSettings {
    static final String[] KEYS={"enabled","sound","vibration","shift","late","tracking","payroll"};
    final SharedPreferences p;
    public NotificationSettings(Context c){ p=c.getSharedPreferences("notification_settings",Context.MODE_PRIVATE); }
    public boolean enabled(){ return p.getBoolean("enabled",true); }
    public boolean sound(){ return p.getBoolean("sound",true); }
    public boolean vibration(){ return p.getBoolean("vibration",true); }
    public boolean shift(){ return p.getBoolean("shift",true); }
    public boolean late(){ return p.getBoolean("late",true); }
    public boolean tracking(){ return p.getBoolean("tracking",true); }
    public boolean payroll(){ return p.getBoolean("payroll",true); }
    /** Kind of notification ("shift", "late", "tracking", "payroll") to its switch; other kinds are always on. */
    public boolean kind(String k){ return !java.util.Arrays.asList(NotificationCenter.KINDS).contains(k) || p.getBoolean(k,true); }
    public void save(boolean enabled,boolean sound,boolean vibration,boolean shift,boolean late,boolean tracking,boolean payroll){ boolean[] v={enabled,sound,vibration,shift,late,tracking,payroll}; SharedPreferences.Editor e=p.edit(); for(int i=0;i<v.length;i++) e.putBoolean(KEYS[i],v[i]); e.apply(); }
}
