package com.dravemex.universalkuryenative;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * JSON over HTTP to the API at Config.baseUrl. Each request runs on its own thread; the callback runs on the main
 * thread. A refusal's JSON body (ok:false, message) reaches the callback like any answer.
 */
public class ApiClient {
    public interface Callback { void done(JSONObject o,Exception e); }
    /** Requests whose callback has not run yet. */
    public static final AtomicInteger pending=new AtomicInteger();
    final Config cfg; final Session session; final Handler main=new Handler(Looper.getMainLooper());
    public ApiClient(Config cfg,Session session){ this.cfg=cfg; this.session=session; }
    public void get(String path,Callback cb){ call("GET",path,null,cb); }
    public void post(String path,JSONObject body,Callback cb){ call("POST",path,body,cb); }
    void call(String method,String path,JSONObject body,Callback cb){ pending.incrementAndGet(); new Thread(()->{ JSONObject o=null; Exception x=null; try{ o=request(method,path,body); }catch(Exception e){ x=e; } JSONObject fo=o; Exception fx=x; main.post(()->{ try{ cb.done(fo,fx); } finally { pending.decrementAndGet(); } }); }).start(); }
    JSONObject request(String method,String path,JSONObject body) throws Exception { HttpURLConnection c=(HttpURLConnection)new URL(cfg.baseUrl+path).openConnection(); c.setConnectTimeout(10000); c.setReadTimeout(20000); c.setRequestMethod(method); c.setRequestProperty("Accept","application/json"); if(session.logged()) c.setRequestProperty("Authorization","Bearer "+session.token()); if(body!=null){ c.setDoOutput(true); c.setRequestProperty("Content-Type","application/json; charset=utf-8"); try(OutputStream os=c.getOutputStream()){ os.write(body.toString().getBytes(StandardCharsets.UTF_8)); } } int code=c.getResponseCode(); try(InputStream in=code>=400?c.getErrorStream():c.getInputStream()){ ByteArrayOutputStream b=new ByteArrayOutputStream(); byte[] buf=new byte[8192]; for(int n;in!=null&&(n=in.read(buf))>0;) b.write(buf,0,n); return new JSONObject(b.toString("UTF-8")); } finally { c.disconnect(); } }
}
