package com.avocarrot.androidsdk;

/**
 * Stand-in for the Avocarrot SDK: one native ad. Only tests build one, to hand it to e.serve.
 */
public class CustomModel {

    private final String title;
    private final String description;
    private final String callToAction;
    private final String iconUrl;
    private final String coverUrl;

    public CustomModel(String title, String description, String callToAction, String iconUrl, String coverUrl) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
    }

    public String c() {
        return title;
    }

    public String d() {
        return description;
    }

    public String e() {
        return callToAction;
    }

    public String q() {
        return coverUrl;
    }

    public String r() {
        return iconUrl;
    }
}
