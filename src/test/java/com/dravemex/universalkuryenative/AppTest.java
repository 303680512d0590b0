package com.dravemex.universalkuryenative;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/** One test a job of the app (shared/jobs.md), then the rules they rest on. The shipped data, the server's clock at noon, the phone at Lezzet Durağı. */
public class AppTest extends AppHost {
    @Before public void start() throws Exception { ZoneId z=ZoneId.systemDefault(); ApiServer.clock=Clock.fixed(LocalDate.now().atTime(12,0).atZone(z).toInstant(),z); serve(ApiServer.read(System.getProperty("stub.data"))); phone(41.0371,28.9851); }

    static List<String> nav(MainActivity a){ List<String> l=new ArrayList<>(); for(int i=0;i<a.bottomNav.getChildCount();i++) l.add(((TextView)a.bottomNav.getChildAt(i)).getText().toString()); return l; }
    static String after(MainActivity a,String label){ List<String> t=texts(a); return t.get(t.lastIndexOf(label)+1); }
    static long count(MainActivity a,String text){ return texts(a).stream().filter(text::equals).count(); }
    static String toast(){ return ShadowToast.getTextOfLatestToast(); }
    static NotificationManager nm(){ return app().getSystemService(NotificationManager.class); }
    static int posted(){ return shadowOf(nm()).getAllNotifications().size(); }
    static android.app.Notification note(int id){ return shadowOf(nm()).getNotification(id); }

    // 1
    @Test public void launchShowsLoginOrTheSavedSessionsShell() throws Exception { MainActivity a=launch(); assertEquals(1,views(a,ImageView.class).size()); assertEquals(2,views(a,EditText.class).size()); assertTrue(texts(a).containsAll(List.of("Universal Kurye","Giriş Yap")));
        new Session(app()).save("eski","courier","Ali Kaya"); a=launch(); assertEquals("shift",a.current); assertEquals(List.of("Vardiya","Hakediş","Profil","Bildirim"),nav(a)); new Session(app()).save("eski","admin","Ofis"); assertEquals("home",launch().current); }
    // 2
    @Test public void loginNeedsFieldsShowsTheServersRefusalAndSavesTheRole() throws Exception { MainActivity a=launch(); tap(a,"Giriş Yap"); assertTrue(texts(a).contains("Bilgileri girin."));
        login(a,"ali","yanlış"); assertTrue(texts(a).contains("Kullanıcı adı veya şifre hatalı.")); assertFalse(a.session.logged());
        login(a,"0555 111 22 33","1234"); assertEquals("courier",a.session.role()); assertEquals("Ali Kaya",a.session.name()); assertEquals("shift",a.current); }
    // 3
    @Test public void logoutIsRefusedDuringAnActiveShift() throws Exception { MainActivity a=login("ali"); tap(a,"Vardiyayı Başlat"); tap(a,"Çıkış"); assertEquals("Aktif vardiya devam ederken çıkış yapılamaz.",toast()); assertTrue(a.session.logged());
        server.punches.clear(); tap(a,"Çıkış"); assertFalse(a.session.logged()); assertTrue(texts(a).contains("Giriş Yap")); assertEquals(LocationTrackingService.class.getName(),shadowOf(app()).getNextStoppedService().getComponent().getClassName()); }
    // 4
    @Test public void navigationFollowsTheRoleAndHighlightsTheOpenTab() throws Exception { MainActivity a=login("lezzet"); assertEquals(List.of("Özet","Takip","Kurye","Vardiya","Ödeme","Bildirim"),nav(a)); tap(a,"Ödeme"); assertEquals("payroll",a.current); assertNotNull(a.bottomNav.getChildAt(4).getBackground()); assertNull(a.bottomNav.getChildAt(0).getBackground());
        tap(a,"Çıkış"); login(a,"ofis","1234"); assertEquals(List.of("Özet","Takip","Kurye","Restoran","Mesai","Vardiya","Hakediş","Bildirim"),nav(a)); }
    // 5
    @Test public void dashboardShowsTheServersCards() throws Exception { MainActivity a=login("ofis"); assertTrue(texts(a).contains("Operasyon Paneli")); assertEquals("2",after(a,"Kuryeler")); assertEquals("0",after(a,"Aktif vardiya")); }
    // 6, and the offline courier left out of the list
    @Test public void liveTrackingListsOnlineCouriersAndRefreshes() throws Exception { JSONObject old=new JSONObject().put("lat",41.03).put("lng",28.98).put("at",ApiServer.clock.millis()-600000);
        server.locations.put("ali",new JSONObject(old.toString()).put("at",ApiServer.clock.millis())); server.locations.put("veli",old); MainActivity a=login("ofis"); tap(a,"Takip"); assertTrue(texts(a).contains("Ali Kaya")); assertFalse(texts(a).contains("Veli Demir")); assertEquals(2,a.liveMap.items.length());
        old.put("at",ApiServer.clock.millis()); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); settle(); assertTrue(texts(a).contains("Veli Demir")); }
    // 7
    @Test public void restaurantSeesItsCouriersWithACallButton() throws Exception { MainActivity a=login("lezzet"); tap(a,"Kurye"); assertTrue(texts(a).containsAll(List.of("Ali Kaya","Veli Demir"))); assertEquals(2,count(a,"Ara")); tap(a,"Ara"); assertEquals("tel:05551112233",shadowOf(a).getNextStartedActivity().getDataString()); }
    // 8
    @Test public void restaurantsListHoldsOnlyRestaurants() throws Exception { MainActivity a=login("ofis"); tap(a,"Restoran"); assertTrue(texts(a).containsAll(List.of("Restoranlar","Lezzet Durağı","Pide Sarayı"))); assertFalse(texts(a).contains("Ali Kaya")); }
    // 9
    @Test public void attendanceLogShowsPunches() throws Exception { MainActivity a=login("ali"); tap(a,"Vardiyayı Başlat"); a.session.save("",null,null); a=login("ofis"); tap(a,"Mesai"); assertEquals("Ali Kaya",after(a,"Mesai Kayıtları")); assertTrue(texts(a).contains("Vardiya başlangıcı")); }
    // 10
    @Test public void shiftListIsGroupedByDayWithCallButtons() throws Exception { MainActivity a=login("ofis"); tap(a,"Vardiya"); String monday=LocalDate.now().with(java.time.DayOfWeek.MONDAY).toString();
        assertEquals(1,count(a,"Pazartesi  "+monday)); assertEquals("Ali Kaya",after(a,"Pazartesi  "+monday)); assertEquals(7,texts(a).stream().filter(t->t.contains("  2")).count()); assertEquals(11,count(a,"Ara")); }
    // 11
    @Test public void courierShiftPageShowsTodayTheStartButtonAndTheWeek() throws Exception { MainActivity a=login("ali"); assertTrue(texts(a).containsAll(List.of("BUGÜN",LocalDate.now().toString(),"09:00 - 22:00","Başlatılabilir","13.0 sa","Vardiyayı Başlat","Haftalık Vardiya"))); assertFalse(texts(a).contains("MOLA"));
        assertEquals(7,count(a,"Onaylı")); assertTrue(a.shiftStartButton.isEnabled()); }
    // 12
    @Test public void startButtonPunchesAtTheDeviceLocation() throws Exception { MainActivity a=login("ali"); tap(a,"Vardiyayı Başlat"); assertEquals(1,server.punches.size()); assertEquals(41.0371,server.punches.get(0).getDouble("lat"),1e-9); assertEquals("Vardiya başladı.",toast()); assertTrue(texts(a).contains("Vardiyada")); assertNotNull(note(221)); }
    @Test public void courierWhoWalksIntoTheAreaTapsToMeasureAgainThenStarts() throws Exception { phone(41.0395,28.9850); MainActivity a=login("ali"); tap(a,"Restorana yaklaşın · 278 m"); assertEquals(0,server.punches.size());
        phone(41.0371,28.9851); tap(a,"Restorana yaklaşın · 278 m"); tap(a,"Vardiyayı Başlat"); assertEquals(1,server.punches.size()); }
    // 13: within the last 15 minutes, once per shift, only while too early or ready
    @Test public void shiftReminderComesOnceInItsWindow() throws Exception { MainActivity a=launch(); long now=System.currentTimeMillis(); remind(a,now+20*60000L,"ready"); assertNull(note(332)); remind(a,now+10*60000L,"ready"); assertNotNull(note(332));
        nm().cancelAll(); remind(a,now+10*60000L,"too_early"); assertNull(note(332)); remind(a,now+5*60000L,"on_break"); assertNull(note(332)); remind(a,now-60000L,"too_early"); assertNull(note(332)); }
    static void remind(MainActivity a,long at,String state) throws Exception { Date d=new Date(at); a.maybeShiftReminder(new JSONObject().put("state",state).put("shift",new JSONObject().put("date",new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(d)).put("start_time",new SimpleDateFormat("HH:mm",Locale.US).format(d)))); }
    // 14
    @Test public void deviceSetupShowsFiveRowsAndItsButtons() throws Exception { shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION); MainActivity a=login("ali"); assertEquals("Konum izni eksik",a.shiftStartButton.getText().toString()); tap(a,"Ayarlar");
        assertTrue(texts(a).contains("Takip Kurulumu")); assertEquals(4,count(a,"Tamam")); assertEquals("Eksik",after(a,"Her zaman konum izni")); tap(a,"Konum Ayarını Aç"); assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,shadowOf(a).getNextStartedActivity().getAction());
        tap(a,"Kontrol Et"); assertEquals("Her zaman konum izni gerekli.",toast()); assertTrue(a.setupScreen); tap(a,"Panele Dön"); assertEquals("Vardiya başlatma pasif.",toast()); assertFalse(a.setupScreen); assertEquals("shift",a.current); }
    // 15, and hours from minutes
    @Test public void payrollShowsTheCouriersWeekAndOneRowPerCourierForOthers() throws Exception { MainActivity a=login("veli"); tap(a,"Hakediş"); assertEquals("2775 TL",after(a,"Bu Hafta")); assertTrue(texts(a).containsAll(List.of("18.5 saat net","4.5 sa","5.0 sa","2026-12-07 / 2026-12-13","Ödendi")));
        a.session.save("",null,null); a=login("ofis"); tap(a,"Hakediş"); assertEquals("13650 TL",texts(a).get(texts(a).indexOf("Ali Kaya")+2)); }
    // 16
    @Test public void notificationsAreListed() throws Exception { MainActivity a=login("ali"); tap(a,"Bildirim"); assertEquals("Yeni vardiya planı",after(a,"Ayarlar")); assertTrue(texts(a).contains("Geçen haftanın ödemesi yapıldı. · 2026-12-15 09:30")); }
    // 17
    @Test public void notificationSettingsAreSavedOnKaydetAndObeyed() throws Exception { MainActivity a=login("ali"); tap(a,"Bildirim"); tap(a,"Ayarlar"); for(CompoundButton s:views(a,CompoundButton.class)) if(s.getText().toString().equals("Vardiya")) s.setChecked(false);
        assertTrue(a.notify.shift()); tap(a,"Kaydet"); assertFalse(a.notify.shift()); server.punches.clear(); a.punchStart(new Location("gps")); settle(); assertEquals(1,server.punches.size()); assertNull(note(221)); }
    // 18
    @Test public void profileIsShownAndSaved() throws Exception { MainActivity a=login("ali"); tap(a,"Profil"); List<EditText> f=views(a,EditText.class); assertEquals("0555 111 22 33",f.get(0).getText().toString()); f.get(1).setText("ali@ornek.com"); tap(a,"Kaydet"); assertEquals("Kaydedildi.",toast());
        tap(a,"Bildirim"); tap(a,"Profil"); assertEquals("ali@ornek.com",views(a,EditText.class).get(1).getText().toString()); }
    // 19: digits and + only; an empty number opens nothing
    @Test public void callPhoneCleansTheNumberAndRefusesAnEmptyOne() throws Exception { MainActivity a=launch(); a.callPhone(" +90 (555) 111-22 33 "); Intent i=shadowOf(a).getNextStartedActivity(); assertEquals(Intent.ACTION_DIAL,i.getAction()); assertEquals("tel:+905551112233",i.getDataString());
        a.callPhone("  "); assertNull(shadowOf(a).getNextStartedActivity()); assertEquals("Telefon numarası yok.",toast()); }
    // 20
    @Test public void trackingServiceRunsInTheForegroundAndPostsTheCouriersLocation() throws Exception { login("ali"); assertNotNull(shadowOf(service).getLastForegroundNotification()); assertEquals(41.0371,server.locations.get("ali").getDouble("lat"),1e-9); assertFalse(server.locations.get("ali").getBoolean("mock_location"));
        new Session(app()).clear(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); assertTrue(shadowOf(service).isStoppedBySelf()); }

    // the rules
    @Test public void normalizeRoleMapsTurkishAndEnglishNames() throws Exception { MainActivity a=launch(); assertEquals("courier",a.normalizeRole(" Kurye ")); assertEquals("restaurant",a.normalizeRole("restoran")); assertEquals("restaurant",a.normalizeRole("Business")); assertEquals("admin",a.normalizeRole("Ofis"));
        assertEquals("müdür",a.normalizeRole(" Müdür")); assertEquals("",a.normalizeRole(null)); }
    @Test public void distanceIsHaversineInMetres(){ assertEquals(111.19,MainActivity.distanceMeters(41,29,41.001,29),0.01); assertEquals(84.0,MainActivity.distanceMeters(41,29,41,29.001),0.1); }
    @Test public void shiftAreaIsMeasuredInclusiveAndNeedsCanStart() throws Exception { MainActivity a=login("ali"); JSONObject area=a.todayShift.getJSONObject("work_area"); Location l=new Location("gps"); l.setLatitude(41.0390); l.setLongitude(28.9850);
        a.evaluateShiftArea(l); assertFalse(a.shiftInsideArea); assertEquals("Restorana yaklaşın · 222 m",a.shiftStartButton.getText().toString()); assertTrue(a.shiftStartButton.isEnabled());
        area.put("radius",MainActivity.distanceMeters(41.0390,28.9850,41.0370,28.9850)); a.evaluateShiftArea(l); assertTrue(a.shiftInsideArea); assertEquals("Vardiyayı Başlat",a.shiftStartButton.getText().toString()); assertTrue(a.shiftStartButton.isEnabled());
        a.todayShift.put("can_start",false).put("message","Vardiya süresi doldu."); a.evaluateShiftArea(l); assertTrue(a.shiftInsideArea); assertEquals("Vardiya süresi doldu.",a.shiftStartButton.getText().toString());
        area.put("radius",0); a.evaluateShiftArea(l); assertFalse(a.shiftInsideArea); assertEquals("Restoran alanı tanımlı değil",a.shiftStartButton.getText().toString()); }
    @Test public void startButtonSaysPermissionMissingAndStaysClickableWhenNotReady() throws Exception { MainActivity a=login("ali"); shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS); a.updateShiftStartButton("Vardiyayı Başlat"); assertEquals("Konum izni eksik",a.shiftStartButton.getText().toString()); assertTrue(a.shiftStartButton.isEnabled());
        tap(a,"Konum izni eksik"); assertTrue(a.setupScreen); assertEquals(0,server.punches.size()); }
    @Test public void breakBannerShowsWhileTheShiftIsOnBreak() throws Exception { server.data.getJSONArray("plan").getJSONObject(0).put("on_break",true); MainActivity a=login("ali"); assertFalse(texts(a).contains("MOLA")); tap(a,"Vardiyayı Başlat"); assertTrue(texts(a).containsAll(List.of("MOLA","Mesai molada","Molada"))); }
    @Test public void failShowsTheServersMessageOrTheConnectionText() throws Exception { MainActivity a=launch(); assertTrue(a.fail(new JSONObject().put("ok",false).put("message","Yetkisiz."),null)); assertEquals("Yetkisiz.",toast()); assertTrue(a.fail(null,new IOException())); assertEquals("Bağlantı hatası. API adresini kontrol edin.",toast()); assertFalse(a.fail(new JSONObject().put("ok",true),null));
        server.stop(); server=null; login(a,"ali","1234"); assertEquals("Bağlantı hatası.",after(a,"Giriş Yap")); }
    @Test public void notificationCenterObeysEachSwitchAndThePermission(){ NotificationSettings s=new NotificationSettings(app()); NotificationManager nm=nm();
        s.save(false,true,true,true,true,true,true); NotificationCenter.notify(app(),"shift",1,"a","b"); assertEquals(0,posted());
        for(int k=0;k<4;k++){ boolean[] on={true,true,true,true}; on[k]=false; s.save(true,true,true,on[0],on[1],on[2],on[3]); for(int j=0;j<4;j++) NotificationCenter.notify(app(),NotificationCenter.KINDS[j],10*k+j,"a","b"); assertEquals(3*(k+1),posted()); }
        s.save(true,false,false,true,true,true,true); NotificationCenter.notify(app(),"shift",50,"a","b"); assertEquals("shift_00",shadowOf(nm).getNotification(50).getChannelId()); assertNull(nm.getNotificationChannel("shift_00").getSound()); assertFalse(nm.getNotificationChannel("shift_00").shouldVibrate()); assertNotNull(nm.getNotificationChannel("shift_11").getSound());
        shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS); NotificationCenter.notify(app(),"shift",60,"a","b"); assertNull(shadowOf(nm).getNotification(60)); }
}
