// The start command on the Robolectric host (it stands in for tapping the app's icon on a phone):
// `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`. Its name matches none of
// surefire's default test patterns, so the normal `mvn test` run leaves it out.
package com.ixvoto.musicplayer.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.activities.SplashActivity;
import com.ixvoto.musicplayer.fragments.SongsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the host stand-ins, grants the storage permission as a user would, starts
 * SplashActivity and follows it into the activity it opens, prints which screen shows and the
 * songs its first tab lists, and saves a screenshot to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The port of start_check_url ("http://localhost:8765/start"). */
    private static final int START_CHECK_PORT = 8765;

    @After
    public void stopServer() {
        StartCheckServer.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.install(app);
        StartCheckServer.start(START_CHECK_PORT, true, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("START: SplashActivity shown");
        Intent next = null;
        // The start check runs on an AsyncTask thread; its reply then waits 1 s on the main looper.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("START: SplashActivity opened nothing; finishing=" + splash.isFinishing()
                    + ", toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Class<? extends Activity> screen =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("START: SplashActivity opened " + screen.getSimpleName()
                + " (splash finishing=" + splash.isFinishing() + ")");

        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        RecyclerView songs = null;
        for (int i = 0; i < 100 && (songs == null || songs.getAdapter() == null
                || songs.getAdapter().getItemCount() == 0); i++) {
            idle(100);
            songs = songList(activity);
        }
        idle(500);
        System.out.println("START: screen shown: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printTabs(activity.getWindow().getDecorView());
        printRows(songs);
        saveScreenshot(activity, new File("target/start-screenshot.png"));
    }

    /**
     * Runs what is due on the main looper over the next ms milliseconds of the shadow clock,
     * giving background threads the same time in real time.
     */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The song list (R.id.recyclerview) of the SongsFragment the user sees, or null.
     */
    private static RecyclerView songList(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        SongsFragment fragment = findSongsFragment(
                ((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    private static SongsFragment findSongsFragment(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof SongsFragment && f.isVisible()) {
                return (SongsFragment) f;
            }
            if (f.isAdded()) {
                SongsFragment child = findSongsFragment(f.getChildFragmentManager().getFragments());
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    private static void printTabs(View view) {
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                names.append(i == tabs.getSelectedTabPosition() ? " [" : " ")
                        .append(tab.getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            System.out.println("START: tabs:" + names);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTabs(group.getChildAt(i));
            }
        }
    }

    /**
     * Prints every row of the song list, scrolling each one into view, then scrolls back to the
     * top for the screenshot.
     */
    private static void printRows(RecyclerView list) throws InterruptedException {
        if (list == null || list.getAdapter() == null) {
            System.out.println("START: no song list is shown");
            return;
        }
        int count = list.getAdapter().getItemCount();
        System.out.println("START: first tab lists " + count + " rows:");
        for (int position = 0; position < count; position++) {
            list.scrollToPosition(position);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            View title = holder == null ? null : holder.itemView.findViewById(R.id.song_title);
            View artist = holder == null ? null : holder.itemView.findViewById(R.id.song_artist);
            if (title instanceof TextView) {
                System.out.println("START:   " + position + ". " + ((TextView) title).getText()
                        + (artist instanceof TextView ? " - " + ((TextView) artist).getText() : ""));
            } else {
                System.out.println("START:   " + position + ". ["
                        + (holder == null ? "not laid out" : "ad row") + "]");
            }
        }
        list.scrollToPosition(0);
        idle(100);
    }

    private static void saveScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screenshot saved to " + file.getAbsolutePath());
    }
}
