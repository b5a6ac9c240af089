package com.ixvoto.musicplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvoto.musicplayer.activities.ActivityAbout;
import com.ixvoto.musicplayer.activities.InAppBillingActivity;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.activities.SettingsActivity;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.fragments.SongsFragment;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;
import com.ixvoto.musicplayer.utils.PreferencesUtility;
import com.ixvoto.musicplayer.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19 to 23: Settings, About, Pro, Equalizer, Rate us and Like us.
 */
public class SettingsAndMoreTest extends AppTestBase {

    /**
     * Job 19: switching the Albums tab off in Settings leaves it out of the next library.
     */
    @Test
    public void settingsTabSwitchHidesTab() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_albums).performClick();
        startMain();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < MainFragment.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = MainFragment.tabLayout.getTabAt(i);
            tabs.append(i == 0 ? "" : " ").append(tab.getText());
        }
        assertEquals("Songs Playlists Folders Artists Queue", tabs.toString());
    }

    /**
     * Job 19, the start page: the number stored for Artists names it in the full tab order, so
     * with Folders switched off the library still opens on Artists, and with Artists off on Songs.
     */
    @Test
    public void startPageOpensTheTabItNames() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_folders).performClick();
        NavigationUtils.goToArtist(settings, 1);
        startMain();
        assertEquals("Artists", MainFragment.arrayListFragmentName.get(MainFragment.viewPager.getCurrentItem()));
        settings.findViewById(R.id.switch_artists).performClick();
        startMain();
        assertEquals(0, MainFragment.viewPager.getCurrentItem());
    }

    /**
     * Job 19 rules: a quit row stores its time only while auto-quit is on, and switching it off
     * stores 0; a speed row stores its number; the short-clip switch stores the filter.
     */
    @Test
    public void settingsRowsStoreTheirValues() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferencesUtility prefs = PreferencesUtility.getInstance(app);
        settings.findViewById(R.id.linear_quit_4).performClick();
        assertEquals(0, prefs.getQuitTime());
        settings.findViewById(R.id.switch_quit_app).performClick();
        settings.findViewById(R.id.linear_quit_4).performClick();
        assertEquals(30, prefs.getQuitTime());
        settings.findViewById(R.id.switch_quit_app).performClick();
        assertEquals(0, prefs.getQuitTime());
        settings.findViewById(R.id.linear_5).performClick();
        assertEquals(5, prefs.getSpeed());
        settings.findViewById(R.id.switch_short_clip).performClick();
        assertTrue(prefs.getShortCLipFilter());
    }

    /**
     * Job 19 rules (theme names): the Black switch saves "black" and recreates Settings; the
     * popup checks the saved theme, and picking Green saves "blur" (the name every screen
     * tests) and checks Green the next time.
     */
    @Test
    public void themeSwitchAndPopupSaveTheNames() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity first = controller.get();
        first.switch_black.performClick();
        idle(100);
        assertEquals("black", MyUtil.getSelectedTheme());
        assertNotSame(first, controller.get());

        RadioGroup popup = themePopup(controller.get());
        assertTrue(button(popup, "Black").isChecked());
        button(popup, "Green").performClick();
        idle(100);
        assertEquals("blur", MyUtil.getSelectedTheme());
        assertTrue(button(themePopup(controller.get()), "Green").isChecked());
    }

    /**
     * Job 20: About, opened from the Songs tab menu, shows the version, and its website link
     * opens the vendor's site.
     */
    @Test
    public void aboutShowsVersionAndOpensWebsite() {
        Intent about = click(songsTab(), R.id.action_about);
        assertEquals(ActivityAbout.class.getName(), about.getComponent().getClassName());
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class, about).setup().get();
        assertEquals("version1.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        activity.findViewById(R.id.txt_visit_website).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("https://www.vendor.example"), site.getData());
    }

    /**
     * Job 21: Pro from the Songs tab menu starts the purchase flow, which ends unpaid here:
     * nothing saved, ads stay, MainActivity not restarted as paid; a pro user only gets a toast.
     */
    @Test
    public void proPurchaseEndsUnpaid() {
        MainActivity main = songsTab();
        MyUtil.isFreeAdd = true;
        assertNull(click(main, R.id.action_pro));
        assertEquals(main.getString(R.string.already_pro_member), ShadowToast.getTextOfLatestToast());
        MyUtil.isFreeAdd = false;

        Intent pro = click(main, R.id.action_pro);
        assertEquals(InAppBillingActivity.class.getName(), pro.getComponent().getClassName());
        InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, pro).setup().get();
        idle(1000);
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertFalse(MyUtil.isFreeAdd);
        assertFalse(billing.getSharedPreferences("mybmusicpref", 0).contains("isPurchased"));
    }

    /**
     * Job 22: Equalizer from the Songs tab menu says "No Default Equalizer found" without an
     * effects panel, and opens the panel when one is installed.
     */
    @Test
    public void equalizerOpensPanelOrSaysNoneFound() {
        MainActivity main = songsTab();
        assertNull(click(main, R.id.action_equalizer));
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(none.isShowing());
        assertEquals("No Default Equalizer found", shadowOf(none).getMessage().toString());

        Intent panel = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.fx";
        info.activityInfo.name = "com.example.fx.Panel";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(panel, info);
        assertEquals(panel.getAction(), click(main, R.id.action_equalizer).getAction());
    }

    /**
     * Job 23: Rate us opens the store page (a toast when nothing can open it); Like us opens
     * the page's URL.
     */
    @Test
    public void rateUsAndLikeUsOpenTheirPages() {
        MainActivity main = songsTab();
        Intent rate = click(main, R.id.action_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        Intent like = click(main, R.id.action_like_us);
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals(Utility.getFacebookPageURL(app), like.getDataString());

        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.action_rate_us));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    /** MainActivity with its Songs tab (and so the tab's menu) shown. */
    private MainActivity songsTab() {
        MainActivity main = startMain();
        waitForList(main, SongsFragment.class, R.id.recyclerview);
        return main;
    }

    /** Clicks the item in the Songs tab's menu and gives back the activity it starts, or null. */
    private static Intent click(MainActivity main, int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the theme popup from the theme row and gives back its radio group. */
    private static RadioGroup themePopup(SettingsActivity settings) {
        settings.findViewById(R.id.theme_text).performClick();
        return (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
    }

    private static RadioButton button(RadioGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (name.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no " + name + " in the theme popup");
    }

    /**
     * Job 19 rule: Settings opened again shows its marker on the stored speed row.
     */
    @Test
    public void settingsShowsTheStoredSpeed() {
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.linear_5).performClick();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.speed5).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.speed3).getVisibility());
    }
}
