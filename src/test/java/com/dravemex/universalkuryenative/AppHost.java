package com.dravemex.universalkuryenative;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.ApiServer;

/**
 * The app's host: a Robolectric phone against the stand-in API server, with the steps a person takes. AppRun and the tests use it.
 */
@RunWith(RobolectricTestRunner.class) @Config(qualifiers="w360dp-h740dp-hdpi")
public abstract class AppHost {
    static ApiServer server; static LocationTrackingService service;

    @After public void stopServer(){ if(server!=null) server.stop(); server=null; service=null; }

    /** Starts the stand-in API server at the app's api_base_url. */
    static ApiServer serve(org.json.JSONObject data) throws Exception { server=new ApiServer(data,app().getString(R.string.api_base_url)); return server; }
    static Application app(){ return RuntimeEnvironment.getApplication(); }
    /** The device state of a phone set up for the app: permissions granted, location on at lat/lng, battery optimisation off. */
    static void phone(double lat,double lng){ shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.POST_NOTIFICATIONS); LocationManager lm=app().getSystemService(LocationManager.class); shadowOf(lm).setLocationEnabled(true); shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER,true); Location l=new Location(LocationManager.GPS_PROVIDER); l.setLatitude(lat); l.setLongitude(lng); l.setAccuracy(8); l.setTime(System.currentTimeMillis()); shadowOf(lm).simulateLocation(l); shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(),true); }
    /** Runs the main looper until no API call is pending, and starts each service the app asked for. */
    static void settle() throws Exception { for(int i=0,quiet=0;i<2000&&quiet<4;i++){ shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); if(ApiClient.pending.get()>0){ quiet=0; Thread.sleep(5); } else quiet++; }
        for(Intent s;(s=shadowOf(app()).getNextStartedService())!=null;){ if(service==null) service=Robolectric.buildService(LocationTrackingService.class,s).create().get(); service.onStartCommand(s,0,1); settle(); } }
    /** Clicks the first clickable, enabled view showing exactly this text, as a finger can. */
    static void tap(Activity a,String label) throws Exception { for(TextView t:views(a,TextView.class)) if(t.isClickable()&&t.isEnabled()&&t.getText().toString().equals(label)){ t.performClick(); settle(); return; } throw new AssertionError("Ekranda yok: "+label+" "+texts(a)); }
    static <T extends View> List<T> views(Activity a,Class<T> type){ List<T> out=new ArrayList<>(); collect(a.getWindow().getDecorView(),type,out); return out; }
    static <T extends View> void collect(View v,Class<T> type,List<T> out){ if(v.getVisibility()!=View.VISIBLE) return; if(type.isInstance(v)) out.add(type.cast(v)); if(v instanceof ViewGroup) for(int i=0;i<((ViewGroup)v).getChildCount();i++) collect(((ViewGroup)v).getChildAt(i),type,out); }
    /** The screen's texts in order: fields as [hint] when empty, switches with their state. */
    static List<String> texts(Activity a){ List<String> out=new ArrayList<>(); for(TextView t:views(a,TextView.class)){ String s=t.getText().toString(); if(t instanceof EditText&&s.isEmpty()) s="["+t.getHint()+"]"; if(t instanceof CompoundButton) s+=((CompoundButton)t).isChecked()?": açık":": kapalı"; if(!s.isEmpty()) out.add(s); } return out; }
    static MainActivity launch() throws Exception { MainActivity a=Robolectric.buildActivity(MainActivity.class).setup().get(); settle(); return a; }
    /** Logs in through the login screen; login(user) launches the app first, with the shipped password. */
    static MainActivity login(MainActivity a,String user,String pass) throws Exception { List<EditText> f=views(a,EditText.class); f.get(0).setText(user); f.get(1).setText(pass); tap(a,"Giriş Yap"); return a; }
    static MainActivity login(String user) throws Exception { return login(launch(),user,"1234"); }
}
