// The start of the app here: the stand-in queue server with stubs/server/shops.json, and the app under Robolectric.
package com.valtabex.stub;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.valtabex.helper.PreferencesManager;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run by the README's start command. The server serves a copy of the data, target/shops.json,
 * which may be edited while the app runs. Optional settings: -Dtoken (as if typed into the
 * first-run dialog before), -Dscreen (screen type, "1" portrait), -Dboard (the board type chosen
 * before), -Dcall (a queue number put at the head of the token's first line after 5 s, so it is called), -Dseconds (how
 * long the app runs), -Dport (the server's port).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        File data = new File("target/shops.json");
        Files.copy(new File("stubs/server/shops.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        QueueServer server = new QueueServer(Integer.getInteger("port", 0), data);
        System.out.println("stand-in queue server at " + server.url());
        ApiService.endpoint_demo = ApiService.endpoint_production = server.url();
        Setting.endpoint_lang_demo = Setting.endpoint_lang_production = Setting.endpoint_lang = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        if (System.getProperty("token") != null) pref.setBoardToken(System.getProperty("token"));
        if (System.getProperty("screen") != null) pref.setScreenType(System.getProperty("screen"));
        if (System.getProperty("board") != null) {
            PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setConfigScreen(Integer.getInteger("board"));
        }
        Host host = new Host(System.out);
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        long millis = Integer.getInteger("seconds", 20) * 1000L;
        if (System.getProperty("call") != null) {
            host.run(5000);
            millis -= 5000;
            JsonObject shops = new Gson().fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), JsonObject.class);
            shops.getAsJsonObject("boards").getAsJsonObject(System.getProperty("token")).getAsJsonArray("queue_line_list")
                    .get(0).getAsJsonObject().getAsJsonArray("queue_call_list").get(0).getAsJsonObject()
                    .addProperty("queue_number", System.getProperty("call"));
            Files.write(data.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(shops).getBytes(StandardCharsets.UTF_8));
            data.setLastModified(data.lastModified() + 1000);
        }
        host.run(millis);
        File png = new File("target/last-screen.png");
        host.snapshot(png);
        System.out.println("last screen: " + png.getAbsolutePath());
        server.stop();
    }
}
