// The start of the app here: the stand-in queue server with stubs/server/shops.json, and the app under Robolectric.
package com.valtabex.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.valtabex.helper.PreferencesManager;
import com.valtabex.queq.ConfigBoard;
import com.valtabex.queq.DownloadContent;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.Setting;
import com.valtabex.services.ApiService;
import com.valtabex.services.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run by the README's start command. The server serves a copy of the data, target/shops.json,
 * which may be edited while the app runs. Optional settings: -Dtoken (as if typed into the
 * first-run dialog before), -Dscreen (screen type, "1" portrait), -Dboard (the board type chosen
 * before), -Dopen (a screen of the app to start by an intent naming it, once the start screen
 * has loaded the board; a service, such as DownloadContent, is started beside it), -Ddownload (the
 * file of the server's media/ that DownloadContent fetches), -Dstorage (a folder whose files are
 * copied into the device's external storage first), -Ddo (what a user does, in turn, 2 s apart),
 * -Dcall (a queue number put at the head of the board's first line after that, so it is called),
 * -Dseconds (how long the app then runs), -Dport (the server's port). Once the app has closed, what
 * is left is skipped. At the end it lists the files of the device's external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        File data = new File("target/shops.json");
        Files.copy(new File("stubs/server/shops.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        copy(new File("stubs/server/media"), new File("target/media"));
        QueueServer server = new QueueServer(Integer.getInteger("port", 0), data);
        System.out.println("stand-in queue server at " + server.url());
        ApiService.endpoint_demo = ApiService.endpoint_production = server.url();
        Setting.endpoint_lang_demo = Setting.endpoint_lang_production = Setting.endpoint_lang = server.url();
        DownloadContent.download_url = server.url() + "media/" + System.getProperty("download", "sample.mp4");
        ConfigBoard.pingAddress = "127.0.0.1";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        if (System.getProperty("token") != null) pref.setBoardToken(System.getProperty("token"));
        if (System.getProperty("screen") != null) pref.setScreenType(System.getProperty("screen"));
        if (System.getProperty("board") != null) {
            PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setConfigScreen(Integer.getInteger("board"));
        }
        Host host = new Host(System.out);
        File storage = Environment.getExternalStorageDirectory();
        if (System.getProperty("storage") != null) copy(new File(System.getProperty("storage")), storage);
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(3000);
        if (System.getProperty("open") != null && host.top() != null) {
            Class<?> type = Class.forName("com.valtabex.queq." + System.getProperty("open"));
            // A service is started beside the start screen; a screen takes its place.
            if (Activity.class.isAssignableFrom(type)) host.top().finish();
            host.start(new Intent(RuntimeEnvironment.getApplication(), type));
        }
        for (String action : System.getProperty("do", "").split(";")) {
            if (action.isEmpty() || host.top() == null) continue;
            System.out.println("> " + action);
            act(host, action);
            host.run(2000);
        }
        if (System.getProperty("call") != null && host.top() != null) {
            server.edit(shops -> shops.getAsJsonObject("boards").getAsJsonObject(pref.getBoardToken())
                    .getAsJsonArray("queue_line_list").get(0).getAsJsonObject().getAsJsonArray("queue_call_list")
                    .get(0).getAsJsonObject().addProperty("queue_number", System.getProperty("call")));
        }
        if (host.top() != null) host.run(Integer.getInteger("seconds", 20) * 1000L);
        if (host.top() == null) {
            System.out.println("== app closed");
        } else {
            File png = new File("target/last-screen.png");
            host.snapshot(png);
            System.out.println("last screen: " + png.getAbsolutePath());
        }
        try (Stream<Path> files = Files.walk(storage.toPath())) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println(
                    "storage: " + storage.toPath().relativize(file) + " (" + file.toFile().length() + " bytes)"));
        }
        server.stop();
    }

    // Copies what the folder holds into another, replacing files of the same name.
    private static void copy(File from, File to) throws IOException {
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // What a user does on the screen: tap, hold (long press), type, ok, cancel, back, page.
    private static void act(Host host, String action) {
        String[] parts = action.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "back":
                host.top().onBackPressed();
                break;
            case "ok":
            case "cancel":
                ((AlertDialog) host.dialog()).getButton(parts[0].equals("ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "type":
                ((EditText) view(host, arg.split("=", 2)[0])).setText(arg.split("=", 2)[1]);
                break;
            case "page":
                ((ViewPager) view(host, "viewPager")).setCurrentItem(Integer.parseInt(arg));
                break;
            case "hold":
                view(host, arg).performLongClick();
                break;
            default:
                View view = view(host, arg);
                if (view.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), 0);
                } else {
                    view.performClick();
                }
        }
    }

    // The view with this id name, the first edit field for an empty name, else the one showing this text.
    private static View view(Host host, String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.valtabex.queq");
        for (View root : host.dialog() != null
                ? new View[]{host.dialog().getWindow().getDecorView(), host.top().getWindow().getDecorView()}
                : new View[]{host.top().getWindow().getDecorView()}) {
            View found = find(root, id, name);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("nothing on the screen is " + name);
    }

    private static View find(View view, int id, String name) {
        if (view.getVisibility() != View.VISIBLE) return null;
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().equals(name);
        if ((id != 0 && view.getId() == id) || (name.isEmpty() && view instanceof EditText) || text) {
            while (text && !view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
