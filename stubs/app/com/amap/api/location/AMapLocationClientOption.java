/*
 * Stand-in for the location SDK's client options (see AMapLocation). The stand-in keeps them; the
 * fix it hands on is the run's, whatever they say.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    private GeoLanguage geoLanguage = GeoLanguage.DEFAULT;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private final boolean[] flags = new boolean[3];

    public enum GeoLanguage {DEFAULT, ZH, EN}

    public enum AMapLocationMode {Battery_Saving, Device_Sensors, Hight_Accuracy}

    public void setGeoLanguage(GeoLanguage geoLanguage) {
        this.geoLanguage = geoLanguage;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void a(boolean flag) {
        flags[0] = flag;
    }

    public void b(boolean flag) {
        flags[1] = flag;
    }

    public void c(boolean flag) {
        flags[2] = flag;
    }
}
