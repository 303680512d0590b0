package com.dravemex.universalkuryenative;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Notification channels and posting. A channel's sound and vibration can't change once it exists, so each
 * combination of the two switches gets its own channel of that kind, e.g. "shift_10" rings without vibrating.
 */
public class NotificationCenter {
    static final String[] KINDS={"shift","late","tracking","payroll"}, NAMES={"Vardiya","Geç kalma","Takip","Hakediş"};
    public static void createChannels(Context c){ for(String k:KINDS) channel(c,k,true,true); }
    static String channel(Context c,String kind,boolean sound,boolean vibration){ String id=kind+"_"+(sound?1:0)+(vibration?1:0); if(Build.VERSION.SDK_INT<26) return id; int i=java.util.Arrays.asList(KINDS).indexOf(kind); NotificationChannel ch=new NotificationChannel(id,i<0?kind:NAMES[i],NotificationManager.IMPORTANCE_DEFAULT); if(!sound) ch.setSound(null,null); ch.enableVibration(vibration); c.getSystemService(NotificationManager.class).createNotificationChannel(ch); return id; }
    /**
     * Posts nothing when notifications are off, the switch of this kind is off, or the permission is missing.
     */
    public static void notify(Context c,String kind,int id,String title,String text){ NotificationSettings s=new NotificationSettings(c); if(!s.enabled()||!s.kind(kind)) return; if(Build.VERSION.SDK_INT>=33&&c.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)!=PackageManager.PERMISSION_GRANTED) return; c.getSystemService(NotificationManager.class).notify(id,build(c,channel(c,kind,s.sound(),s.vibration()),title,text).setAutoCancel(true).setDefaults((s.sound()?Notification.DEFAULT_SOUND:0)|(s.vibration()?Notification.DEFAULT_VIBRATE:0)).build()); }
    static Notification.Builder build(Context c,String channel,String title,String text){ Notification.Builder b=Build.VERSION.SDK_INT>=26?new Notification.Builder(c,channel):new Notification.Builder(c); return b.setSmallIcon(R.drawable.company_icon).setContentTitle(title).setContentText(text); }
}
