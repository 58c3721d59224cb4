package com.solnoro.powerful.recycleview.model;

/**
 * One place a movie can be played from: the site's name and the page or stream URL.
 */
public class SourceItem {
    /**
     * Both fields are set once in the constructor and have no setters.
     */
    private String name;
    private String url;

    public SourceItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
