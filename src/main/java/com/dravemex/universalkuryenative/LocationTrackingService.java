package com.dravemex.universalkuryenative;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import org.json.JSONObject;

/**
 * Foreground service that posts the logged-in courier's location to the API every 30 s, for the live map.
 * It stops itself once nobody or no courier is logged in.
 */
public class LocationTrackingService extends Service {
    static final long INTERVAL=30000;
    Session session; ApiClient api; FusedLocationProviderClient fused; final Handler h=new Handler(Looper.getMainLooper()); Runnable tick;
    @Override public void onCreate(){ super.onCreate(); session=new Session(this); api=new ApiClient(Config.load(this),session); fused=LocationServices.getFusedLocationProviderClient(this); }
    @Override public int onStartCommand(Intent i,int flags,int id){ android.app.Notification n=NotificationCenter.build(this,NotificationCenter.channel(this,"tracking",false,false),"Konum takibi","Vardiya konumunuz paylaşılıyor.").setOngoing(true).build(); if(Build.VERSION.SDK_INT>=29) startForeground(41,n,ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION); else startForeground(41,n); if(tick==null){ tick=()->{ if(!session.logged()||!session.courier()){ stopSelf(); return; } send(); h.postDelayed(tick,INTERVAL); }; tick.run(); } return START_STICKY; }
    void send(){ try{ fused.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY,null).addOnSuccessListener(l->{ if(l!=null) post(l); }); }catch(SecurityException ignored){} }
    void post(Location l){ try{ JSONObject b=new JSONObject(); b.put("lat",l.getLatitude()); b.put("lng",l.getLongitude()); b.put("accuracy",l.hasAccuracy()?l.getAccuracy():JSONObject.NULL); b.put("mock_location",Build.VERSION.SDK_INT>=31?l.isMock():l.isFromMockProvider()); api.post("/app_location.php",b,(o,e)->{}); }catch(Exception ignored){} }
    @Override public void onDestroy(){ if(tick!=null) h.removeCallbacks(tick); super.onDestroy(); }
    @Override public IBinder onBind(Intent i){ return null; }
}
