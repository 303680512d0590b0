package com.dravemex.universalkuryenative;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/**
 * The start: runs the app in its host (Robolectric) against the stand-in API server, as a phone would, and prints
 * each screen's texts and saves it as target/apprun-N.png.
 * mvn -q test -Dtest=AppRun [-Duser=ali -Dpass=1234] [-Dtap=Profil,Kaydet,Çıkış,ofis:1234] [-Dlat=41.0371 -Dlng=28.9851] [-Dbackground=false] [-Ddata=file]
 * A tap of the form user:pass logs in on the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppHost {
    @Test public void run() throws Exception {
        serve(ApiServer.read(System.getProperty("data",System.getProperty("stub.data","stubs/data.json"))));
        phone(Double.parseDouble(System.getProperty("lat","41.0371")),Double.parseDouble(System.getProperty("lng","28.9851"))); if(System.getProperty("background","").equals("false")) org.robolectric.Shadows.shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity a=launch(); show(a,"start");
        String user=System.getProperty("user",""), pass=System.getProperty("pass","");
        if(user.length()>0){ login(a,user,pass); show(a,"Giriş Yap"); }
        for(String t:System.getProperty("tap","").split(",")) if(t.trim().length()>0){ String[] up=t.trim().split(":"); if(up.length==2) login(a,up[0],up[1]); else tap(a,t.trim()); show(a,t.trim()); }
    }
    static int step; static Object toast;
    static void show(Activity a,String name) throws Exception { System.out.println("== "+(++step)+". "+name+" =="); for(String s:texts(a)) System.out.println("  "+s); if(ShadowToast.getLatestToast()!=toast){ toast=ShadowToast.getLatestToast(); System.out.println("  (toast) "+ShadowToast.getTextOfLatestToast()); } View d=a.getWindow().getDecorView(); Bitmap b=Bitmap.createBitmap(d.getWidth(),d.getHeight(),Bitmap.Config.ARGB_8888); d.draw(new Canvas(b)); try(FileOutputStream o=new FileOutputStream("target/apprun-"+step+".png")){ b.compress(Bitmap.CompressFormat.PNG,100,o); } System.out.println("  (screenshot) target/apprun-"+step+".png"); }
}
