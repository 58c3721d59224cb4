/*
 * Keeps the favourite movies as a list persisted as one JSON array in the file named by FILE_NAME,
 * through FileStore. The constructor reads and parses that file. save overwrites it with the whole
 * current list, so changes are only stored once save is called. contains and removeMovie identify
 * a movie by its name and engine together.
 */
package com.solnoro.powerful.recycleview.model;

import android.content.Context;

import java.util.ArrayList;

import com.solnoro.powerful.util.FileStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteMovieList extends ArrayList<FavoriteMovie> {
    private static String FILE_NAME = "favor_movie.db";

    public FavoriteMovieList(Context context) {
        try {
            // Any failure while reading or parsing is caught and printed. The list then keeps
            // whatever entries were added before the failure, possibly none.
            String json = FileStore.read(context, FILE_NAME);
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object=jsonArray.getJSONObject(i);
                    String name = object.optString("name");
                    String engine = object.optString("engine");
                    String img = object.optString("img");
                    String description = object.optString("des");
                    String api = object.optString("api");
                    String id = object.optString("id");
                    // sources is not stored in the file, so loaded entries always have a null
                    // source list.
                    add(new FavoriteMovie(name, engine, img,description, null,api,id));
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
    private String toJson() {
        // The array is built by concatenation, with a comma before every entry after the first. An
        // empty list gives "[]".
        String json = "[";
        for (int i = 0; i < size(); i++)
            if (i == 0) {
                json = json + get(i).toJson();
            } else {
                json = json + "," + get(i).toJson();
            }
        json = json + "]";
        return json;
    }

    public void removeAt(int i) {
        remove(i);
    }

    public void save(Context context) {
        FileStore.write(context, FILE_NAME, toJson());
    }

    public boolean contains(String movieName, String movieEngine) {
        boolean flag = false;
        for (int i = 0; i < size(); i++) {
            // Both getters must return non-null here. Entries loaded from the file get "" for
            // missing keys, because optString returns an empty string.
            if (get(i).getName().equals(movieName) && get(i).getEngine().equals(movieEngine)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void removeMovie(String movieName, String movieEngine) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getName().equals(movieName) && get(i).getEngine().equals(movieEngine)){
                // Only the first match is removed. Breaking right away also avoids skipping the
                // element that shifts into index i.
                this.remove(i);
                break;
            }
        }
    }

}
