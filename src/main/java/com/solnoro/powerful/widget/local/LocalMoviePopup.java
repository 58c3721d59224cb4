/*
 * Builds a popup that lists local movie folders on one side and the movies of the focused folder
 * on the other, and plays a movie when it is clicked. The constructor inflates the layout and
 * calls setupViews, which wires the close button and sort spinner, loads folders from
 * DateUtils.getLocalMovies and sorts them. setupLists binds the folders, and focusing a folder
 * builds a new MovieAdapter for that folder's movies. Clicking a movie starts playback through
 * PlayControl, updates the now-playing label, records the row for later refocusing and dismisses
 * the window. showPopup must be called before anything is shown, and currentFolderView and
 * playerActivity are static, so every instance shares them.
 */
package com.solnoro.powerful.widget.local;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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

public class LocalMoviePopup extends Activity {
    /**
     * Folder row that last gained focus. MovieAdapter reads it to show that row's selector while a
     * movie has focus, and the next folder focus change hides it again.
     */
    public static View currentFolderView;
    static PlayerActivity playerActivity;
    /**
     * Collator for the Chinese locale. The alphabetical sort uses it for both folder names and
     * movie names.
     */
    private static Comparator collator;
    MovieAdapter movieAdapter;
    List<LocalFolder> folders;
    /**
     * Maps each folder key to its movies, as returned by DateUtils.getLocalMovies. Each entry
     * becomes one LocalFolder in folders.
     */
    Map<String, List<LocalMovie>> movies;
    RecyclerView vMovieFolder;
    RecyclerView vMovieList;
    /**
     * Index into folders of the folder that last gained focus, or -1 if none has. The spinner
     * listener reads it to choose which movie list to sort.
     */
    int selectedFolderIndex;
    /**
     * Set by a movie click to the clicked position in the current list, and -1 until a click
     * happens.
     */
    int selectedMovieIndex;
    /**
     * Movie row last clicked. scheduleScrollToFocus tries to scroll it back into view and give it
     * focus.
     */
    View focusedMovieView;
    Handler handler;
    Runnable scrollRunnable;
    Context context;
    /**
     * While this is true, setupViews loads the folders from storage; it is set to false once the
     * load is done.
     */
    public boolean needsLoad;
    /**
     * showPopup creates a new window each time it is called. The close button and the movie click
     * both dismiss this field, so they need showPopup to have run first.
     */
    private PopupWindow popupWindow;
    private View rootView;

    static {
        collator = Collator.getInstance(Locale.CHINA);
    }

    /**
     * Sets up the lists, indexes and handler before setupViews, which reads rootView and
     * playerActivity. needsLoad is set to true just before that call, so every construction loads
     * the folder list.
     */
    public LocalMoviePopup(PlayerActivity player, Context context) {
        this.folders = new ArrayList();
        this.movies = new HashMap();
        this.selectedFolderIndex = -1;
        this.selectedMovieIndex = -1;
        this.handler = new Handler();
        playerActivity = player;
        this.context = context;
        this.rootView = playerActivity.getLayoutInflater().inflate(R.layout.fragment_local, null);
        this.needsLoad = true;
        setupViews();
    }

    // Moves focus back to the last played movie once the list has been laid out.
    private void scheduleScrollToFocus() {
        try {
            // One Runnable is reused and any pending run is cancelled first, so several calls
            // within 500 ms leave only the last one to fire.
            if (scrollRunnable != null) {
                handler.removeCallbacks(scrollRunnable);
            } else {
                scrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int index = vMovieList.getChildAdapterPosition(focusedMovieView);
                            // A result of -1 means the stored row has no position in the list
                            // currently attached, and then nothing scrolls or takes focus.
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
        Button closeButton = (Button) this.rootView.findViewById(R.id.local_pannel_exit);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalMoviePopup.this.popupWindow.dismiss();
            }
        });
        Spinner spinner = (Spinner) this.rootView.findViewById(R.id.sort_spinner);
        // The two labels become spinner positions 0 and 1, which onItemSelected checks.
        String[] sortNames = new String[]{"时间排序", "字母排序"};
        ArrayAdapter<String> adapter = new ArrayAdapter(playerActivity, R.layout.item_spinner, sortNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 sorts by time, using the folders' natural order and each movie's getTime.
            // Any other position sorts folders and movies by name with the collator. When no
            // folder is selected, folderMovies stays an empty list.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                List<LocalMovie> folderMovies = new ArrayList();
                LocalFolder selected = null;
                try {
                    // While selectedFolderIndex is -1, get throws and selected stays null. Only
                    // the folder list is then re-sorted, and indexOf(null) below gives -1 again.
                    selected = LocalMoviePopup.this.folders.get(LocalMoviePopup.this.selectedFolderIndex);
                    folderMovies = selected.getMovies();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (position == 0) {
                    // Uses LocalFolder's own ordering, the same one the first load applies.
                    Collections.sort(LocalMoviePopup.this.folders);
                    try {
                        Collections.sort(folderMovies, new Comparator<LocalMovie>() {
                            public int compare(LocalMovie o1, LocalMovie o2) {
                                // Movies are put in ascending order of getTime as defined by its
                                // compareTo.
                                return o1.getTime().compareTo(o2.getTime());
                            }
                        });
                        // If movieAdapter is still null because no folder has had focus, this throws
                        // and the catch skips setMovies.
                        LocalMoviePopup.this.movieAdapter.setMovies(folderMovies);
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                } else {
                    // Folders are ordered by name using the Chinese-locale collator rather than
                    // plain string order.
                    Collections.sort(LocalMoviePopup.this.folders, new Comparator<LocalFolder>() {
                        public int compare(LocalFolder o1, LocalFolder o2) {
                            return LocalMoviePopup.collator.compare(o1.getName(), o2.getName());
                        }
                    });
                    try {
                        Collections.sort(folderMovies, new Comparator<LocalMovie>() {
                            public int compare(LocalMovie o1, LocalMovie o2) {
                                return LocalMoviePopup.collator.compare(o1.getName(), o2.getName());
                            }
                        });
                        LocalMoviePopup.this.movieAdapter.setMovies(folderMovies);
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                }
                // The selected folder keeps its selection at its place in the new order.
                LocalMoviePopup.this.selectedFolderIndex = LocalMoviePopup.this.folders.indexOf(selected);
                // Setting the adapter again makes the list rebind with the re-sorted movies, since
                // setMovies alone does not notify it. setupLists then rebuilds the folder list in
                // its new order.
                LocalMoviePopup.this.vMovieList.setAdapter(LocalMoviePopup.this.movieAdapter);
                LocalMoviePopup.this.setupLists();
            }

            // Falls back to the time order, as position 0 does, but does not recompute
            // selectedFolderIndex.
            public void onNothingSelected(AdapterView<?> adapterView) {
                List<LocalMovie> folderMovies = new ArrayList();
                try {
                    folderMovies = LocalMoviePopup.this.folders.get(LocalMoviePopup.this.selectedFolderIndex).getMovies();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Collections.sort(LocalMoviePopup.this.folders);
                try {
                    Collections.sort(folderMovies, new Comparator<LocalMovie>() {
                        public int compare(LocalMovie o1, LocalMovie o2) {
                            return o1.getTime().compareTo(o2.getTime());
                        }
                    });
                    LocalMoviePopup.this.movieAdapter.setMovies(folderMovies);
                    LocalMoviePopup.this.vMovieList.setAdapter(LocalMoviePopup.this.movieAdapter);
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
                LocalMoviePopup.this.setupLists();
            }
        });
        // Each map entry becomes a folder. An entry whose LocalFolder construction throws is
        // skipped without any log.
        if (this.needsLoad) {
            this.folders = new ArrayList();
            // Reads the static PlayerActivity.context, not the context passed to the constructor.
            this.movies = DateUtils.getLocalMovies(PlayerActivity.context);
            for (Map.Entry<String, List<LocalMovie>> entry : this.movies.entrySet()) {
                try {
                    String key = entry.getKey();
                    List<LocalMovie> list = entry.getValue();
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
        // The listener created here is what sets movieAdapter.
        final FolderAdapter folderAdapter = new FolderAdapter(playerActivity, this.folders);
        // Both views are looked up again from rootView on each call, so repeated calls reconfigure
        // the same two lists.
        this.vMovieFolder = (RecyclerView) this.rootView.findViewById(R.id.local_movie_folder);
        this.vMovieList = (RecyclerView) this.rootView.findViewById(R.id.local_movie_list);
        final MovieClassificationLinearLayoutManager folderManager = new MovieClassificationLinearLayoutManager(playerActivity);
        folderManager.setOrientation(LinearLayoutManager.VERTICAL);
        final MovieLinearLayoutManager movieManager = new MovieLinearLayoutManager(playerActivity, 4);
        this.vMovieFolder.setLayoutManager(folderManager);
        this.vMovieList.setLayoutManager(movieManager);
        folderAdapter.setFolderSelectedListener(new OnFolderSelectedListener() {
            public void onFolderSelected(FolderAdapter.FolderViewHolder fvh, View v, boolean gotFocus, int position) {
                // On every folder focus change, the selector of the previously focused row is
                // hidden first. When focus is lost, the row that lost it is hidden as well
                // (below).
                if (LocalMoviePopup.currentFolderView != null) {
                    LocalMoviePopup.currentFolderView.findViewById(R.id.tv_local_channel_selector).setVisibility(View.GONE);
                }
                if (gotFocus) {
                    // The layout manager's smoothScrollToPosition takes a State argument, so a new
                    // one is passed; the call keeps the focused folder in view.
                    folderManager.smoothScrollToPosition(LocalMoviePopup.this.vMovieFolder, new RecyclerView.State(), position);
                    LocalMoviePopup.this.selectedFolderIndex = position;
                    LocalMoviePopup.currentFolderView = v;
                    // Replaces movieAdapter with one over the newly focused folder's movies. From
                    // then on the spinner listener sorts and reattaches this adapter.
                    LocalMoviePopup.this.movieAdapter = new MovieAdapter(LocalMoviePopup.playerActivity, LocalMoviePopup.this.folders.get(position).getMovies());
                    LocalMoviePopup.this.movieAdapter.setClickListener(new OnMovieItemListener() {
                        // position is the row's position at bind time and list is the adapter's
                        // current movies, so the click plays list.get(position) and shows its
                        // name.
                        public void onMovieClicked(MovieAdapter.MovieViewHolder mvh, View v, int position, List<LocalMovie> list) {
                            try {
                                LocalMoviePopup.this.setSelectedMovieIndex(position);
                                PlayControl.play(list.get(position).getPath());
                                LocalMoviePopup.this.setCurrentPlayName("当前播放: " + list.get(position).getName());
                                LocalMoviePopup.this.popupWindow.dismiss();
                                // Kept after the dismiss so that scheduleScrollToFocus, run by the
                                // next showPopup, can focus this row again.
                                LocalMoviePopup.this.focusedMovieView = v;
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        public void onMovieFocusChanged(MovieAdapter.MovieViewHolder mvh, View v, boolean gotFocus, int position) {
                            if (gotFocus) {
                                movieManager.smoothScrollToPosition(LocalMoviePopup.this.vMovieList, new RecyclerView.State(), position);
                            }
                        }
                    });
                    LocalMoviePopup.this.vMovieList.setAdapter(LocalMoviePopup.this.movieAdapter);
                    // Queues the return to the last played row. It only finds the row when
                    // focusedMovieView is a child of this list.
                    LocalMoviePopup.this.scheduleScrollToFocus();
                    return;
                }
                // The row that lost focus hides its selector. MovieAdapter shows it again whenever
                // a movie row's focus changes.
                v.findViewById(R.id.tv_local_channel_selector).setVisibility(View.GONE);
            }
        });
        this.vMovieFolder.setAdapter(folderAdapter);
    }

    public List<LocalFolder> getFolders() {
        return this.folders;
    }

    public void setSelectedMovieIndex(int index) {
        this.selectedMovieIndex = index;
    }

    /**
     * Wraps the same rootView in a new PopupWindow on each call. Being focusable lets key events
     * reach the lists, and being outside-touchable with a background set lets a touch outside the
     * window close it.
     */
    public void showPopup(int width, int height) {
        this.popupWindow = new PopupWindow(this.rootView, width, height);
        this.popupWindow.setAnimationStyle(R.style.pop_channel_list_animation);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
        // Centers the popup over PlayerActivity.rootView.
        this.popupWindow.showAtLocation(PlayerActivity.rootView, Gravity.CENTER, 0, 0);
        // Runs after the window appears, so the last clicked movie row can get focus again.
        scheduleScrollToFocus();
    }

    /**
     * The movie click calls this with a prefix followed by the movie name.
     */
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
