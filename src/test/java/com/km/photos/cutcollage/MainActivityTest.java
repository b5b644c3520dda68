/*
 * Tests for the home screen, opened with a launchNumber extra. A stub server is started once for
 * the class. The first test goes through every drawer item, grid option, help, settings and back,
 * reading each started intent from the application shadow in the order the actions ran. The other
 * two check the cross-promotion video cells: with launchNumber 1 they fill from the server, or
 * from a cached list stored in Prefs with its videos in the files dir. With launchNumber 0 both
 * cells must stay hidden.
 */
package com.km.photos.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.navigation.NavigationView;
import com.km.photos.cutcollage.autocollageservice.AutoCollageScheduler;
import com.km.photos.cutcollage.framescollages.FramesActivity;
import com.km.photos.cutcollage.freecollage.StickerActivityFreeCollage;
import com.km.photos.cutcollage.helpview.HelpCutActivity;
import com.km.photos.facebookcover.FacebookCoverActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.image.cache.BitmapCache;
import stubs.StubServerHarness;

/** The older home screen, started with its launchNumber. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServerHarness.start();
    }

    /**
     * setup takes the activity through create, start and resume to a visible state before it is
     * returned.
     */
    private MainActivity start(int launchNumber) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("launchNumber", launchNumber)).setup().get();
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call must follow the
        // action that started that screen, in order.
        return shadowOf(app).getNextStartedActivity();
    }

    private String nextClass() {
        return next().getComponent().getClassName();
    }

    /**
     * Runs the menu item's action as if it were tapped in the navigation drawer.
     */
    private void drawer(MainActivity home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** The grid's cells in order: options and ad cells. */
    private List<View> cells(MainActivity home) {
        // Cells of both rows in order, covering option cells and cross-promotion cells alike.
        List<View> cells = new ArrayList<>();
        for (int row : new int[]{R.id.bottomicons, R.id.bottomicons3})
            for (int i = 0; i < ((ViewGroup) home.findViewById(row)).getChildCount(); i++)
                cells.add(((ViewGroup) home.findViewById(row)).getChildAt(i));
        return cells;
    }

    private void option(MainActivity home, int label) {
        for (View cell : cells(home)) {
            TextView text = cell.findViewById(R.id.textView_option);
            // Matches a cell by its visible label against the string resource and clicks that
            // cell's image button; if no cell matches, the test fails with an AssertionError
            // naming the label.
            if (text != null && text.getText().toString().equals(app.getString(label))) {
                cell.findViewById(R.id.imageButton_option).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + app.getString(label));
    }

    private List<VideoView> visibleAds(MainActivity home) {
        List<VideoView> ads = new ArrayList<>();
        for (View cell : cells(home))
            if (cell.findViewById(R.id.video_view_ad) != null && cell.getVisibility() == View.VISIBLE)
                ads.add(cell.findViewById(R.id.video_view_ad));
        return ads;
    }

    private String tapStore(VideoView video) {
        // A single ACTION_DOWN at (5, 5) is enough to open the store; the store link must come as
        // an ACTION_VIEW intent, and its data is returned as a string.
        video.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        return store.getData().toString();
    }

    @Test
    public void drawerGridHelpSettingsAndBackOpenTheirScreensAndTheAlarmIsSetOnce() throws Exception {
        // Registers an activity for the image GET_CONTENT intent in the shadow package manager
        // before the home starts, so that intent has a handler.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
        MainActivity home = start(0);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertTrue(AutoCollageScheduler.isScheduled(app));
        // After the first home's alarm is cancelled, a second start must schedule nothing new,
        // which shows the alarm is set only once.
        alarmManager.cancel(alarm.operation);
        start(0);
        assertNull("scheduled once only", shadowOf(alarmManager).getNextScheduledAlarm());

        drawer(home, R.id.itcopyphotos);
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked URI is fed back as the picker's result; the cut screen must receive that URI
        // as its data and iscut set.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent cut = next();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo, cut.getData());
        assertTrue(cut.getBooleanExtra("iscut", false));

        drawer(home, R.id.ittrimedges);
        // With no cuts, trim edges opens the start screen; after a trimmed file appears in the
        // gallery folder it opens the gallery, with isMirror false, while replicate mirror sets it
        // true.
        assertEquals("no cuts yet", StartScreen.class.getName(), nextClass());
        File cutFolder = new File(BitmapCache.getInstance(app).galleryFolder);
        cutFolder.mkdirs();
        new File(cutFolder, "1700000000000_trim.png").createNewFile();
        drawer(home, R.id.ittrimedges);
        Intent gallery = next();
        assertEquals(EditGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertFalse(gallery.getBooleanExtra("isMirror", false));
        drawer(home, R.id.itreplicatemirror);
        assertTrue(next().getBooleanExtra("isMirror", false));

        drawer(home, R.id.itcreatecollages);
        Intent collage = next();
        assertEquals(StickerActivityFreeCollage.class.getName(), collage.getComponent().getClassName());
        // The defaults for iscut and iscollage are the opposite of the expected values, so a
        // missing extra fails the check.
        assertEquals("", collage.getStringExtra("url"));
        assertEquals(app.getString(R.string.create_collage_title), collage.getStringExtra("titleKey"));
        assertFalse(collage.getBooleanExtra("iscut", true));
        assertTrue(collage.getBooleanExtra("iscollage", false));
        drawer(home, R.id.itfacebookcover);
        assertEquals(FacebookCoverActivity.class.getName(), nextClass());
        drawer(home, R.id.itframecollages);
        assertEquals(FramesActivity.class.getName(), nextClass());
        drawer(home, R.id.nav_share);
        // The share item starts a chooser, so the text is read from the intent wrapped in
        // EXTRA_INTENT; it must contain the share link followed by the package name.
        String text = next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(app.getString(R.string.share_link) + app.getPackageName()));
        drawer(home, R.id.nav_privacy_policy);
        assertEquals("https://www.photoapps.example/privacy1android.html", next().getDataString());

        option(home, R.string.share_activity_label);
        // With no creations the share option opens StartScreen2; after a PNG is added to the
        // creations folder it opens the creations grid.
        assertEquals("no creations yet", StartScreen2.class.getName(), nextClass());
        File creations = new File(BitmapCache.getInstance(app).creationsFolder);
        creations.mkdirs();
        new File(creations, "20260102030405.png").createNewFile();
        option(home, R.string.share_activity_label);
        assertEquals(ImageListActivity.class.getName(), nextClass());
        option(home, R.string.label_pastephoto);
        assertEquals(FramesActivity.class.getName(), nextClass());
        option(home, R.string.label_facebook_cover);
        assertEquals(FacebookCoverActivity.class.getName(), nextClass());
        option(home, R.string.label_replicate_mirror);
        assertTrue(next().getBooleanExtra("isMirror", false));
        // On launch 0 neither cross-promotion cell is visible, even after all the taps above.
        assertTrue("first launch: both cross-promotion cells hidden", visibleAds(home).isEmpty());

        home.findViewById(R.id.buttonHelp).performClick();
        assertEquals(HelpCutActivity.class.getName(), nextClass());
        home.findViewById(R.id.buttonSetting).performClick();
        assertEquals(SettingScreen.class.getName(), nextClass());
        home.onBackPressed();
        // Back on the home screen finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void laterLaunchesShowTheServersVideosWhichOpenTheStore() throws Exception {
        MainActivity home = start(1);
        // Waits until both ad cells are visible; collecting the store links in a Set makes the
        // check independent of cell order.
        StubServerHarness.idleUntil(() -> visibleAds(home).size() == 2);
        Set<String> stores = new HashSet<>();
        for (VideoView video : visibleAds(home)) stores.add(tapStore(video));
        assertEquals(Set.of("market://details?id=com.example.mirror", "market://details?id=com.example.collage"), stores);
        // After the fetch, the list is cached in Prefs and each video is stored as a non-empty
        // file under crosspromo in the files dir.
        assertTrue(Prefs.getCrossPromoCache(app).contains("com.example.mirror"));
        assertTrue(new File(app.getFilesDir(), "crosspromo/com.example.collage.mp4").length() > 0);
    }

    @Test
    public void aFreshCachedListIsUsedWithoutTheServer() throws Exception {
        File video = new File(app.getFilesDir(), "crosspromo/com.example.cached.mp4");
        video.getParentFile().mkdirs();
        // A three-byte file is enough as the cached video; only its presence under the package's
        // name is needed.
        java.nio.file.Files.write(video.toPath(), new byte[]{1, 2, 3});
        Prefs.setCrossPromoCache(app, "{\"ads\":[{\"path\":\"https://cdn3.photoapps.example/crosspromoads/com.example.cached.mp4\",\"packageId\":\"com.example.cached\"}]}");
        // The "fetched" time is set to now, and commit writes synchronously, so the cached list
        // counts as fresh before the home starts.
        app.getSharedPreferences("cross_promo", 0).edit().putLong("fetched", System.currentTimeMillis()).commit();
        MainActivity home = start(1);
        StubServerHarness.idleUntil(() -> visibleAds(home).size() == 1);
        assertEquals(1, visibleAds(home).size());
        assertEquals("market://details?id=com.example.cached", tapStore(visibleAds(home).get(0)));
        // The server's list would include the mirror entry, so its absence shows the cached list
        // was used and not replaced.
        assertFalse(Prefs.getCrossPromoCache(app).contains("com.example.mirror"));
    }
}
