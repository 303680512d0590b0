/*
 * Builds every screen of the app in code inside one activity: the login form, a device-setup
 * checklist for couriers, and a shell with a brand-coloured header, a scrolling content area and a
 * bottom navigation bar whose tabs depend on the role. open() sends a navigation key to a page
 * builder. Each builder calls clear() and then fills content from an asynchronous api call whose
 * callback appends views. The page counter, current, todayShift, shiftInsideArea and the
 * trackingRefresh runnable on uiHandler are shared across these methods. onCreate must set up cfg,
 * session and api before any screen is drawn, and showShell must run before open because clear()
 * writes into content, pageTitle and pageSub.
 */
package com.dravemex.universalkuryenative;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Screens are replaced either by setContentView (login, setup, shell) or by emptying content
 * through clear(); no view survives a page change except through the fields below.
 */
public class MainActivity extends Activity {
    /**
     * All four are created once in onCreate; api is built from cfg and session, so it can only
     * exist after both are loaded, and every page builder goes through it.
     */
    Config cfg; Session session; ApiClient api; NotificationSettings notify;
    /**
     * current holds the active navigation key and decides the highlighted tab. page counts the
     * pages drawn by clear(), so a response that arrives after its page was left is dropped.
     */
    FusedLocationProviderClient fused; RealMapView liveMap; LinearLayout liveList, content, bottomNav, root; TextView pageTitle, pageSub, shiftStartButton; String current="home"; int page;
    /**
     * todayShift holds the last today-shift response and shiftInsideArea the last geofence result;
     * both feed updateShiftStartButton and the start button's click. setupScreen records that the
     * checklist is showing so onResume can redraw it after the user returns from system settings.
     */
    JSONObject todayShift; boolean shiftInsideArea=false; Runnable trackingRefresh; Handler uiHandler=new Handler(Looper.getMainLooper()); int brand; boolean setupScreen=false;

    /**
     * The order matters: api needs cfg and session, brand is read by every screen builder, and
     * notification channels are created before any notify call. A stored session skips the login
     * form entirely.
     */
    @Override public void onCreate(Bundle b){ super.onCreate(b); cfg=Config.load(this); session=new Session(this); api=new ApiClient(cfg,session); notify=new NotificationSettings(this); brand=Ui.brand(cfg); fused=LocationServices.getFusedLocationProviderClient(this); getWindow().setStatusBarColor(Ui.dark(brand)); NotificationCenter.createChannels(this); if(session.logged()) afterLogin(); else showLogin(); }
    /**
     * Login and onCreate both enter here; the setup screen's buttons call afterLoginContinue
     * directly.
     */
    void afterLogin(){ afterLoginContinue(); }
    /**
     * Clearing setupScreen stops onResume from reopening the checklist. Couriers land on the shift
     * page and everyone else on home; showShell has to come first so open finds bottomNav and
     * content.
     */
    void afterLoginContinue(){ setupScreen=false; if(session.courier()&&canStartTrackingService()) startTrackingService(); showShell(); open(session.courier()?"shift":"home"); }
    /**
     * Non-couriers always pass. Couriers need only fine location and an enabled provider here;
     * background location, notification and battery checks are left to deviceReadyForTracking,
     * which gates starting a shift.
     */
    boolean canStartTrackingService(){ return !session.courier() || (hasFineLocation() && gpsEnabled()); }


    /**
     * Only permissions still missing are requested, so an empty list shows no dialog.
     * POST_NOTIFICATIONS is a runtime permission only from API 33. The request code 100 is not
     * checked on return; onRequestPermissionsResult reacts the same for every code.
     */
    void requestRuntimePermissions(){ ArrayList<String> p=new ArrayList<>(); if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) p.add(Manifest.permission.ACCESS_FINE_LOCATION); if(Build.VERSION.SDK_INT>=33 && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)!=PackageManager.PERMISSION_GRANTED) p.add(Manifest.permission.POST_NOTIFICATIONS); if(!p.isEmpty()) requestPermissions(p.toArray(new String[0]),100); }
    /**
     * Below API 29 background access comes with fine location, so there is nothing to ask. Fine
     * location must be granted before background location can be requested, hence the detour. On
     * API 30 and later the app settings page is opened instead of a dialog; on 29 a direct request
     * with code 102 is made. Any exception also ends in app settings.
     */
    void requestBackgroundLocation(){ try{ if(Build.VERSION.SDK_INT<29) return; if(!hasFineLocation()){ requestRuntimePermissions(); return; } if(Build.VERSION.SDK_INT>=30){ openAppSettings(); } else { requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},102); } }catch(Exception ignored){ openAppSettings(); } }
    /**
     * After any permission dialog a logged-in courier gets the checklist redrawn so its rows show
     * the new grant state; other roles see no change.
     */
    @Override public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){ super.onRequestPermissionsResult(requestCode,permissions,grantResults); if(session!=null&&session.logged()&&session.courier()) showDeviceSetup(); }
    /**
     * Without fine location the service is not started. From API 26 a background-capable service
     * must be started with startForegroundService. Any failure to start is swallowed so the
     * calling screen still opens.
     */
    void startTrackingService(){ try{ if(!hasFineLocation()) return; Intent i=new Intent(this,LocationTrackingService.class); if(Build.VERSION.SDK_INT>=26) startForegroundService(i); else startService(i);}catch(Exception ignored){} }

    /**
     * getIdentifier returns 0 when no drawable named company_logo exists in this package, in which
     * case the bundled company_icon is used.
     */
    int appLogoRes(){ int id=getResources().getIdentifier("company_logo","drawable",getPackageName()); return id!=0?id:R.drawable.company_icon; }
    /**
     * radius is in dp and shapes the white background; the displayed size comes from the layout
     * params each caller passes.
     */
    ImageView logoView(int size,int radius){ ImageView i=new ImageView(this); i.setImageResource(appLogoRes()); i.setScaleType(ImageView.ScaleType.CENTER_INSIDE); i.setPadding(Ui.dp(this,10),Ui.dp(this,10),Ui.dp(this,10),Ui.dp(this,10)); i.setBackground(Ui.round(Color.WHITE,Ui.dp(this,radius))); return i; }

    boolean hasFineLocation(){ return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED; }
    /**
     * Before API 29 there is no separate background permission, so this reports true there.
     */
    boolean hasBackgroundLocation(){ return Build.VERSION.SDK_INT<29 || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)==PackageManager.PERMISSION_GRANTED; }
    /**
     * Before API 33 notifications need no runtime permission, so this reports true there.
     */
    boolean hasNotificationPermission(){ return Build.VERSION.SDK_INT<33 || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)==PackageManager.PERMISSION_GRANTED; }
    /**
     * Either the GPS or the network provider counts as enabled; a missing service or any exception
     * reports false.
     */
    boolean gpsEnabled(){ try{ LocationManager lm=(LocationManager)getSystemService(LOCATION_SERVICE); return lm!=null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)); }catch(Exception ignored){ return false; } }
    /**
     * A null PowerManager reports false, but an exception reports true, so a failing query does
     * not block the courier.
     */
    boolean batteryAllowed(){ try{ PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE); return pm!=null && pm.isIgnoringBatteryOptimizations(getPackageName()); }catch(Exception ignored){ return true; } }
    /**
     * All five checks must pass. This is the stricter gate used for the checklist, the shift
     * warning card and every attempt to start a shift.
     */
    boolean deviceReadyForTracking(){ return hasFineLocation() && hasBackgroundLocation() && hasNotificationPermission() && gpsEnabled() && batteryAllowed(); }
    /**
     * Returns only the first character, upper-cased; null, empty or blank input gives "K".
     * Example: "  ayşe" becomes "A".
     */
    String initials(String n){ if(n==null) n="K"; n=n.trim(); if(n.length()==0) return "K"; return n.substring(0,1).toUpperCase(); }
    void toast(String s){ Toast.makeText(this,s,Toast.LENGTH_LONG).show(); }
    /**
     * Returns true when the caller should stop. A reply with ok false shows the server's message,
     * and a missing ok field also counts as failure. An exception or null reply shows the
     * connection message. Example: {"ok":false,"message":"X"} toasts X and returns true.
     */
    boolean fail(JSONObject o,Exception e){ if(e!=null||o==null||!o.optBoolean("ok",false)){ toast(e==null&&o!=null?o.optString("message","İşlem başarısız."):"Bağlantı hatası. API adresini kontrol edin."); return true; } return false; }
    /**
     * Maps the accepted aliases onto courier, restaurant or admin after trimming and lower-casing;
     * unknown roles pass through lower-cased and null gives "". Example: " Kurye " becomes
     * "courier".
     */
    String normalizeRole(String role){ if(role==null) return ""; role=role.trim().toLowerCase(); if("kurye".equals(role) || "courier".equals(role)) return "courier"; if("restoran".equals(role) || "restaurant".equals(role) || "business".equals(role)) return "restaurant"; if("admin".equals(role) || "ofis".equals(role)) return "admin"; return role; }
    /**
     * Any role other than admin or restaurant, including an unrecognised one, is labelled as
     * courier.
     */
    String roleLabel(){ return "admin".equals(session.role())?"Admin":("restaurant".equals(session.role())?"Restoran":"Kurye"); }
    /**
     * The session is kept unless the server confirms with ok true, and the server's message is
     * shown otherwise. On confirmation the tracking service is stopped before the session is
     * cleared, then the login form replaces the shell.
     */
    void doLogout(){ try{ JSONObject b=new JSONObject(); b.put("event","logout_request"); api.post("/app_logout.php",b,(o,e)->{ if(e!=null||o==null||!o.optBoolean("ok",false)){ toast(e==null&&o!=null?o.optString("message","Aktif vardiyada çıkış yapılamaz."):"Çıkış doğrulanamadı. Bağlantıyı kontrol edin."); return; } stopService(new Intent(this,LocationTrackingService.class)); session.clear(); showLogin(); }); }catch(Exception e){ toast("Çıkış yapılamadı."); } }

    /**
     * The gradient runs from the brand colour through its dark shade to a fixed navy; the logo is
     * 96 dp.
     */
    public void showLogin(){ ScrollView sc=new ScrollView(this); LinearLayout root=Ui.v(this); root.setPadding(Ui.dp(this,22),Ui.dp(this,50),Ui.dp(this,22),Ui.dp(this,22)); root.setGravity(Gravity.CENTER_HORIZONTAL); sc.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,new int[]{brand,Ui.dark(brand),Color.rgb(7,18,42)})); sc.addView(root); ImageView logo=logoView(96,28); root.addView(logo,new LinearLayout.LayoutParams(Ui.dp(this,96),Ui.dp(this,96))); root.addView(Ui.space(this,16)); TextView title=Ui.text(this,cfg.appName,27,Color.WHITE,Typeface.BOLD); title.setGravity(Gravity.CENTER); root.addView(title); root.addView(Ui.space(this,24));
        // The username is trimmed but the password is sent as typed. The button stays disabled
        // while the request runs and is re-enabled on every failure path, so a double tap cannot
        // send two logins. The role is normalised before saving, and the display name comes from
        // user.name with company_name as fallback. afterLogin runs 80 ms later; if it throws, the
        // shell is opened directly with the same courier/home choice.
        LinearLayout card=Ui.premiumCard(this,brand); root.addView(card,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); card.addView(Ui.section(this,"Giriş")); card.addView(Ui.space(this,12)); EditText u=Ui.input(this,"Kullanıcı adı / telefon"); card.addView(u,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,56))); card.addView(Ui.space(this,10)); EditText p=Ui.password(this,"Şifre"); card.addView(p,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,56))); card.addView(Ui.space(this,16)); TextView login=Ui.button(this,"Giriş Yap",brand); card.addView(login,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,54))); TextView s=Ui.sub(this,""); s.setGravity(Gravity.CENTER); card.addView(Ui.space(this,10)); card.addView(s); login.setOnClickListener(v->{ String user=u.getText().toString().trim(), pass=p.getText().toString(); if(user.length()==0||pass.length()==0){ s.setText("Bilgileri girin."); return; } s.setText("Giriş yapılıyor..."); login.setEnabled(false); try{ JSONObject b=new JSONObject(); b.put("username",user); b.put("password",pass); api.post("/mobile_login.php",b,(o,e)->{ if(e==null&&o!=null&&o.optBoolean("ok")){ try{ String r=normalizeRole(o.optString("role")); JSONObject usr=o.optJSONObject("user"); String name=usr!=null?usr.optString("name",usr.optString("company_name","")):""; session.save(o.optString("token"),r,name); s.setText("Giriş başarılı."); uiHandler.postDelayed(()->{ try{ afterLogin(); }catch(Exception ignored){ setupScreen=false; showShell(); open(session.courier()?"shift":"home"); } },80); }catch(Exception ignored){ login.setEnabled(true); s.setText("Giriş tamamlandı ama ekran açılamadı. Uygulamayı kapatıp tekrar açın."); } } else {login.setEnabled(true); s.setText(o!=null?o.optString("message","Giriş başarısız."):"Bağlantı hatası."); } }); }catch(Exception e){login.setEnabled(true); s.setText("Giriş yapılamadı."); } }); setContentView(sc); }

    /**
     * setupScreen is set first so onResume can redraw this screen. Every row reads the live state
     * only at draw time, so the screen must be rebuilt to show changes; that is why the buttons
     * and onResume call showDeviceSetup again.
     */
    void showDeviceSetup(){ setupScreen=true; ScrollView sc=new ScrollView(this); LinearLayout root=Ui.v(this); root.setPadding(Ui.dp(this,18),Ui.dp(this,34),Ui.dp(this,18),Ui.dp(this,18)); root.setGravity(Gravity.CENTER_HORIZONTAL); sc.setBackgroundColor(Color.rgb(247,250,255)); sc.addView(root); ImageView logo=logoView(88,26); root.addView(logo,new LinearLayout.LayoutParams(Ui.dp(this,88),Ui.dp(this,88))); root.addView(Ui.space(this,14)); TextView t=Ui.text(this,"Takip Kurulumu",24,Color.rgb(15,23,42),Typeface.BOLD); t.setGravity(Gravity.CENTER); root.addView(t); TextView d=Ui.text(this,"Konum izni: Her zaman izin ver seçilmeli.",14,Color.rgb(71,85,105),Typeface.BOLD); d.setGravity(Gravity.CENTER); root.addView(d,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); root.addView(Ui.space(this,16)); LinearLayout card=Ui.premiumCard(this,brand); root.addView(card,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); addSetupRow(card,"Konum izni",hasFineLocation()); addSetupRow(card,"Her zaman konum izni",hasBackgroundLocation()); addSetupRow(card,"Bildirim izni",hasNotificationPermission()); addSetupRow(card,"GPS / Konum servisi",gpsEnabled()); addSetupRow(card,"Pil optimizasyonu kapalı",batteryAllowed()); card.addView(Ui.space(this,12));
 // The first button asks for fine location and notifications; the second goes through
 // requestBackgroundLocation, which first asks for fine location if it is still missing.
 TextView ask=Ui.button(this,"Konum İznini Ver",brand); card.addView(ask,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,50))); ask.setOnClickListener(v->requestRuntimePermissions()); card.addView(Ui.space(this,8)); TextView askBackground=Ui.outlineButton(this,"Her Zaman Konum İzni",brand); card.addView(askBackground,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48))); askBackground.setOnClickListener(v->requestBackgroundLocation()); card.addView(Ui.space(this,8));
 // The check button is grey when the device was not ready at draw time. Tapping it re-evaluates
 // all five conditions: when they hold, the shell opens, otherwise the checklist is redrawn. The
 // back button opens the shell either way; the courier page then shows its warning card, and
 // starting a shift stays blocked.
 TextView battery=Ui.outlineButton(this,"Pil Optimizasyonunu Kapat",brand); card.addView(battery,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48))); battery.setOnClickListener(v->openBatterySettings()); card.addView(Ui.space(this,8)); TextView location=Ui.outlineButton(this,"Konum Ayarını Aç",brand); card.addView(location,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48))); location.setOnClickListener(v->openLocationSettings()); card.addView(Ui.space(this,8)); TextView settings=Ui.outlineButton(this,"Uygulama Ayarları",brand); card.addView(settings,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48))); settings.setOnClickListener(v->openAppSettings()); card.addView(Ui.space(this,12)); TextView check=Ui.button(this,"Kontrol Et",deviceReadyForTracking()?brand:Color.rgb(148,163,184)); card.addView(check,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,52))); check.setOnClickListener(v->{ if(deviceReadyForTracking()){ toast("Takip hazır."); afterLoginContinue(); } else{ toast("Her zaman konum izni gerekli."); showDeviceSetup(); } }); card.addView(Ui.space(this,8)); TextView skip=Ui.outlineButton(this,"Panele Dön",brand); card.addView(skip,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48))); skip.setOnClickListener(v->{ toast(deviceReadyForTracking()?"Takip hazır.":"Vardiya başlatma pasif."); afterLoginContinue(); }); card.addView(Ui.space(this,8)); TextView note=Ui.text(this,"Ayarlar > Konum > Her zaman izin ver",13,Color.rgb(100,116,139),Typeface.BOLD); note.setGravity(Gravity.CENTER); card.addView(note,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); setContentView(sc); }
    /**
     * The name takes the remaining width through weight 1, and the status sits in a fixed 86 dp
     * column, green when ok and red otherwise.
     */
    void addSetupRow(LinearLayout p,String name,boolean ok){ LinearLayout r=Ui.row(this); r.addView(Ui.text(this,name,14,Color.rgb(15,23,42),Typeface.BOLD),new LinearLayout.LayoutParams(0,WRAP_CONTENT,1)); TextView tv=Ui.text(this,ok?"Tamam":"Eksik",13,ok?Color.rgb(22,163,74):Color.rgb(220,38,38),Typeface.BOLD); tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); r.addView(tv,new LinearLayout.LayoutParams(Ui.dp(this,86),MATCH_PARENT)); p.addView(r); p.addView(Ui.space(this,7)); }
    /**
     * Opens the system prompt for exempting this package from battery optimisation; if no activity
     * handles it, app settings open instead.
     */
    void openBatterySettings(){ try{ startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:"+getPackageName()))); }catch(Exception e){ openAppSettings(); } }
    /**
     * Falls back to app settings when the location settings screen cannot be opened.
     */
    void openLocationSettings(){ try{ startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)); }catch(Exception e){ openAppSettings(); } }
    /**
     * Errors are ignored here because this is the last fallback of the other settings helpers.
     */
    void openAppSettings(){ try{ Intent i=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); i.setData(Uri.parse("package:"+getPackageName())); startActivity(i); }catch(Exception ignored){} }

    /**
     * Stores root, content, pageTitle, pageSub and bottomNav in fields that clear() and buildNav()
     * depend on. The ScrollView gets weight 1 so it fills the space between the 84 dp header and
     * the 72 dp navigation bar; the 92 dp bottom padding on content leaves the last rows clear of
     * the bar.
     */
    public void showShell(){ root=Ui.v(this); root.setBackgroundColor(Color.rgb(247,250,255)); setContentView(root); LinearLayout h=Ui.h(this); h.setPadding(Ui.dp(this,16),Ui.dp(this,12),Ui.dp(this,12),Ui.dp(this,12)); h.setBackgroundColor(brand); root.addView(h,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,84))); ImageView logo=logoView(50,18); h.addView(logo,new LinearLayout.LayoutParams(Ui.dp(this,50),Ui.dp(this,50))); LinearLayout tt=Ui.v(this); tt.setPadding(Ui.dp(this,12),0,0,0); pageTitle=Ui.text(this,cfg.companyName,18,Color.WHITE,Typeface.BOLD); pageSub=Ui.text(this,roleLabel(),12,Color.argb(230,255,255,255),Typeface.NORMAL); tt.addView(pageTitle); tt.addView(pageSub); h.addView(tt,new LinearLayout.LayoutParams(0,MATCH_PARENT,1)); TextView out=Ui.text(this,"Çıkış",13,Color.WHITE,Typeface.BOLD); out.setGravity(Gravity.CENTER); out.setOnClickListener(v->doLogout()); h.addView(out,new LinearLayout.LayoutParams(Ui.dp(this,64),MATCH_PARENT)); ScrollView sc=new ScrollView(this); content=Ui.v(this); content.setPadding(Ui.dp(this,14),Ui.dp(this,14),Ui.dp(this,14),Ui.dp(this,92)); sc.addView(content); root.addView(sc,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); bottomNav=Ui.h(this); bottomNav.setPadding(Ui.dp(this,6),Ui.dp(this,7),Ui.dp(this,6),Ui.dp(this,7)); bottomNav.setBackgroundColor(Color.WHITE); root.addView(bottomNav,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,72))); buildNav(); }
    /**
     * Couriers get four tabs, restaurants six and everyone else eight. The tab whose key equals
     * current is drawn in the brand colour on a rounded soft background. Each lambda captures its
     * own k, so a tap opens that tab's key.
     */
    void buildNav(){ bottomNav.removeAllViews(); String[] keys,labels; if(session.courier()){ keys=new String[]{"shift","payroll","profile","notify"}; labels=new String[]{"Vardiya","Hakediş","Profil","Bildirim"}; } else if(session.restaurant()){ keys=new String[]{"home","map","team","shift","payroll","notify"}; labels=new String[]{"Özet","Takip","Kurye","Vardiya","Ödeme","Bildirim"}; } else { keys=new String[]{"home","map","couriers","restaurants","attendance","shift","payroll","notify"}; labels=new String[]{"Özet","Takip","Kurye","Restoran","Mesai","Vardiya","Hakediş","Bildirim"}; } for(int i=0;i<keys.length;i++){ String k=keys[i]; boolean a=k.equals(current); TextView b=Ui.text(this,labels[i],10,a?brand:Color.rgb(71,85,105),Typeface.BOLD); b.setGravity(Gravity.CENTER); b.setBackground(a?Ui.round(Ui.softBrand(brand),Ui.dp(this,16)):null); b.setOnClickListener(v->open(k)); bottomNav.addView(b,new LinearLayout.LayoutParams(0,MATCH_PARENT,1)); } }
    /**
     * current is set before buildNav so the new tab is highlighted. team and couriers both show
     * the courier list, and any unknown key falls back to the dashboard.
     */
    void open(String k){ current=k; if(bottomNav!=null) buildNav(); session.setLastScreen(k); if("home".equals(k)) dashboard(); else if("map".equals(k)) tracking(); else if("team".equals(k) || "couriers".equals(k)) entities("courier"); else if("restaurants".equals(k)) entities("restaurant"); else if("attendance".equals(k)) attendanceLogs(); else if("shift".equals(k)) shifts(); else if("payroll".equals(k)) payroll(); else if("notify".equals(k)) notifications(); else if("profile".equals(k)) profile(); else dashboard(); }
    /**
     * Incrementing page makes callbacks from the previous page fail their p!=page check, and
     * removing trackingRefresh stops the live map polling once the tracking page is left. s must
     * not be null because its length is read.
     */
    void clear(String t,String s){ page++; if(trackingRefresh!=null){ uiHandler.removeCallbacks(trackingRefresh); trackingRefresh=null; } content.removeAllViews(); pageTitle.setText(t); pageSub.setText(s); content.addView(Ui.title(this,t)); if(s.length()>0) content.addView(Ui.sub(this,s)); content.addView(Ui.space(this,10)); }
    /**
     * The separator is added only when b is non-empty, so meta("A","") gives just "A".
     */
    TextView meta(String a,String b){ return Ui.text(this,a + (b.length()>0?" · "+b:""),12,Color.rgb(100,116,139),Typeface.BOLD); }
    /**
     * The left column takes the remaining width. The sub line and the 94 dp right column are added
     * only when their text is non-empty, so callers can append extra views such as a call button
     * to the row.
     */
    LinearLayout compactRow(String title,String sub,String right){ LinearLayout r=Ui.row(this); LinearLayout left=Ui.v(this); TextView t=Ui.text(this,title,15,Color.rgb(15,23,42),Typeface.BOLD); left.addView(t); if(sub!=null && sub.length()>0) left.addView(Ui.text(this,sub,12,Color.rgb(100,116,139),Typeface.NORMAL)); r.addView(left,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1)); if(right!=null && right.length()>0){ TextView rv=Ui.text(this,right,14,brand,Typeface.BOLD); rv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); r.addView(rv,new LinearLayout.LayoutParams(Ui.dp(this,94),MATCH_PARENT)); } return r; }
    TextView callButton(String phone){ TextView b=Ui.ghostButton(this,"Ara",brand); b.setOnClickListener(v->callPhone(phone)); return b; }
    /**
     * Every character except digits and plus is removed, so " +90 (555) 12 34" becomes
     * "+905551234". Uri.encode leaves the plus as is. ACTION_DIAL only opens the dialer with the
     * number filled in, so no call permission is needed.
     */
    void callPhone(String phone){ String p=phone==null?"":phone.trim(); if(p.length()==0){ toast("Telefon numarası yok."); return; } String clean=p.replaceAll("[^0-9+]",""); try{ Intent i=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+Uri.encode(clean,"+"))); startActivity(i); }catch(Exception e){ toast("Arama ekranı açılamadı."); } }

    /**
     * A header card with the panel name for the role comes first, then one row per entry of cards
     * with label on the left and value on the right.
     */
    void dashboard(){ clear("Özet",roleLabel()); api.get("/app_dashboard.php",(o,e)->{ if(fail(o,e)) return; JSONArray c=o.optJSONArray("cards"); LinearLayout box=Ui.premiumCard(this,brand); box.addView(Ui.text(this,session.restaurant()?"Restoran Paneli":(session.admin()?"Operasyon Paneli":"Kurye Paneli"),20,Color.rgb(15,23,42),Typeface.BOLD)); box.addView(Ui.text(this,cfg.companyName,13,Color.rgb(100,116,139),Typeface.BOLD)); content.addView(box,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); content.addView(Ui.space(this,10)); for(int i=0;c!=null&&i<c.length();i++){ JSONObject x=c.optJSONObject(i); LinearLayout row=compactRow(x.optString("label"),"",x.optString("value")); content.addView(row); content.addView(Ui.space(this,7)); } }); }

    void shifts(){ if(session.courier()) courierShift(); else shiftList(); }
    /**
     * Matching is by substring on the lower-cased label, and the first matching group wins: mola,
     * sabit or bek give amber; koptu, risk, eksik or kapandı give red; aktif, onay or hareket give
     * green; anything else gets the brand colour. Example: "Aktif mola" is amber because the first
     * group is tested first.
     */
    int statusFg(String s){ String q=s==null?"":s.toLowerCase(); if(q.contains("mola")||q.contains("sabit")||q.contains("bek")) return Color.rgb(146,64,14); if(q.contains("koptu")||q.contains("risk")||q.contains("eksik")||q.contains("kapandı")) return Color.rgb(153,27,27); if(q.contains("aktif")||q.contains("onay")||q.contains("hareket")) return Color.rgb(22,101,52); return brand; }
    /**
     * Uses the same hue as statusFg with alpha 28 of 255, about 11 percent, as a faint background
     * tint.
     */
    int statusBg(String s){ int c=statusFg(s); return Color.argb(28,Color.red(c),Color.green(c),Color.blue(c)); }
    /**
     * A null or empty status shows the default label, and statusFg(null) gives it the brand
     * colour.
     */
    TextView badge(String status){ return Ui.pill(this,status==null||status.length()==0?"Onaylı":status,statusFg(status),statusBg(status)); }
    /**
     * The card shows day and date on the left, hours in a 76 dp right column only when given, a
     * large time line with the status badge, then the place underneath.
     */
    LinearLayout premiumSlot(String day,String date,String time,String place,String status,String hours){ LinearLayout box=Ui.v(this); box.setPadding(Ui.dp(this,12),Ui.dp(this,10),Ui.dp(this,12),Ui.dp(this,10)); box.setBackground(Ui.strokeBg(Color.WHITE,1,Color.rgb(219,229,244),Ui.dp(this,18))); box.setElevation(Ui.dp(this,1)); LinearLayout head=Ui.row(this); head.setPadding(0,0,0,0); head.setBackgroundColor(Color.TRANSPARENT); LinearLayout dinfo=Ui.v(this); TextView dayT=Ui.text(this,day,12,Color.rgb(100,116,139),Typeface.BOLD); TextView dateT=Ui.text(this,date,16,Color.rgb(15,23,42),Typeface.BOLD); dinfo.addView(dayT); dinfo.addView(dateT); head.addView(dinfo,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1)); if(hours!=null && hours.length()>0){ TextView h=Ui.text(this,hours,13,brand,Typeface.BOLD); h.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); head.addView(h,new LinearLayout.LayoutParams(Ui.dp(this,76),MATCH_PARENT)); } box.addView(head); box.addView(Ui.space(this,8)); LinearLayout mid=Ui.h(this); TextView timeT=Ui.text(this,time,24,Color.rgb(15,23,42),Typeface.BOLD); mid.addView(timeT,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1)); mid.addView(badge(status)); box.addView(mid); TextView placeT=Ui.text(this,place,14,Color.rgb(71,85,105),Typeface.BOLD); placeT.setPadding(0,Ui.dp(this,4),0,0); box.addView(placeT); return box; }
    /**
     * The banner is appended at the current end of content, so courierShift calls this before
     * adding the shift slot to place it on top.
     */
    void addMolaBanner(){ LinearLayout b=Ui.v(this); b.setPadding(Ui.dp(this,18),Ui.dp(this,14),Ui.dp(this,18),Ui.dp(this,14)); b.setBackground(Ui.round(Color.rgb(255,237,213),Ui.dp(this,20))); TextView t=Ui.text(this,"MOLA",32,Color.rgb(154,52,18),Typeface.BOLD); t.setGravity(Gravity.CENTER); b.addView(t,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); TextView s=Ui.text(this,"Mesai molada",14,Color.rgb(154,52,18),Typeface.BOLD); s.setGravity(Gravity.CENTER); b.addView(s,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); content.addView(b,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); content.addView(Ui.space(this,12)); }

    /**
     * Posts a local reminder at most once per shift start, only when shift notifications are
     * enabled and the server state is too_early or ready; any parse or lookup failure ends
     * silently.
     */
    void maybeShiftReminder(JSONObject o){
        try{
            if(!notify.shift()) return;
            JSONObject shift=o.optJSONObject("shift"); if(shift==null) return;
            String state=o.optString("state",""); if(!"too_early".equals(state)&&!"ready".equals(state)) return;
            // date and start_time joined by a space must fit yyyy-MM-dd HH:mm; otherwise parse
            // throws and the catch ends the method without a reminder.
            String stamp=shift.optString("date","")+" "+shift.optString("start_time","");
            SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            // remaining is in milliseconds. Example: a start 10 minutes away gives 600000, which
            // is at most 900000, so a reminder is posted; 20 minutes away gives 1200000 and
            // nothing happens; a start already passed gives a negative value and nothing happens.
            long remaining=f.parse(stamp).getTime()-System.currentTimeMillis();
            // remind only within the last 15 minutes before the shift starts
            if(remaining<=0L||remaining>900000L) return;
            // The key includes the stamp, so reopening the page for the same shift does not notify
            // again, while a different shift gets its own key.
            String key="rem_"+stamp; SharedPreferences prefs=getSharedPreferences("shift_reminders",MODE_PRIVATE); if(prefs.getBoolean(key,false)) return;
            // The fixed id 332 means a later reminder replaces an earlier one still shown instead
            // of stacking.
            NotificationCenter.notify(this,"shift",332,"Vardiya","Vardiyan 15 dakika içinde başlıyor.");
            // The flag is stored only after notify returns, so an exception there leaves the
            // reminder eligible on the next load.
            prefs.edit().putBoolean(key,true).apply();
        }catch(Exception ignored){}
    }
    /**
     * p is taken right after clear() so the callback can tell whether the courier is still on this
     * page. The tracking service is (re)started when allowed, and a warning card with a link to
     * the checklist is shown when the stricter readiness check fails.
     */
    void courierShift(){ clear("Vardiya",""); int p=page; if(canStartTrackingService()) startTrackingService(); if(!deviceReadyForTracking()){ LinearLayout warn=Ui.premiumCard(this,brand); warn.addView(Ui.text(this,"Konum izni eksik",17,Color.rgb(15,23,42),Typeface.BOLD)); warn.addView(Ui.text(this,"Her zaman izin ver seçilmeli.",13,Color.rgb(100,116,139),Typeface.BOLD)); TextView fix=Ui.outlineButton(this,"Ayarlar",brand); warn.addView(Ui.space(this,8)); warn.addView(fix,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,46))); fix.setOnClickListener(v->showDeviceSetup()); content.addView(warn); content.addView(Ui.space(this,12)); }
    // A stale or failed response is dropped. The response is stored in todayShift for the button
    // logic. The break banner appears when on_break is true or state equals on_break. The start
    // button first shows a grey placeholder, then updateShiftStartButton(null) labels it from the
    // server fields, and refreshShiftLocationState relabels it once a location arrives. The click
    // checks readiness, can_start and shiftInsideArea as they are at tap time. weeklyShifts runs
    // last so its header sits below the button.
    api.get("/app_today_shift.php",(o,e)->{ if(fail(o,e)||p!=page) return; todayShift=o; JSONObject s=o.optJSONObject("shift"); String stateLabel=o.optString("state_label","Vardiya"); if(o.optBoolean("on_break",false)||"on_break".equals(o.optString("state"))) addMolaBanner(); if(s==null) content.addView(premiumSlot("BUGÜN","Vardiya yok","--:--","Atanmış vardiya bulunmuyor","Boş","")); else { maybeShiftReminder(o); String date=s.optString("date",""); String tm=s.optString("start_time","")+" - "+s.optString("end_time",""); String pl=s.optString("restaurant_name","Restoran"); String hrs=s.optString("payable_hours","0")+" sa"; content.addView(premiumSlot("BUGÜN",date,tm,pl,stateLabel,hrs)); } content.addView(Ui.space(this,12)); shiftStartButton=Ui.button(this,"Konum kontrol ediliyor",Color.rgb(148,163,184)); content.addView(shiftStartButton,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,56))); shiftStartButton.setOnClickListener(v->{ if(!deviceReadyForTracking()){ toast("Her zaman konum izni gerekli."); showDeviceSetup(); return; } if(todayShift.optBoolean("can_start",false) && shiftInsideArea) startShiftWithLocation(); else { toast(todayShift.optString("message","Restoran başlangıç alanında değilsiniz.")); refreshShiftLocationState(); } }); updateShiftStartButton(null); refreshShiftLocationState(); content.addView(Ui.space(this,16)); weeklyShifts(); }); }
    /**
     * The page is captured at call time, which is the same page courierShift drew. The header is
     * added immediately and the rows when the response arrives. An empty list shows one
     * placeholder slot, and hours get the " sa" suffix only when present.
     */
    void weeklyShifts(){ int p=page; LinearLayout hd=Ui.row(this); hd.setPadding(Ui.dp(this,2),0,Ui.dp(this,2),0); hd.setBackgroundColor(Color.TRANSPARENT); hd.addView(Ui.text(this,"Haftalık Vardiya",18,Color.rgb(15,23,42),Typeface.BOLD),new LinearLayout.LayoutParams(0,WRAP_CONTENT,1)); content.addView(hd); content.addView(Ui.space(this,8)); api.get("/app_shifts.php",(o,e)->{ if(fail(o,e)||p!=page) return; JSONArray a=o.optJSONArray("shifts"); if(a==null || a.length()==0){ content.addView(premiumSlot("HAFTA","Kayıt yok","--:--","Vardiya planı yok","Boş","")); return; } for(int i=0;i<a.length();i++){ JSONObject s=a.optJSONObject(i); String day=s.optString("day","").toUpperCase(); String date=s.optString("date",""); String tm=s.optString("start_time","")+" - "+s.optString("end_time",""); String rs=s.optString("restaurant_name","Restoran"); String st=s.optString("status_label","Onaylı"); String hr=s.optString("payable_hours",""); if(hr.length()>0) hr+=" sa"; content.addView(premiumSlot(day,date,tm,rs,st,hr)); content.addView(Ui.space(this,8)); } }); }
    /**
     * Without fine location the permission is requested and the button marked outside the area.
     * Otherwise a fresh high-accuracy fix is tried; when it is null or the call throws, the last
     * known location is used. If both are null, shiftInsideArea is false and the button says the
     * location could not be read.
     */
    void refreshShiftLocationState(){ if(!session.courier()||todayShift==null||shiftStartButton==null) return; if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){ requestRuntimePermissions(); shiftInsideArea=false; updateShiftStartButton("Konum izni gerekli"); return; } try{ fused.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY,null).addOnSuccessListener(l->{ if(l==null){ fused.getLastLocation().addOnSuccessListener(x->{ if(x==null){ shiftInsideArea=false; updateShiftStartButton("Konum alınamadı"); } else evaluateShiftArea(x); }); } else evaluateShiftArea(l); }); } catch(Exception e){ try{ fused.getLastLocation().addOnSuccessListener(l->{ if(l==null){ shiftInsideArea=false; updateShiftStartButton("Konum alınamadı"); } else evaluateShiftArea(l); }); }catch(Exception x){ shiftInsideArea=false; updateShiftStartButton("Konum alınamadı"); } } }
    /**
     * The work area is read from the response top level or, failing that, from the nested shift. A
     * radius of 0 or less, or a latitude or longitude of exactly 0, counts as undefined. Example:
     * radius 150 and distance 212.4 m give shiftInsideArea false and the label "Restorana yaklaşın
     * · 212 m". When can_start is false, the server's message replaces the label whatever the
     * distance.
     */
    void evaluateShiftArea(Location l){ JSONObject a=todayShift.optJSONObject("work_area"); if(a==null&&todayShift.optJSONObject("shift")!=null) a=todayShift.optJSONObject("shift").optJSONObject("work_area"); boolean can=todayShift.optBoolean("can_start",false); if(a==null||a.optDouble("radius",0)<=0||a.optDouble("lat",0)==0||a.optDouble("lng",0)==0){ shiftInsideArea=false; updateShiftStartButton("Restoran alanı tanımlı değil"); return; } double d=distanceMeters(l.getLatitude(),l.getLongitude(),a.optDouble("lat"),a.optDouble("lng")); shiftInsideArea=d<=a.optDouble("radius",0); String txt=shiftInsideArea?"Vardiyayı Başlat":("Restorana yaklaşın · "+Math.round(d)+" m"); if(!can) txt=todayShift.optString("message","Vardiya başlatılamaz."); updateShiftStartButton(txt); }
    // the button is never disabled: a tap opens the setup screen, starts the shift, or shows the message and re-measures
    void updateShiftStartButton(String label){ if(shiftStartButton==null||todayShift==null) return; boolean ready=deviceReadyForTracking(); boolean enabled=ready&&todayShift.optBoolean("can_start",false)&&shiftInsideArea; String text=label!=null?label:(enabled?"Vardiyayı Başlat":todayShift.optString("message","Vardiya başlatılamaz.")); if(!ready) text="Konum izni eksik"; shiftStartButton.setText(text); shiftStartButton.setBackground(Ui.round(enabled?brand:Color.rgb(148,163,184),Ui.dp(this,18))); }
    /**
     * Haversine great-circle distance on a sphere of radius 6371000 m, in metres. Example: two
     * points 0.001 degrees of latitude apart on the same meridian give 6371000 × 0.001 × π/180 ≈
     * 111.2 m.
     */
    static double distanceMeters(double la1,double ln1,double la2,double ln2){ double r=6371000; double dLat=Math.toRadians(la2-la1), dLng=Math.toRadians(ln2-ln1); double x=Math.sin(dLat/2)*Math.sin(dLat/2)+Math.cos(Math.toRadians(la1))*Math.cos(Math.toRadians(la2))*Math.sin(dLng/2)*Math.sin(dLng/2); double c=2*Math.atan2(Math.sqrt(x),Math.sqrt(1-x)); return r*c; }
    /**
     * Readiness and fine location are checked again because they may have changed since the button
     * was drawn. A fresh fix is preferred, with the last known location as fallback; a null
     * location only toasts and sends nothing.
     */
    void startShiftWithLocation(){ if(!deviceReadyForTracking()){ toast("Her zaman konum izni gerekli."); showDeviceSetup(); return; } if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){ requestRuntimePermissions(); toast("Konum izni gerekli."); return; } try{ fused.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY,null).addOnSuccessListener(l->{ if(l==null){ toast("Konum alınamadı."); return; } punchStart(l); }); }catch(Exception e){ try{ fused.getLastLocation().addOnSuccessListener(l->{ if(l==null){ toast("Konum alınamadı."); return; } punchStart(l); }); }catch(Exception x){ toast("Konum alınamadı."); } } }
    /**
     * The request carries the coordinates, the accuracy (or JSON null when the fix has none) and
     * whether the fix is mocked. On success a notification with id 221 and a toast show the server
     * message, then courierShift redraws the page with fresh state. An exception while building
     * the body is ignored and nothing is sent.
     */
    void punchStart(Location l){ try{ JSONObject b=new JSONObject(); b.put("type","start"); b.put("lat",l.getLatitude()); b.put("lng",l.getLongitude()); b.put("accuracy",l.hasAccuracy()?l.getAccuracy():JSONObject.NULL); b.put("mock_location",isMockLocation(l)); api.post("/app_attendance.php",b,(o,e)->{ if(fail(o,e)) return; NotificationCenter.notify(this,"shift",221,"Vardiya",o.optString("message","Vardiya başladı.")); toast(o.optString("message","Vardiya başladı.")); courierShift(); }); }catch(Exception e){} }
    /**
     * From API 31 isMock is used; otherwise, or if that throws, the older isFromMockProvider. Any
     * remaining failure reports false.
     */
    boolean isMockLocation(Location l){ try{ if(Build.VERSION.SDK_INT>=31) return l.isMock(); }catch(Exception ignored){} try{ return l.isFromMockProvider(); }catch(Exception e){ return false; } }
    /**
     * A bold day header is added whenever day plus date differs from the previous row, so grouping
     * relies on the server's order. Example: rows for Monday, Monday, Tuesday give two headers,
     * while Monday, Tuesday, Monday give three. The call button is added only for admin or
     * restaurant users and only when the courier has a phone.
     */
    void shiftList(){ clear("Vardiya",session.restaurant()?"Atanmış kuryeler":"Tüm kuryeler"); int p=page; api.get("/app_shifts.php",(o,e)->{ if(fail(o,e)||p!=page) return; JSONArray a=o.optJSONArray("shifts"); if(a==null || a.length()==0) content.addView(Ui.sub(this,"Kayıt yok.")); String last=""; for(int i=0;a!=null&&i<a.length();i++){ JSONObject s=a.optJSONObject(i); String day=s.optString("day")+"  "+s.optString("date"); if(!day.equals(last)){ content.addView(Ui.text(this,day,14,Color.rgb(15,23,42),Typeface.BOLD)); last=day; } LinearLayout r=compactRow(s.optString("courier_name","Kurye"),s.optString("restaurant_name","Restoran")+" · "+s.optString("start_time","")+"-" +s.optString("end_time",""),s.optString("status_label","")); if(s.optString("courier_phone","").length()>0 && (session.admin()||session.restaurant())){ r.addView(callButton(s.optString("courier_phone","")),new LinearLayout.LayoutParams(Ui.dp(this,58),Ui.dp(this,38))); } content.addView(r); content.addView(Ui.space(this,7)); } }); }

    /**
     * Couriers are redirected to their shift page. The first load runs at once and the runnable
     * re-posts itself every 8000 ms, so the list refreshes about every 8 s until clear() or
     * onDestroy removes it. The map is 430 dp high, with the list below it.
     */
    void tracking(){ if(session.courier()){ open("shift"); return; } clear("Canlı Takip",session.restaurant()?"Atanmış online kuryeler":"Online kuryeler"); liveMap=new RealMapView(this); liveMap.setBrand(brand); content.addView(liveMap,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,430))); content.addView(Ui.space(this,10)); liveList=Ui.v(this); content.addView(liveList,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); trackingRefresh=new Runnable(){ public void run(){ loadLiveLocations(); uiHandler.postDelayed(this,8000); } }; loadLiveLocations(); uiHandler.postDelayed(trackingRefresh,8000); }
    /**
     * Failures are dropped without a toast, and the next tick retries. The map receives the whole
     * locations array, while the list skips entries whose online is false; a missing online counts
     * as online. Example: status "Online", risk "Normal", no last_seen and accuracy 12 give
     * "Online · ±12m".
     */
    void loadLiveLocations(){ if(liveMap==null||liveList==null) return; api.get("/app_live_locations.php",(o,e)->{ if(e!=null||o==null||!o.optBoolean("ok",false)) return; JSONObject c=o.optJSONObject("map_center"); if(c!=null) liveMap.setFallbackCenter(c.optDouble("lat",0),c.optDouble("lng",0)); JSONArray locs=o.optJSONArray("locations"); liveMap.setItems(locs); liveList.removeAllViews(); if(locs==null||locs.length()==0){ liveList.addView(Ui.sub(this,"Aktif kurye yok.")); return; } for(int i=0;i<locs.length();i++){ JSONObject s=locs.optJSONObject(i); if(s==null||!s.optBoolean("online",true)) continue; String detail=s.optString("work_status_label","Online"); String risk=s.optString("risk_label",""); if(risk.length()>0&&!"Normal".equals(risk)) detail+=" · "+risk; String seen=s.optString("last_seen",""); if(seen.length()>0) detail+=" · "+seen; LinearLayout r=compactRow(s.optString("courier_name","Kurye"),detail+" · ±"+s.optString("accuracy","-")+"m",""); String phone=s.optString("phone",""); if(phone.length()>0) r.addView(callButton(phone),new LinearLayout.LayoutParams(Ui.dp(this,58),Ui.dp(this,38))); liveList.addView(r); liveList.addView(Ui.space(this,7)); } }); }
    /**
     * The type is sent as a query parameter and also rechecked per item, so entries of another
     * type are skipped. A missing active flag shows as active. Only courier items with a phone get
     * a call button, and only for admin or restaurant users.
     */
    void entities(String type){ clear(type.equals("restaurant")?"Restoranlar":"Kuryeler",session.restaurant()?"Atanmış kuryeler":""); String url="/app_entities.php" + (type.length()>0?("?type="+type):""); api.get(url,(o,e)->{ if(fail(o,e)) return; JSONArray a=o.optJSONArray("items"); if(a==null || a.length()==0) content.addView(Ui.sub(this,"Kayıt yok.")); for(int i=0;a!=null&&i<a.length();i++){ JSONObject x=a.optJSONObject(i); if(type.length()>0&&!type.equals(x.optString("type"))) continue; LinearLayout r=compactRow(x.optString("name"),x.optString("subtitle","")+(x.optString("phone","").length()>0?(" · "+x.optString("phone","")):""),x.optBoolean("active",true)?"Aktif":"Pasif"); if("courier".equals(x.optString("type")) && x.optString("phone","").length()>0 && (session.admin()||session.restaurant())){ r.addView(callButton(x.optString("phone","")),new LinearLayout.LayoutParams(Ui.dp(this,58),Ui.dp(this,38))); } content.addView(r); content.addView(Ui.space(this,7)); } }); }
    /**
     * The right column uses type_label and falls back to the raw type when no label is sent.
     */
    void attendanceLogs(){ clear("Mesai Kayıtları",""); api.get("/app_attendance_logs.php",(o,e)->{ if(fail(o,e)) return; JSONArray a=o.optJSONArray("rows"); if(a==null || a.length()==0) content.addView(Ui.sub(this,"Kayıt yok.")); for(int i=0;a!=null&&i<a.length();i++){ JSONObject x=a.optJSONObject(i); LinearLayout r=compactRow(x.optString("courier_name","Kurye"),x.optString("created_at",""),x.optString("type_label",x.optString("type",""))); content.addView(r); content.addView(Ui.space(this,7)); } }); }
    /**
     * Couriers see the first row as the current week: amount, net hours, one slot per day with
     * minutes turned into hours to one decimal (450 minutes gives "7.5 sa"), then the
     * history_weeks list. Other roles get one row per entry, titled by courier_name, else
     * restaurant_name, else the total label, with hours appended only when the field exists.
     */
    void payroll(){ clear(session.restaurant()?"Ödeme":"Hakediş",""); api.get("/app_payroll.php",(o,e)->{ if(fail(o,e)) return; JSONArray a=o.optJSONArray("rows"); if(a==null || a.length()==0){ content.addView(Ui.sub(this,"Kayıt yok.")); return; } if(session.courier()){ JSONObject week=a.optJSONObject(0); LinearLayout head=Ui.premiumCard(this,brand); head.addView(Ui.text(this,"Bu Hafta",13,Color.rgb(100,116,139),Typeface.BOLD)); head.addView(Ui.text(this,week.optString("amount","0")+" TL",30,brand,Typeface.BOLD)); head.addView(Ui.text(this,week.optString("payable_hours","0")+" saat net",14,Color.rgb(15,23,42),Typeface.BOLD)); head.addView(Ui.text(this,"Mola ve düzeltmeler dahil",12,Color.rgb(100,116,139),Typeface.NORMAL)); content.addView(head); content.addView(Ui.space(this,14)); content.addView(Ui.text(this,"Geçmiş Çalışmalar",18,Color.rgb(15,23,42),Typeface.BOLD)); content.addView(Ui.space(this,8)); JSONArray days=week.optJSONArray("days"); for(int i=0;days!=null&&i<days.length();i++){ JSONObject d=days.optJSONObject(i); String day=d.optString("day","").toUpperCase(); String tm=d.optString("start_time","")+" - "+d.optString("end_time",""); String pl=d.optString("restaurant_name","Restoran"); String hr=""; try{ hr=String.format(Locale.US,"%.1f sa",d.optDouble("payable_minutes",0)/60.0);}catch(Exception ignored){} content.addView(premiumSlot(day,d.optString("date",""),tm,pl,"Net çalışma",hr)); content.addView(Ui.space(this,8)); } content.addView(Ui.space(this,8)); content.addView(Ui.text(this,"Geçmiş Hakediş",18,Color.rgb(15,23,42),Typeface.BOLD)); content.addView(Ui.space(this,8)); JSONArray hist=o.optJSONArray("history_weeks"); for(int i=0;hist!=null&&i<hist.length();i++){ JSONObject h=hist.optJSONObject(i); String title=h.optString("week_start","")+" / "+h.optString("week_end",""); String val=h.optString("amount","0")+" TL"; content.addView(premiumSlot("HAFTA",title,h.optString("payable_hours","0")+" sa",val,h.optString("status_label","Hakediş"),"")); content.addView(Ui.space(this,8)); } return; } for(int i=0;i<a.length();i++){ JSONObject x=a.optJSONObject(i); String title=x.optString("courier_name",x.optString("restaurant_name","Toplam")); String sub=x.optString("week_start","")+" - "+x.optString("week_end",""); if(x.has("payable_hours")) sub+=" · "+x.optString("payable_hours","0")+" sa"; LinearLayout r=compactRow(title,sub,x.optString("amount","0")+" TL"); content.addView(r); content.addView(Ui.space(this,7)); } }); }
    /**
     * The settings button is added before the request, so it is reachable even when loading fails.
     */
    void notifications(){ clear("Bildirimler",""); TextView cfgBtn=Ui.outlineButton(this,"Ayarlar",brand); content.addView(cfgBtn,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48))); content.addView(Ui.space(this,10)); cfgBtn.setOnClickListener(v->notificationSettings()); api.get("/app_notifications.php",(o,e)->{ if(fail(o,e)) return; JSONArray a=o.optJSONArray("notifications"); if(a==null || a.length()==0) content.addView(Ui.sub(this,"Bildirim yok.")); for(int i=0;a!=null&&i<a.length();i++){ JSONObject x=a.optJSONObject(i); LinearLayout r=compactRow(x.optString("title","Bildirim"),x.optString("message","")+" · "+x.optString("created_at",""),""); content.addView(r); content.addView(Ui.space(this,7)); } }); }
    /**
     * The switches start from the stored values and are read only when saving. The seven values
     * are passed in the order enabled, sound, vibration, shift, late, tracking, payroll, which
     * must match the parameter order of notify.save. The page stays open after saving.
     */
    void notificationSettings(){ clear("Bildirim Ayarları",""); Switch en=new Switch(this); en.setText("Bildirimler"); en.setChecked(notify.enabled()); Switch so=new Switch(this); so.setText("Cihaz sesi"); so.setChecked(notify.sound()); Switch vi=new Switch(this); vi.setText("Titreşim"); vi.setChecked(notify.vibration()); Switch sh=new Switch(this); sh.setText("Vardiya"); sh.setChecked(notify.shift()); Switch lt=new Switch(this); lt.setText("Geç kalma"); lt.setChecked(notify.late()); Switch tr=new Switch(this); tr.setText("Takip uyarıları"); tr.setChecked(notify.tracking()); Switch pa=new Switch(this); pa.setText("Hakediş"); pa.setChecked(notify.payroll()); Switch[] all={en,so,vi,sh,lt,tr,pa}; for(Switch sw:all){ content.addView(sw,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,50))); } TextView save=Ui.button(this,"Kaydet",brand); content.addView(save,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,54))); save.setOnClickListener(v->{ notify.save(en.isChecked(),so.isChecked(),vi.isChecked(),sh.isChecked(),lt.isChecked(),tr.isChecked(),pa.isChecked()); toast("Kaydedildi."); }); }
    /**
     * A missing profile becomes an empty object, so the fields start blank. Saving posts all four
     * fields exactly as typed and toasts only when the server reports success.
     */
    void profile(){ clear("Profil",session.name()); api.get("/app_profile.php",(o,e)->{ if(fail(o,e)) return; JSONObject p=o.optJSONObject("profile"); if(p==null) p=new JSONObject(); EditText ph=Ui.input(this,"Telefon"); ph.setText(p.optString("phone")); EditText em=Ui.input(this,"E-posta"); em.setText(p.optString("email")); EditText iban=Ui.input(this,"IBAN"); iban.setText(p.optString("iban")); EditText adr=Ui.input(this,"Adres"); adr.setText(p.optString("address")); content.addView(ph); content.addView(Ui.space(this,8)); content.addView(em); content.addView(Ui.space(this,8)); content.addView(iban); content.addView(Ui.space(this,8)); content.addView(adr); content.addView(Ui.space(this,12)); TextView save=Ui.button(this,"Kaydet",brand); content.addView(save,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,54))); save.setOnClickListener(v->{ try{ JSONObject b=new JSONObject(); b.put("phone",ph.getText().toString()); b.put("email",em.getText().toString()); b.put("iban",iban.getText().toString()); b.put("address",adr.getText().toString()); api.post("/app_profile.php",b,(r,ee)->{ if(fail(r,ee)) return; toast("Kaydedildi."); }); }catch(Exception ignored){} }); }); }

    /**
     * Returning to the app restarts the tracking service for couriers when allowed. If the
     * checklist was showing, it is redrawn after 350 ms so grants made in system settings appear;
     * setupScreen is checked again inside the delayed task because a button may have left the
     * checklist in the meantime.
     */
    @Override public void onResume(){ super.onResume(); if(session!=null&&session.logged()&&session.courier()&&canStartTrackingService()) startTrackingService(); if(setupScreen && session!=null&&session.logged()&&session.courier()){ uiHandler.postDelayed(()->{ if(setupScreen) showDeviceSetup(); },350); } }
    /**
     * Removes the pending refresh so the self-rescheduling runnable stops polling once the
     * activity is gone.
     */
    @Override public void onDestroy(){ if(trackingRefresh!=null) uiHandler.removeCallbacks(trackingRefresh); super.onDestroy(); }
}
