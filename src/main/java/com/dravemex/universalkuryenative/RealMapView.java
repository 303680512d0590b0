package com.dravemex.universalkuryenative;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live-tracking map: each courier drawn at its lat/lng on a plain grid, online in the brand colour, offline
 * in grey. The view spans the couriers' positions, or about 2 km around the fallback centre when there are none.
 */
public class RealMapView extends View {
    int brand=Color.BLUE; double cLat, cLng; JSONArray items=new JSONArray(); final Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
    public RealMapView(Context c){ super(c); }
    public void setBrand(int b){ brand=b; invalidate(); }
    public void setFallbackCenter(double lat,double lng){ cLat=lat; cLng=lng; invalidate(); }
    public void setItems(JSONArray a){ items=a==null?new JSONArray():a; invalidate(); }
    @Override protected void onDraw(Canvas c){ int w=getWidth(), h=getHeight(); float d=getResources().getDisplayMetrics().density; c.drawColor(Color.rgb(232,240,233)); p.setColor(Color.rgb(203,213,225)); p.setStrokeWidth(d); for(int i=1;i<6;i++){ c.drawLine(w*i/6f,0,w*i/6f,h,p); c.drawLine(0,h*i/6f,w,h*i/6f,p); }
        double minLa=cLat-0.01, maxLa=cLat+0.01, minLn=cLng-0.01, maxLn=cLng+0.01; if(items.length()>0){ minLa=minLn=Double.MAX_VALUE; maxLa=maxLn=-Double.MAX_VALUE; for(int i=0;i<items.length();i++){ JSONObject o=items.optJSONObject(i); if(o==null) continue; minLa=Math.min(minLa,o.optDouble("lat")); maxLa=Math.max(maxLa,o.optDouble("lat")); minLn=Math.min(minLn,o.optDouble("lng")); maxLn=Math.max(maxLn,o.optDouble("lng")); } double m=0.002; minLa-=m; maxLa+=m; minLn-=m; maxLn+=m; }
        p.setTextSize(12*d); for(int i=0;i<items.length();i++){ JSONObject o=items.optJSONObject(i); if(o==null) continue; float x=(float)((o.optDouble("lng")-minLn)/(maxLn-minLn)*w), y=(float)((maxLa-o.optDouble("lat"))/(maxLa-minLa)*h); p.setColor(o.optBoolean("online",true)?brand:Color.rgb(148,163,184)); c.drawCircle(x,y,9*d,p); p.setColor(Color.rgb(15,23,42)); c.drawText(o.optString("courier_name","Kurye"),x+12*d,y+4*d,p); } }
}
