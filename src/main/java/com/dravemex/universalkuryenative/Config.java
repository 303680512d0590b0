package com.dravemex.universalkuryenative;

import android.content.Context;

/**
 * App settings from string and colour resources (res/values/config.xml): names, the API's base address, the brand colour.
 */
public class Config {
    public String appName, companyName, baseUrl; public int brandColor;
    public static Config load(Context c){ Config x=new Config(); x.appName=c.getString(R.string.app_name); x.companyName=c.getString(R.string.company_name); x.baseUrl=c.getString(R.string.api_base_url); x.brandColor=c.getColor(R.color.brand); return x; }
}
