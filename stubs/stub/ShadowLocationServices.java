package stub;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' fused location provider, which a Robolectric device does not have: a shadow of
 * LocationServices whose client answers getCurrentLocation and getLastLocation from Android's own LocationManager
 * (the device location a run sets), as play-services tasks. Any other member of the client is not served.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    @Implementation protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity a){ return client(a); }
    @Implementation protected static FusedLocationProviderClient getFusedLocationProviderClient(Context c){ return client(c); }
    /**
     * In this stub getCurrentLocation ignores its priority and cancellation arguments and returns
     * the last known GPS, else network, location, while Play services can obtain a fresh fix.
     */
    static FusedLocationProviderClient client(Context c){ LocationManager lm=c.getSystemService(LocationManager.class); return (FusedLocationProviderClient)Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),new Class<?>[]{FusedLocationProviderClient.class},(proxy,m,args)->{ if(m.getName().equals("getCurrentLocation")||m.getName().equals("getLastLocation")) return Tasks.forResult(last(lm)); throw new UnsupportedOperationException(m.getName()); }); }
    static Location last(LocationManager lm){ Location g=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER); return g!=null?g:lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); }
}
