/*
 * Drives MainActivity, the start screen, under Robolectric. Each test seeds preferences through
 * SharedPref or PreferencesManager, launches the activity through Host, and runs it for a set
 * time. It then acts on the dialog or view shown and checks the saved preferences and the activity
 * now on top. StandIn supplies the board data the app polls, and one test edits that data mid-run
 * to turn an unknown token into a known one. The last tests cover the storage folders made after a
 * permission answer and the banner broadcasts of GetBannerServices.
 */
package com.valtabex.queq;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtabex.StandIn;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.model.P_Banner;
import com.valtabex.queq.activity.ScreenSettingActivity;
import com.valtabex.queq.activity.board.BoardScreenSecondActivity;
import com.valtabex.services.SharedPref;
import com.valtabex.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * JUnit makes a new instance for each test, so app and pref are rebuilt per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPref pref = new SharedPref(app);
    private StandIn standIn;
    private Host host;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        host = new Host(null);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no StandIn outlives its test.
        standIn.stop();
    }

    private MainActivity launch() {
        // The returned instance is the started MainActivity even when it has already opened
        // another activity, as in screenChoiceStoresTheTypeAndOpensItsBoard where the top is
        // ScreenSettingActivity.
        MainActivity main = (MainActivity) host.start(new Intent(app, MainActivity.class));
        // Lets the dialogs, polls and any relaunch settle before the caller asserts.
        host.run(3000);
        return main;
    }

    /**
     * The current dialog must be an AlertDialog or the cast fails; the 3000 ms run makes the
     * click's effects, such as saved settings or a finish, visible.
     */
    private void press(int button) {
        ((AlertDialog) host.dialog()).getButton(button).performClick();
        host.run(3000);
    }

    @Test
    public void firstRunSavesTheSettingsAndRelaunchesIntoTheBoard() {
        // With screen setting 1 already kept, saving the dialog leads straight to Queue1G instead
        // of the screen choice page.
        PreferencesManager.getInstance(app).setConfigScreen(1);
        launch();
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals(4, dialog.getListView().getCount());
        assertEquals("ไทย", ((TextView) dialog.findViewById(R.id.langLogin)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etBoardToken)).setText("LINE1");
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.rbPortrait);
        ((CheckBox) dialog.findViewById(R.id.cbMyband)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("LINE1", pref.getBoardToken());
        assertEquals(1, pref.getMode());
        // The screen type is kept as the string "1" for the portrait choice, while the mode is an
        // int.
        assertEquals("1", pref.getScreenType());
        assertTrue(pref.isMyBand());
        assertEquals(Queue1G.class, host.top().getClass());
    }

    @Test
    public void languageRowOffersTheDeviceLanguagesOfTheModesHostAndSwitchesToTheChosenOne() {
        pref.setMode(0);
        // Both language endpoints point at port 9 on the loopback address, so no outside server is
        // reached while the language sheet loads.
        Setting.endpoint_lang = Setting.endpoint_lang_production = "http://127.0.0.1:9/";
        launch();
        host.dialog().findViewById(R.id.lineLanguage).performClick();
        host.run(1000);
        RecyclerView list = host.dialog().findViewById(R.id.recyclerLanguage);
        assertEquals(4, list.getAdapter().getItemCount());
        // The first row carries the check mark as the current language and the second row does
        // not.
        assertTrue(list.getChildAt(0).findViewById(R.id.checkLanguage).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.checkLanguage).isShown());

        list.getChildAt(1).performClick();
        host.run(1000);
        assertEquals("en", pref.getLanguageText());
        assertEquals("English", pref.getLanguageName());
        // The choice changes the application's locale as well as the stored language text and
        // name.
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("English", ((TextView) host.dialog().findViewById(R.id.langLogin)).getText().toString());

        host.dialog().findViewById(R.id.lineLanguage).performClick();
        host.run(1000);
        // Kept in a local so isShowing is checked on this same sheet after its close button is
        // pressed.
        android.app.Dialog sheet = host.dialog();
        sheet.findViewById(R.id.closeLang).performClick();
        host.run(1000);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void unknownTokenShowsTheServersTextAndRetriesUntilTheBoardIsKnown() throws Exception {
        pref.setBoardToken("LINE9");
        PreferencesManager.getInstance(app).setConfigScreen(1);
        MainActivity main = (MainActivity) host.start(new Intent(app, MainActivity.class));
        List<String> statuses = new ArrayList<>();
        ((TextView) main.findViewById(R.id.txStatus)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        host.run(3000);
        // More than one "Board token not found" within 3000 ms shows the token check repeats while
        // the token stays unknown.
        assertTrue(Collections.frequency(statuses, "Board token not found") > 1);
        assertEquals(main, host.top());

        // LINE9 is given LINE2's board, so the next check finds it and opens Queue2G.
        standIn.edit(shops -> shops.getAsJsonObject("boards").add("LINE9", standIn.board(shops, "LINE2")));
        host.run(3000);
        assertEquals(Queue2G.class, host.top().getClass());
    }

    @Test
    public void screenChoiceStoresTheTypeAndOpensItsBoard() {
        // A token but no screen setting, so launching lands on ScreenSettingActivity.
        pref.setBoardToken("LINE1");
        launch();
        ScreenSettingActivity setting = (ScreenSettingActivity) host.top();
        ViewPager pager = setting.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1f, pager.getChildAt(0).getScaleX(), 0.001);
        // The current page is drawn at full scale and the page beside it at 0.9.
        assertEquals(0.9f, pager.getChildAt(1).getScaleX(), 0.001);

        // Page index 1 is screen type 2: confirming stores 2 and opens BoardScreenSecondActivity.
        pager.setCurrentItem(1, false);
        setting.findViewById(R.id.buttonConfirm).performClick();
        host.run(3000);
        assertEquals(2, PreferencesManager.getInstance(app).getConfigScreen());
        assertEquals(BoardScreenSecondActivity.class, host.top().getClass());
    }

    @Test
    public void longPressEditsTokenAndModeAndClosesTheStartScreen() {
        // LINE9 has no board, so MainActivity stays on screen to receive the long press.
        pref.setBoardToken("LINE9");
        MainActivity main = launch();
        main.findViewById(R.id.root).performLongClick();
        AlertDialog dialog = (AlertDialog) host.dialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("LINE3");
        // List position 2 becomes the stored mode 2.
        dialog.getListView().performItemClick(null, 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("LINE3", pref.getBoardToken());
        assertEquals(2, pref.getMode());
        // Saving finishes the start screen, leaving no activity on top.
        assertNull(host.top());
    }

    @Test
    public void backAsksBeforeClosingTheApp() {
        pref.setBoardToken("LINE9");
        MainActivity main = launch();
        main.onBackPressed();
        // The negative answer keeps the start screen; the positive one below closes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main, host.top());
        main.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(host.top());
    }

    @Test
    public void grantedStorageGetsTheFoldersAndTheVideoWhereNoneIs() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "QQShop/vdo").mkdirs());
        // An own video already sits in QQShop/vdo before the app starts.
        assertTrue(new File(root, "QQShop/vdo/own.mp4").createNewFile());
        MainActivity main = launch();
        // Without the storage permission, launching makes no folders.
        assertFalse(new File(root, "QQShop/signage/top").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission answer is delivered directly with request code 4001.
        main.onRequestPermissionsResult(4001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(root, "QQShop/signage/top").isDirectory());
        // The own video is left alone and nothing is added beside it; the bundled video goes into
        // vdo_type1, which had none.
        assertArrayEquals(new String[]{"own.mp4"}, new File(root, "QQShop/vdo").list());
        assertTrue(new File(root, "QQShop/vdo_type1/queq_eng_version.mp4").length() > 0);
    }

    @Test
    public void readPermissionAloneStillAsksForWriteBeforeMakingTheFolders() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = launch();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "QQShop/signage/top").exists());
        // Holding only read, the app's last request asks for write alone.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void bannerServiceBroadcastsTheConfigAndEachChangeOfIt() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "QQShop/log.txt");
        log.getParentFile().mkdirs();
        // The banner config the service reads, with one header file named h.png.
        Files.write(log.toPath(), "{\"banners\":{\"Header\":[{\"filename\":\"h.png\"}]}}".getBytes());
        List<String> shown = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first header filename of each broadcast is kept.
                shown.add(((P_Banner) intent.getSerializableExtra("pBanner")).getBanners().getHeader().get(0).getFilename());
            }
        }, new IntentFilter("BANNER"));
        host.start(new Intent(app, GetBannerServices.class));
        // The service reads the config on a thread of its own.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(50);
            host.run(100);
        }
        // Exactly one broadcast for the first config.
        assertEquals(Collections.singletonList("h.png"), shown);

        Files.write(log.toPath(), "{\"banners\":{\"Header\":[{\"filename\":\"k.png\"}]}}".getBytes());
        host.run(20000);
        // Rewriting the file brings exactly one more broadcast within 20000 ms, so the unchanged
        // file was not broadcast again meanwhile.
        assertEquals(Arrays.asList("h.png", "k.png"), shown);
    }
}
