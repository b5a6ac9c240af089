package com.ixvoto.musicplayer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.stubs.HostStandIns;
import com.ixvoto.musicplayer.utils.MyUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: the media provider stand-in filled with the library file, the
 * storage permission granted as a user would, an empty play queue and no purchase.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicPlayer.clearQueue();
        MyUtil.isFreeAdd = false;
    }

    /**
     * Runs what is due on the main looper over the next ms milliseconds, giving background
     * threads (AsyncTask, MainActivity's loader thread) real time as well.
     */
    protected static void idle(long ms) {
        try {
            Thread.sleep(Math.min(ms, 100));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles until the condition holds, failing after about ten seconds.
     */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        for (int i = 0; i < 200; i++) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception | AssertionError ignored) {
                // Not there yet.
            }
            idle(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /**
     * Starts MainActivity with the intent and waits until its container holds a fragment.
     */
    protected MainActivity startMain(Intent intent) {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("the first screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) != null);
        idle(200);
        return activity;
    }

    protected MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    /**
     * The visible fragment of that class, searched through the child fragments too.
     */
    protected static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Waits for the visible fragment of that class and for its list to fill.
     */
    protected static <T extends Fragment> T waitForList(final FragmentActivity activity, final Class<T> type,
                                                        final int listId) {
        waitUntil(type.getSimpleName() + " list", () -> {
            RecyclerView list = list(find(activity, type), listId);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        idle(200);
        return find(activity, type);
    }

    protected static RecyclerView list(Fragment fragment, int listId) {
        assertNotNull(fragment);
        return (RecyclerView) fragment.getView().findViewById(listId);
    }

    /**
     * Taps the row at that adapter position the way a finger does: down, then up.
     */
    protected static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        touch(list, row, MotionEvent.ACTION_DOWN);
        touch(list, row, MotionEvent.ACTION_UP);
        idle(200);
    }

    /**
     * Holds a finger on the row past the long-press time, then lifts it.
     */
    protected static void longPress(RecyclerView list, int position) {
        View row = row(list, position);
        touch(list, row, MotionEvent.ACTION_DOWN);
        idle(800);
        touch(list, row, MotionEvent.ACTION_UP);
        idle(200);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not laid out", holder);
        return holder.itemView;
    }

    private static void touch(RecyclerView list, View row, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
