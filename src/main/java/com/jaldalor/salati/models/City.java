package com.jaldalor.salati.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of Locations.db joined with its country. Parcelable so a list of cities can travel in an
 * Intent extra.
 */
public class City implements Parcelable {
    private int id;
    private String name;
    private String nameAr;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Standard offset from UTC in hours, without daylight saving time.
     */
    private double timeZone;
    private String countryCode;
    private String countryName;
    private String countryNameFr;
    private String countryNameAr;
    /**
     * Index of the country's default calculation method (see PrayTime).
     */
    private int method;

    public City() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected City(Parcel in) {
        id = in.readInt();
        name = in.readString();
        nameAr = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        timeZone = in.readDouble();
        countryCode = in.readString();
        countryName = in.readString();
        countryNameFr = in.readString();
        countryNameAr = in.readString();
        method = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(nameAr);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(altitude);
        out.writeDouble(timeZone);
        out.writeString(countryCode);
        out.writeString(countryName);
        out.writeString(countryNameFr);
        out.writeString(countryNameAr);
        out.writeInt(method);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(double timeZone) {
        this.timeZone = timeZone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNameFr() {
        return countryNameFr;
    }

    public void setCountryNameFr(String countryNameFr) {
        this.countryNameFr = countryNameFr;
    }

    public String getCountryNameAr() {
        return countryNameAr;
    }

    public void setCountryNameAr(String countryNameAr) {
        this.countryNameAr = countryNameAr;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }
}
