/*
 * Holds one movie's display and lookup fields. It can write six of them (name, engine, img,
 * description, api, id) as a JSON object string, which FavoriteMovieList joins into its stored
 * array. The sources list and the selected flag are not written.
 */
package com.solnoro.powerful.recycleview.model;

import org.json.JSONObject;

import java.util.List;

public class FavoriteMovie {
    private String img;
    private String name;
    private String description;
    private boolean selected;
    private String api;
    private List<SourceItem> sources;
    private String id;
    private String engine;
    /**
     * The full constructor, used when loading from storage, where sources is passed as null.
     */
    public FavoriteMovie(String name,String engine,String img,String description,List<SourceItem> sources,String api,String id){
        this.name=name;
        this.engine=engine;
        this.img=img;
        this.sources=sources;
        this.description=description;
        this.api=api;
        this.id=id;
    }
    /**
     * This constructor leaves engine, description, api, id and sources null. toJson then writes
     * those fields as the text "null".
     */
    public FavoriteMovie(String name,String img,boolean selected){
        this.name=name;
        this.img=img;
        this.selected=selected;
    }

    public String toJson() {
        // The description is written under the key "des", and FavoriteMovieList reads it back
        // under that same key.
        return "{\"name\":" + quote(name) + ",\"engine\":" + quote(engine) + ",\"img\":" + quote(img) + ",\"des\":" + quote(description) + ",\"api\":" + quote(api)
                + ",\"id\":" + quote(id) + "}";
    }

    // escapes the value as a JSON string; null is stored as the text "null"
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getApi() {
        return api;
    }

    public String getDescription() {
        return description;
    }

    public List<SourceItem> getSources() {
        return sources;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
    public String getEngine(){
        return engine;
    }
}
