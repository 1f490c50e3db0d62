/*
 * Stand-in for the location SDK's AMapLocation (a location device and service that can't be had
 * here): the fix that AMapLocationClient hands its listener, as the run gives it.
 */
package com.amap.api.location;

/**
 * Unlike the SDK's AMapLocation, which extends android.location.Location, this class holds only
 * the fields its constructors set.
 */
public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final double longitude, latitude;
    private final String country, address, province;

    /** A fix: error code 0. */
    public AMapLocation(double longitude, double latitude, String country, String address, String province) {
        this(0, "success", longitude, latitude, country, address, province);
    }

    /** A failure with this error code. */
    public AMapLocation(int errorCode, String errorInfo) {
        this(errorCode, errorInfo, 0, 0, "", "", "");
    }

    private AMapLocation(int errorCode, String errorInfo, double longitude, double latitude,
                         String country, String address, String province) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.longitude = longitude;
        this.latitude = latitude;
        this.country = country;
        this.address = address;
        this.province = province;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /** The country. */
    public String getCountry() {
        return country;
    }

    /** The address. */
    public String g() {
        return address;
    }

    /** The province. */
    public String getProvince() {
        return province;
    }
}
