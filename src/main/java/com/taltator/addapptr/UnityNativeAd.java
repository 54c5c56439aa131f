/*
 * Holds one native ad's data as public fields; the id is set once by the constructor and read
 * through getId, and the rating object starts empty, so its value and scale are 0.0.
 */
package com.taltator.addapptr;

public class UnityNativeAd {
    private String id;
    public int adNetwork;
    public String title;
    public String description;
    public String callToAction;
    public String imageURL;
    public String iconURL;
    public AdRating adRating;
    public int adType;
    public String advertiser;

    public class AdRating {
        public double value;
        public double scale;
    }



    public UnityNativeAd(String id) {
        this.id = id;
        this.adRating = new AdRating();
    }

    public String getId() {
        return id;
    }
}
