/*
 * Describes one category: its display name, query URL, level, and a selected flag that
 * MovieClassAdapter sets and clears to remember the focused row.
 */
package com.solnoro.powerful.recycleview.model;

public class MovieClass {
    private String name;
    private String url;
    private boolean selected;
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
