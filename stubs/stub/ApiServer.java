package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company's API server, which this project can't have: the calls the app makes, answered from one
 * JSON data file (stubs/data.json) and what the app posts, kept in memory. Users log in by username or phone and get
 * a token; every other call finds its user by that token. A courier sees their own data, a restaurant its assigned
 * couriers, an admin everything. The weekly plan is laid on the current week; today's shift follows the clock and
 * the punches.
 */
public class ApiServer {
    /** The server's clock; a test may fix it. */
    public static Clock clock=Clock.systemDefaultZone();
    static final String[] DAYS={"Pazartesi","Salı","Çarşamba","Perşembe","Cuma","Cumartesi","Pazar"};
    static final long ONLINE_MS=5*60000, EARLY_MIN=30;
    public final JSONObject data; final HttpServer http;
    public final Map<String,JSONObject> tokens=new HashMap<>(), locations=new HashMap<>(), profiles=new HashMap<>();
    public final List<JSONObject> punches=new ArrayList<>();

    /** Serves data at the address of url (the app's api_base_url). */
    public ApiServer(JSONObject data,String url) throws IOException { this.data=data; URI u=URI.create(url); http=HttpServer.create(new InetSocketAddress(u.getHost(),u.getPort()),0); http.createContext("/",this::handle); http.start(); }
    public static JSONObject read(String file) throws Exception { return new JSONObject(new String(Files.readAllBytes(Paths.get(file)),StandardCharsets.UTF_8)); }
    public void stop(){ http.stop(0); }

    synchronized void handle(HttpExchange x) throws IOException {
        JSONObject out; int code=200;
        try{ String b=new String(x.getRequestBody().readAllBytes(),StandardCharsets.UTF_8); String q=x.getRequestURI().getQuery(); String auth=x.getRequestHeaders().getFirst("Authorization");
            JSONObject body=b.isEmpty()?new JSONObject():new JSONObject(b); String path=x.getRequestURI().getPath();
            if(path.equals("/mobile_login.php")) out=login(body);
            else { JSONObject u=auth==null?null:tokens.get(auth.replaceFirst("^Bearer ","")); if(u==null){ code=401; out=no("Oturum geçersiz. Tekrar giriş yapın."); } else out=answer(u,x.getRequestMethod(),path,q==null?"":q,body); }
        }catch(Exception e){ code=500; out=no("Sunucu hatası: "+e.getMessage()); }
        byte[] r=out.toString().getBytes(StandardCharsets.UTF_8); x.getResponseHeaders().set("Content-Type","application/json; charset=utf-8"); x.sendResponseHeaders(code,r.length); try(OutputStream os=x.getResponseBody()){ os.write(r); }
    }

    JSONObject answer(JSONObject u,String method,String path,String query,JSONObject b) throws Exception {
        boolean post=method.equals("POST");
        switch(path){
            case "/app_logout.php": if(active(u)) return no("Aktif vardiya devam ederken çıkış yapılamaz."); tokens.values().remove(u); return ok();
            case "/app_dashboard.php": return dashboard(u);
            case "/app_live_locations.php": return live(u);
            case "/app_entities.php": return entities(u,query.startsWith("type=")?query.substring(5):"");
            case "/app_attendance_logs.php": return logs(u);
            case "/app_shifts.php": return ok().put("shifts",new JSONArray(week(u)));
            case "/app_today_shift.php": return today(u);
            case "/app_attendance.php": return punch(u,b);
            case "/app_payroll.php": return payroll(u);
            case "/app_notifications.php": return ok().put("notifications",data.optJSONArray("notifications"));
            case "/app_profile.php": if(post) profiles.put(u.getString("username"),new JSONObject().put("phone",b.optString("phone")).put("email",b.optString("email")).put("iban",b.optString("iban")).put("address",b.optString("address"))); return ok().put("profile",profiles.getOrDefault(u.getString("username"),new JSONObject().put("phone",u.optString("phone")).put("email","").put("iban","").put("address","")));
            case "/app_location.php": if(!courier(u)) return no("Yalnızca kuryeler konum gönderir."); locations.put(u.getString("username"),place(b)); return ok();
            default: return no("Bilinmeyen istek: "+path);
        }
    }

    JSONObject login(JSONObject b) throws Exception { String name=b.optString("username").trim(), digits=name.replaceAll("[^0-9]",""); for(JSONObject u:list(data.optJSONArray("users"))){ boolean match=name.equals(u.optString("username"))||(digits.length()>0&&digits.equals(u.optString("phone").replaceAll("[^0-9]",""))); if(match&&b.optString("password").equals(u.optString("password"))){ String t=UUID.randomUUID().toString(); tokens.put(t,u); JSONObject r=restaurantOf(u); return ok().put("token",t).put("role",u.optString("role")).put("user",new JSONObject().put("name",u.optString("name")).put("company_name",r!=null?r.optString("name"):data.optString("company"))); } } return no("Kullanıcı adı veya şifre hatalı."); }

    JSONObject dashboard(JSONObject u) throws Exception { int online=0, act=0; for(JSONObject c:couriers(u)){ if(online(c)) online++; if(active(c)) act++; } int todays=0; for(JSONObject s:week(u)) if(s.optString("date").equals(now().toLocalDate().toString())) todays++;
        return ok().put("cards",new JSONArray().put(card("Kuryeler",couriers(u).size())).put(card("Online kurye",online)).put(card("Bugünkü vardiya",todays)).put(card("Aktif vardiya",act))); }
    JSONObject live(JSONObject u) throws Exception { JSONArray a=new JSONArray(); for(JSONObject c:couriers(u)){ JSONObject l=locations.get(c.getString("username")); if(l==null) continue; a.put(new JSONObject().put("courier_name",c.optString("name")).put("phone",c.optString("phone")).put("lat",l.getDouble("lat")).put("lng",l.getDouble("lng")).put("accuracy",l.opt("accuracy")).put("online",online(c)).put("work_status_label",active(c)?"Vardiyada":"Mesai dışı").put("risk_label",l.optBoolean("mock_location")?"Sahte konum":"Normal").put("last_seen",LocalDateTime.ofInstant(Instant.ofEpochMilli(l.getLong("at")),clock.getZone()).format(DateTimeFormatter.ofPattern("HH:mm")))); }
        JSONObject r=restaurantOf(u); if(r==null) r=list(data.optJSONArray("restaurants")).stream().findFirst().orElse(new JSONObject()); return ok().put("map_center",new JSONObject().put("lat",r.optDouble("lat",0)).put("lng",r.optDouble("lng",0))).put("locations",a); }
    JSONObject entities(JSONObject u,String type) throws Exception { JSONArray a=new JSONArray(); List<JSONObject> cs=couriers(u);
        if(!type.equals("restaurant")) for(JSONObject c:cs){ List<String> rs=new ArrayList<>(); for(JSONObject r:list(data.optJSONArray("restaurants"))) if(assigned(r,c)) rs.add(r.optString("name")); a.put(new JSONObject().put("type","courier").put("name",c.optString("name")).put("subtitle",String.join(", ",rs)).put("phone",c.optString("phone")).put("active",true)); }
        if(!type.equals("courier")) for(JSONObject r:list(data.optJSONArray("restaurants"))) if(admin(u)||r==restaurantOf(u)||(courier(u)&&assigned(r,u))) a.put(new JSONObject().put("type","restaurant").put("name",r.optString("name")).put("subtitle",r.optJSONArray("couriers").length()+" kurye").put("phone",r.optString("phone")).put("active",true));
        return ok().put("items",a); }
    JSONObject logs(JSONObject u) throws Exception { JSONArray a=new JSONArray(); List<JSONObject> cs=couriers(u); for(int i=punches.size()-1;i>=0;i--){ JSONObject p=punches.get(i); for(JSONObject c:cs) if(c.getString("username").equals(p.getString("courier"))) a.put(new JSONObject().put("courier_name",c.optString("name")).put("created_at",at(p).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))).put("type",p.getString("type")).put("type_label","Vardiya başlangıcı")); } return ok().put("rows",a); }

    /** The weekly plan laid on this week's dates (Monday first), ordered by day, then start. */
    List<JSONObject> week(JSONObject u) throws Exception { List<JSONObject> out=new ArrayList<>(); LocalDate monday=now().toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); JSONObject own=restaurantOf(u);
        for(JSONObject p:list(data.optJSONArray("plan"))){ JSONObject c=user(p.optString("courier")); if(c==null||!(admin(u)||c==u||(own!=null&&own.optString("name").equals(p.optString("restaurant"))))) continue; JSONArray days=p.optJSONArray("weekdays");
            for(int i=0;days!=null&&i<days.length();i++){ int d=days.getInt(i); LocalDate date=monday.plusDays(d-1); long min=minutes(p); out.add(new JSONObject().put("weekday",d).put("day",DAYS[d-1]).put("date",date.toString()).put("courier",c.getString("username")).put("courier_name",c.optString("name")).put("courier_phone",c.optString("phone")).put("restaurant_name",p.optString("restaurant")).put("start_time",p.optString("start")).put("end_time",p.optString("end")).put("on_break",p.optBoolean("on_break")).put("payable_minutes",min).put("payable_hours",hours(min)).put("status_label",date.equals(now().toLocalDate())&&active(c)?"Aktif":"Onaylı")); } }
        out.sort(Comparator.comparing((JSONObject s)->s.optInt("weekday")).thenComparing(s->s.optString("start_time"))); return out; }

    /** Today's shift of a courier: too early until EARLY_MIN before the start, ready until its end, active once punched. */
    JSONObject today(JSONObject u) throws Exception { JSONObject s=null; for(JSONObject x:week(u)) if(x.getString("courier").equals(u.getString("username"))&&x.getString("date").equals(now().toLocalDate().toString())){ s=x; break; }
        if(s==null) return ok().put("can_start",false).put("state","no_shift").put("state_label","Vardiya yok").put("message","Bugün vardiyanız yok.");
        JSONObject r=restaurant(s.getString("restaurant_name")); JSONObject area=new JSONObject().put("lat",r.optDouble("lat",0)).put("lng",r.optDouble("lng",0)).put("radius",r.optDouble("radius",0)); s.put("work_area",area);
        LocalTime t=now().toLocalTime(), start=LocalTime.parse(s.getString("start_time")), end=LocalTime.parse(s.getString("end_time")); String state, label, msg;
        if(active(u)){ boolean br=s.optBoolean("on_break"); state=br?"on_break":"active"; label=br?"Molada":"Vardiyada"; msg="Vardiya zaten başladı."; }
        else if(t.isBefore(start.minusMinutes(EARLY_MIN))){ state="too_early"; label="Erken"; msg="Vardiya başlangıcına "+EARLY_MIN+" dakika kala başlatabilirsiniz."; }
        else if(t.isBefore(end)){ state="ready"; label="Başlatılabilir"; msg="Vardiyayı başlatabilirsiniz."; }
        else { state="ended"; label="Bitti"; msg="Vardiya süresi doldu."; }
        return ok().put("shift",s).put("work_area",area).put("state",state).put("state_label",label).put("on_break","on_break".equals(state)).put("can_start","ready".equals(state)).put("message",msg); }
    JSONObject punch(JSONObject u,JSONObject b) throws Exception { if(!courier(u)) return no("Yalnızca kuryeler vardiya başlatır."); if(!"start".equals(b.optString("type"))) return no("Bilinmeyen kayıt türü."); JSONObject t=today(u); if(!t.optBoolean("can_start")) return no(t.optString("message"));
        JSONObject p=place(b).put("courier",u.getString("username")).put("type","start"); punches.add(p); locations.put(u.getString("username"),p); return ok().put("message","Vardiya başladı."); }
    JSONObject payroll(JSONObject u) throws Exception { double rate=data.optDouble("hourly_rate",0); Map<String,Long> mins=new HashMap<>(); JSONArray days=new JSONArray(); for(JSONObject s:week(u)){ mins.merge(s.getString("courier"),s.getLong("payable_minutes"),Long::sum); days.put(s); }
        String ws=now().toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString(), we=LocalDate.parse(ws).plusDays(6).toString(); JSONArray rows=new JSONArray();
        if(courier(u)){ long m=mins.getOrDefault(u.getString("username"),0L); JSONArray hist=new JSONArray(); for(JSONObject h:list(data.optJSONArray("payroll_history"))) if(u.getString("username").equals(h.optString("courier"))) hist.put(h); return ok().put("rows",rows.put(new JSONObject().put("week_start",ws).put("week_end",we).put("payable_hours",hours(m)).put("amount",Math.round(m*rate/60)).put("days",days))).put("history_weeks",hist); }
        for(JSONObject c:couriers(u)){ long m=mins.getOrDefault(c.getString("username"),0L); rows.put(new JSONObject().put("courier_name",c.optString("name")).put("week_start",ws).put("week_end",we).put("payable_hours",hours(m)).put("amount",Math.round(m*rate/60))); } return ok().put("rows",rows); }

    /** The couriers a user may see: an admin all, a restaurant its assigned ones, a courier itself. */
    List<JSONObject> couriers(JSONObject u) throws Exception { List<JSONObject> out=new ArrayList<>(); JSONObject own=restaurantOf(u); for(JSONObject c:list(data.optJSONArray("users"))) if(courier(c)&&(admin(u)||c==u||(own!=null&&assigned(own,c)))) out.add(c); return out; }
    boolean active(JSONObject c) throws Exception { for(JSONObject p:punches) if(p.getString("courier").equals(c.optString("username"))&&at(p).toLocalDate().equals(now().toLocalDate())) return true; return false; }
    boolean online(JSONObject c) throws Exception { JSONObject l=locations.get(c.getString("username")); return l!=null&&clock.millis()-l.getLong("at")<=ONLINE_MS; }
    JSONObject place(JSONObject b) throws Exception { return new JSONObject().put("lat",b.optDouble("lat")).put("lng",b.optDouble("lng")).put("accuracy",JSONObject.NULL.equals(b.opt("accuracy"))?null:b.opt("accuracy")).put("mock_location",b.optBoolean("mock_location")).put("at",clock.millis()); }
    static String kind(JSONObject u){ String r=u.optString("role").toLowerCase(java.util.Locale.ROOT); return r.startsWith("kur")||r.startsWith("cou")?"courier":(r.startsWith("rest")?"restaurant":"admin"); }
    static boolean courier(JSONObject u){ return kind(u).equals("courier"); }
    static boolean admin(JSONObject u){ return kind(u).equals("admin"); }
    JSONObject restaurantOf(JSONObject u){ if(!kind(u).equals("restaurant")) return null; for(JSONObject r:list(data.optJSONArray("restaurants"))) if(u.optString("username").equals(r.optString("user"))) return r; return null; }
    JSONObject restaurant(String name){ for(JSONObject r:list(data.optJSONArray("restaurants"))) if(name.equals(r.optString("name"))) return r; return new JSONObject(); }
    static boolean assigned(JSONObject r,JSONObject c){ JSONArray a=r.optJSONArray("couriers"); for(int i=0;a!=null&&i<a.length();i++) if(a.optString(i).equals(c.optString("username"))) return true; return false; }
    JSONObject user(String name){ for(JSONObject u:list(data.optJSONArray("users"))) if(name.equals(u.optString("username"))) return u; return null; }
    static long minutes(JSONObject p){ return ChronoUnit.MINUTES.between(LocalTime.parse(p.optString("start")),LocalTime.parse(p.optString("end"))); }
    static String hours(long min){ return String.valueOf(Math.round(min/6.0)/10.0); }
    static LocalDateTime now(){ return LocalDateTime.now(clock); }
    static LocalDateTime at(JSONObject p){ return LocalDateTime.ofInstant(Instant.ofEpochMilli(p.optLong("at")),clock.getZone()); }
    static JSONObject card(String label,int value){ return new JSONObject(Map.of("label",label,"value",String.valueOf(value))); }
    static List<JSONObject> list(JSONArray a){ List<JSONObject> l=new ArrayList<>(); for(int i=0;a!=null&&i<a.length();i++) if(a.optJSONObject(i)!=null) l.add(a.optJSONObject(i)); return l; }
    static JSONObject ok(){ return new JSONObject(Map.of("ok",true)); }
    static JSONObject no(String m){ return new JSONObject(Map.of("ok",false,"message",m)); }
}
