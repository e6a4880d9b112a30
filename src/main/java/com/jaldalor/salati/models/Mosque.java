/*
 * Holds one mosque's id, coordinates, name, vicinity and a distance value, and lets it be passed
 * between Android components as a Parcel and sorted by distance. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order. CREATOR is what the framework uses to
 * call that constructor when unpacking.
 */
package com.jaldalor.salati.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Mosque implements Parcelable, Comparable<Mosque> {
    String id;
    double latitude;
    double longitude;
    String name;
    String vicinity;
    /**
     * Used by compareTo for sorting; the unit is whatever the caller stored here.
     */
    float distance;

    /**
     * Leaves the strings null and the numbers 0 until the setters are called.
     */
    public Mosque() {

    }

    public Mosque(String id, double latitude, double longitude, String name, String vicinity, float distance) {
        super();
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.vicinity = vicinity;
        this.distance = distance;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them: id, name, vicinity, latitude,
     * longitude, distance. Reordering either side makes values land in the wrong fields.
     */
    public Mosque(Parcel in) {
        id = in.readString();
        name = in.readString();
        vicinity = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readFloat();

    }

    public static Parcelable.Creator<Mosque> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(vicinity);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(distance);

    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "Mosque [id=" + id + ", latitude=" + latitude + ", longitude=" + longitude + ", name=" + name + ", vicinity=" + vicinity + ", distance=" + distance + "]";
    }

    public static final Parcelable.Creator<Mosque> CREATOR = new Parcelable.Creator<Mosque>() {
        public Mosque createFromParcel(Parcel in) {
            return new Mosque(in);
        }

        public Mosque[] newArray(int size) {
            return new Mosque[size];
        }
    };

    @Override
    public int compareTo(Mosque another) {
        double compareDistance = another.getDistance();
        return Double.compare(this.distance, compareDistance);
    }
}
