package com.valtabex;

import com.google.gson.JsonObject;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.queq.Setting;
import com.valtabex.services.ApiService;
import com.valtabex.stub.QueueServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * The stand-in queue server on a copy of stubs/server/shops.json, with the app's endpoints
 * pointed at it.
 */
public class StandIn {
    public final QueueServer server;
    public final File data;

    public StandIn() throws IOException {
        File dir = Files.createTempDirectory("shops").toFile();
        data = new File(dir, "shops.json");
        Files.copy(new File("stubs/server/shops.json").toPath(), data.toPath());
        server = new QueueServer(0, data);
        ApiService.endpoint_demo = ApiService.endpoint_production = ApiService.endpoint = server.url();
        Setting.endpoint_lang_demo = Setting.endpoint_lang_production = Setting.endpoint_lang = server.url();
        // The app keeps its settings singleton across tests, bound to an earlier test's application.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "preferencesManager", null);
    }

    /** Changes the shops as a user editing the data file would. */
    public void edit(Consumer<JsonObject> change) throws IOException {
        server.edit(change);
    }

    public JsonObject board(JsonObject shops, String token) {
        return shops.getAsJsonObject("boards").getAsJsonObject(token);
    }

    public void stop() {
        server.stop();
    }
}
