package com.solnoro.powerful.widget.local;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.player.control.PlayControl;
import com.solnoro.powerful.recycleview.layoutmanager.MovieClassificationLinearLayoutManager;
import com.solnoro.powerful.recycleview.layoutmanager.MovieLinearLayoutManager;
import com.solnoro.powerful.util.DateUtils;
import com.solnoro.powerful.widget.local.adapter.FolderAdapter;
import com.solnoro.powerful.widget.local.adapter.MovieAdapter;
import com.solnoro.powerful.widget.local.listener.OnFolderSelectedListener;
import com.solnoro.powerful.widget.local.listener.OnMovieItemListener;
import com.solnoro.powerful.widget.local.model.LocalFolder;
import com.solnoro.powerful.widget.local.model.LocalMovie;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ziluolantv.app.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Panel that lists local movie folders and their movies in a PopupWindow shown over
 * PlayerActivity.rootView. It is built with new and used as a plain object, not started as an
 * Activity.
 */
public class LocalMoviePopup extends Activity {
    /**
     * Static, so MovieAdapter can reach the focused folder row to show or hide its selector mark.
     */
    public static View currentFolderView;
    static PlayerActivity playerActivity;
    /**
     * Used for name sorting with the China locale, so Chinese names sort by collation order rather
     * than by char code.
     */
    private static Comparator collator;
    MovieAdapter ma;
    List<LocalFolder> folders;
    Map<String, List<LocalMovie>> movies;
    RecyclerView vMovieFolder;
    RecyclerView vMovieList;
    int selectedFolderIndex;
    int selectedMovieIndex;
    View focusedMovieView;
    Handler handler;
    Runnable scrollRunnable;
    Context context;
    public boolean needsLoad;
    private PopupWindow popupWindow;
    private View rootView;

    static {
        collator = Collator.getInstance(Locale.CHINA);
    }

    public LocalMoviePopup(PlayerActivity pg, Context context) {
        this.folders = new ArrayList();
        this.movies = new HashMap();
        // -1 means nothing is selected yet. Code that indexes folders with this value before a
        // folder gains focus throws, and the spinner handlers catch that.
        this.selectedFolderIndex = -1;
        this.selectedMovieIndex = -1;
        this.handler = new Handler();
        playerActivity = pg;
        this.context = context;
        // The view is inflated from playerActivity, so setupViews can run at once, before any
        // popup exists.
        this.rootView = playerActivity.getLayoutInflater().inflate(R.layout.fragment_local, null);
        this.needsLoad = true;
        setupViews();
    }

    // Moves focus back to the last played movie once the list has been laid out.
    private void scheduleScrollToFocus() {
        try {
            // A pending scroll is cancelled before reposting, so repeated calls leave only one run
            // queued.
            if (scrollRunnable != null) {
                handler.removeCallbacks(scrollRunnable);
            } else {
                scrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 500 ms delay gives the list time to lay out before the position
                            // of focusedMovieView is looked up. An index of -1 or a null view
                            // skips the focus request or ends in the catch.
                            int index = vMovieList.getChildAdapterPosition(focusedMovieView);
                            if (index > -1) {
                                vMovieList.scrollToPosition(index);
                                focusedMovieView.requestFocus();
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                };
            }
            handler.postDelayed(scrollRunnable, 500L);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void setupViews() {
        Button bClose = (Button) this.rootView.findViewById(R.id.local_pannel_exit);
        bClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalMoviePopup.this.popupWindow.dismiss();
            }
        });
        Spinner spinner = (Spinner) this.rootView.findViewById(R.id.sort_spinner);
        String[] strs = new String[]{"时间排序", "字母排序"};
        ArrayAdapter<String> adapter = new ArrayAdapter(playerActivity, R.layout.item_spinner, strs);
        adapter.setDropDownViewResource(17367049);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 sorts by time, using the folders' natural order and each movie's getTime.
            // Any other position sorts folders and movies by name with the collator. When no
            // folder is selected, mo stays an empty list.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                List<LocalMovie> mo = new ArrayList();
                LocalFolder selected = null;
                try {
                    selected = (LocalFolder) LocalMoviePopup.this.folders.get(LocalMoviePopup.this.selectedFolderIndex);
                    mo = selected.getMovies();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (i == 0) {
                    Collections.sort(LocalMoviePopup.this.folders);
                    try {
                        Collections.sort(mo, new Comparator<LocalMovie>() {
                            public int compare(LocalMovie o1, LocalMovie o2) {
                                return o1.getTime().compareTo(o2.getTime());
                            }
                        });
                        // If ma is still null because no folder has had focus, this throws and the
                        // catch skips setMovies.
                        LocalMoviePopup.this.ma.setMovies(mo);
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                } else {
                    Collections.sort(LocalMoviePopup.this.folders, new Comparator<LocalFolder>() {
                        public int compare(LocalFolder o1, LocalFolder o2) {
                            return LocalMoviePopup.collator.compare(o1.getName(), o2.getName());
                        }
                    });
                    try {
                        Collections.sort(mo, new Comparator<LocalMovie>() {
                            public int compare(LocalMovie o1, LocalMovie o2) {
                                return LocalMoviePopup.collator.compare(o1.getName(), o2.getName());
                            }
                        });
                        LocalMoviePopup.this.ma.setMovies(mo);
                    } catch (Exception e22) {
                        ThrowableExtension.printStackTrace(e22);
                    }
                }
                // The selected folder keeps its selection at its place in the new order.
                LocalMoviePopup.this.selectedFolderIndex = LocalMoviePopup.this.folders.indexOf(selected);
                // The adapter is set again and setupLists rebuilds the folder list, so both lists
                // show the new order.
                LocalMoviePopup.this.vMovieList.setAdapter(LocalMoviePopup.this.ma);
                LocalMoviePopup.this.setupLists();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                List<LocalMovie> mo = new ArrayList();
                try {
                    mo = ((LocalFolder) LocalMoviePopup.this.folders.get(LocalMoviePopup.this.selectedFolderIndex)).getMovies();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Collections.sort(LocalMoviePopup.this.folders);
                try {
                    Collections.sort(mo, new Comparator<LocalMovie>() {
                        public int compare(LocalMovie o1, LocalMovie o2) {
                            return o1.getTime().compareTo(o2.getTime());
                        }
                    });
                    LocalMoviePopup.this.ma.setMovies(mo);
                    LocalMoviePopup.this.vMovieList.setAdapter(LocalMoviePopup.this.ma);
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
                LocalMoviePopup.this.setupLists();
            }
        });
        // needsLoad is true only from the constructor, so the disk scan runs once per instance.
        if (this.needsLoad) {
            this.folders = new ArrayList();
            this.movies = DateUtils.getLocalMovies(PlayerActivity.context);
            for (Map.Entry<String, List<LocalMovie>> en : this.movies.entrySet()) {
                try {
                    String key = (String) en.getKey();
                    List<LocalMovie> list = (List) en.getValue();
                    this.folders.add(new LocalFolder(key, list));
                } catch (Exception e) {
                }
            }
            Collections.sort(this.folders);
            setupLists();
            this.needsLoad = false;
        }
    }

    private void setupLists() {
        // Both RecyclerViews get fresh layout managers and a fresh folder adapter on every call.
        // The listener created here is what sets ma.
        final FolderAdapter fa = new FolderAdapter(playerActivity, this.folders);
        this.vMovieFolder = (RecyclerView) this.rootView.findViewById(R.id.local_movie_folder);
        this.vMovieList = (RecyclerView) this.rootView.findViewById(R.id.local_movie_list);
        final MovieClassificationLinearLayoutManager folderManager = new MovieClassificationLinearLayoutManager(playerActivity);
        folderManager.setOrientation(1);
        final MovieLinearLayoutManager rManager = new MovieLinearLayoutManager(playerActivity, 4);
        this.vMovieFolder.setLayoutManager(folderManager);
        this.vMovieList.setLayoutManager(rManager);
        fa.setFolderClickListener(new OnFolderSelectedListener() {
            public void onFolderSelected(FolderAdapter.FolderViewHolder fvh, View v, boolean gotFocus, int position) {
                if (LocalMoviePopup.currentFolderView != null) {
                    // Hides the selector mark on the previous folder row before focus moves.
                    LocalMoviePopup.currentFolderView.findViewById(R.id.tv_local_channel_selector).setVisibility(8);
                }
                if (gotFocus) {
                    folderManager.smoothScrollToPosition(LocalMoviePopup.this.vMovieFolder, new RecyclerView.State(), position);
                    LocalMoviePopup.this.selectedFolderIndex = position;
                    LocalMoviePopup.currentFolderView = v;
                    // A new MovieAdapter is built for each focused folder, so the movie list
                    // always reflects the folder that was last focused.
                    LocalMoviePopup.this.ma = new MovieAdapter(LocalMoviePopup.playerActivity, ((LocalFolder) LocalMoviePopup.this.folders.get(position)).getMovies());
                    LocalMoviePopup.this.ma.setClickListener(new OnMovieItemListener() {
                        public void onMovieClicked(MovieAdapter.MovieViewHolder mvh, View v, int position, List<LocalMovie> list) {
                            try {
                                LocalMoviePopup.this.setSelectedMovieIndex(position);
                                // The name is shown and the popup is dismissed only if play
                                // returns without throwing.
                                PlayControl.play(((LocalMovie) list.get(position)).getPath());
                                LocalMoviePopup.this.setCurrentPlayName("当前播放: " + ((LocalMovie) list.get(position)).getName());
                                LocalMoviePopup.this.popupWindow.dismiss();
                                // Kept so scheduleScrollToFocus can return focus to this movie
                                // when the popup opens again.
                                LocalMoviePopup.this.focusedMovieView = v;
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        public void onMovieFocusChanged(MovieAdapter.MovieViewHolder mvh, View v, boolean gotFocus, int position) {
                            if (gotFocus) {
                                rManager.smoothScrollToPosition(LocalMoviePopup.this.vMovieList, new RecyclerView.State(), position);
                            }
                        }
                    });
                    LocalMoviePopup.this.vMovieList.setAdapter(LocalMoviePopup.this.ma);
                    LocalMoviePopup.this.scheduleScrollToFocus();
                    return;
                }
                // A folder that loses focus hides its own selector mark.
                v.findViewById(R.id.tv_local_channel_selector).setVisibility(8);
            }
        });
        this.vMovieFolder.setAdapter(fa);
    }

    public List<LocalFolder> getFolders() {
        return this.folders;
    }

    public void setSelectedMovieIndex(int index) {
        this.selectedMovieIndex = index;
    }

    public void showPopup(int width, int height) {
        this.popupWindow = new PopupWindow(this.rootView, width, height);
        this.popupWindow.setAnimationStyle(R.style.pop_channel_list_animation);
        // A non-null background lets outside touches and back presses dismiss the window.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
        // Gravity 17 centers the popup over PlayerActivity.rootView.
        this.popupWindow.showAtLocation(PlayerActivity.rootView, 17, 0, 0);
        scheduleScrollToFocus();
    }

    public void setCurrentPlayName(String name) {
        ((TextView) this.rootView.findViewById(R.id.local_movie_cur_play_name)).setText(name);
    }

    public int getSelectedFolderIndex() {
        return this.selectedFolderIndex;
    }

    public int getSelectedMovieIndex() {
        return this.selectedMovieIndex;
    }
}
