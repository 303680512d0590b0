package com.dravemex.universalkuryenative;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in SharedPreferences so a relaunch stays logged in. The role is stored already normalized.
 */
public class Session {
    final SharedPreferences p;
    public Session(Context c){ p=c.getSharedPreferences("session",Context.MODE_PRIVATE); }
    public boolean logged(){ return token().length()>0; }
    public String token(){ return p.getString("token",""); }
    public String role(){ return p.getString("role",""); }
    public String name(){ return p.getString("name",""); }
    public boolean courier(){ return "courier".equals(role()); }
    public boolean restaurant(){ return "restaurant".equals(role()); }
    public boolean admin(){ return "admin".equals(role()); }
    public void save(String token,String role,String name){ p.edit().putString("token",token).putString("role",role).putString("name",name).apply(); }
    public void clear(){ p.edit().clear().apply(); }
    public void setLastScreen(String key){ p.edit().putString("last_screen",key).apply(); }
}
