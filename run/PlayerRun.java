/*
 * The start command's runner (README): launches PlayerActivity under Robolectric, its host here,
 * with the URL of the system property "url" (none opens the movie browser), the catalogue server
 * stand-in running and the JVM's proxy pointed at it, and prints what the screen then shows.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.PlayerActivity;
import com.view.XVideoView;

import catalogue.CatalogueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerRun {
    @Test
    public void run() throws Exception {
        // The server starts before the proxy properties point at its port; these properties make
        // plain-http URLConnection requests, such as the catalogue fetches, go to it.
        CatalogueServer server = new CatalogueServer(CatalogueServer.DATA_FILE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The finally block clears the proxy and stops the server even if the run fails, so later
        // code in the same JVM does not use a dead proxy.
        try {
            String url = System.getProperty("url", "");
            // An empty URL gives an intent without data, so getDataString is null and the activity
            // opens on the movie browser.
            Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            // Runs main-looper tasks due within one second; the 15-second sniff timeout is not
            // reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("PlayerActivity started with " + (url.isEmpty() ? "no URL" : url));
            print(activity.getWindow().getDecorView(), "");
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with an id is named by its resource entry name, otherwise by its class name.
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof XVideoView) {
            System.out.println(indent + name + ": playing " + shadowOf((XVideoView) view).getVideoURIString());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            System.out.println(indent + name + ": " + (adapter == null ? 0 : adapter.getItemCount()) + " rows");
        }
        // A RecyclerView's children are not walked; only its row count is printed, 0 without an
        // adapter. Each nesting level adds two spaces.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
