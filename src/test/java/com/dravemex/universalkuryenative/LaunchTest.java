package com.dravemex.universalkuryenative;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test public void loggedOutShowsLogin(){ MainActivity a=Robolectric.buildActivity(MainActivity.class).setup().get(); android.view.View root=a.getWindow().getDecorView(); java.util.ArrayList<android.view.View> out=new java.util.ArrayList<>(); root.findViewsWithText(out,"Giriş Yap",android.view.View.FIND_VIEWS_WITH_TEXT); assertEquals(1,out.size()); }
}
