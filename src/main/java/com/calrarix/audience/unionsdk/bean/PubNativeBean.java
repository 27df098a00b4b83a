/*
 * Field names follow the answer's snake_case keys, and every value is kept as text.
 */
package com.calrarix.audience.unionsdk.bean;

import java.util.List;

/**
 * The PubNative native-promotions answer; status is "ok" when ads holds ads.
 */
public class PubNativeBean {
    public String status;
    public List<PubnativeAd> ads;

    public static class PubnativeAd {
        public String title;
        public String description;
        public String click_url;
        public String icon_url;
        public String banner_url;
        public String cta_text;
        public String points;
        public String revenue_model;
        public String cid;
        /**
         * Each beacon pairs a type with a URL. Nothing stops a list from holding several beacons
         * of one type, or none at all.
         */
        public List<Beacon> beacons;
        public AppDetails app_details;
    }

    public static class Beacon {
        public String type;
        public String url;
    }

    public static class AppDetails {
        public String store_id;
    }
}
