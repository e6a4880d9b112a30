package com.jaldalor.salati.utils;

/**
 * Constants shared by the whole app: request codes, database column names, JSON keys of the
 * nearby-search answer, ad ids and links.
 */
public class GlobalVariables {

    /**
     * Broadcast sent once a new city is stored, so the screens reload it.
     */
    public static final String ACTION_BROADCAST_CHANGE_LOCATION = "com.jaldalor.salati.CHANGE_LOCATION";

    /*
    request codes for startActivityForResult
    */
    public static final int request_code_search = 100;
    public static final int request_code_offset = 101;
    public static final int request_code_settings = 102;
    public static final int request_code_mosque = 103;
    public static final int request_code_athan = 104;

    /*
    storage and assets
    */
    public static final String folder_name = "Salati";
    /**
     * Folder of the adhan sounds in assets; a sound is this folder + its entry value + ".mp3".
     */
    public static final String adhan_assets_folder = "adhan/";

    /*
    city table (Prayer.db) and Locations.db columns
    */
    public static final String table_name = "city";
    public static final String column_Id = "id";
    public static final String column_CityName = "city_name";
    public static final String column_CityNameAr = "city_name_ar";
    public static final String column_Latitude = "latitude";
    public static final String column_Longitude = "longitude";
    public static final String column_Altitude = "altitude";
    public static final String column_TimeZone = "timezone";
    public static final String column_CountryCode = "country_code";
    public static final String column_CountryName = "country_name";
    public static final String column_CountryNameFr = "country_name_fr";
    public static final String column_CountryNameAr = "country_name_ar";
    public static final String column_MethodCalc = "method";

    /*
    nearby search of mosques
    */
    /**
     * The public nearby-search address. The system property "salati.url_mosque" points it at
     * another server, such as the stand-in of stubs/places on this machine.
     */
    public static String url_mosque = System.getProperty("salati.url_mosque",
            "https://maps.googleapis.com/maps/api/place/nearbysearch/json?type=mosque");
    public static final String keyStatus = "status";
    public static final String keyResults = "results";
    public static final String keyId = "id";
    public static final String keyName = "name";
    public static final String keyVicinity = "vicinity";
    public static final String keyGeometry = "geometry";
    public static final String keylocation = "location";
    public static final String keyLat = "lat";
    public static final String keyLng = "lng";
    /**
     * Extras of the device position handed to the map.
     */
    public static final String keyLatitude = "latitude";
    public static final String keyLongitude = "longitude";

    /*
    ads, contact and links
    */
    public static final String debug_phone = "FF949685DE327FE98A28A52B062995C3";
    public static final String interstitialAd_unit_id = "ca-app-pub-0000000000000000/0000000000";
    public static final String contact_email = "contact@example.com";
    public static final String linkPrivacy = "http://www.example.com/privacy";
}
