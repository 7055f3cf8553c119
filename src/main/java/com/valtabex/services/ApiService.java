/*
 * Posts board calls to the server at endpoint, each carrying the token stored by setToken as
 * board_token, and maps the answer to the requested model class through one generic post helper.
 * The two queue list calls first store the current time in SharedPref, so a poll is recorded even
 * when its request then fails. The language list call takes its own base url and sends no
 * parameters.
 */
package com.valtabex.services;

import android.app.Activity;

import com.google.gson.Gson;
import com.valtabex.model.ApiModel;
import com.valtabex.model.M_ResponseReqLanguage;
import com.valtabex.queq.AutoUpdateObserver;

/**
 * Calls of the queue server. Each posts a form through HttpRequestPost and reads the JSON answer
 * with Gson; a failed call or an unreadable answer gives null.
 */
public class ApiService {
    public static String endpoint_demo = "https://demo.queue-api.example/";
    public static String endpoint_production = "https://api.queue-api.example/";
    /**
     * Starts on the production address; reassigning it redirects every board call made afterwards,
     * since each call builds its url from it at call time.
     */
    public static String endpoint = endpoint_production;

    private static String boardToken = "";

    public static void setToken(String token) {
        boardToken = token;
    }

    public static ApiModel.RequestBoardDetail getBoardDetail() {
        return post(endpoint + "board/detail", boardParams(), ApiModel.RequestBoardDetail.class);
    }

    public static ApiModel.RequestQueueList getQueueList(Activity activity) {
        recordPoll(activity);
        return post(endpoint + "board/queue_list", boardParams(), ApiModel.RequestQueueList.class);
    }

    public static ApiModel.RequestQueueList reqQueueListNoAnnounce(Activity activity) {
        recordPoll(activity);
        return post(endpoint + "board/queue_list_no_announce", boardParams(), ApiModel.RequestQueueList.class);
    }

    public static M_ResponseReqLanguage reqLanguage(String baseUrl) {
        return post(baseUrl + "language/list", new HttpParameter(), M_ResponseReqLanguage.class);
    }

    private static HttpParameter boardParams() {
        return new HttpParameter().add("board_token", boardToken);
    }

    // The poll time that AutoUpdateObserver's watchdog compares with the clock.
    private static void recordPoll(Activity activity) {
        new SharedPref(activity).insertCheck(AutoUpdateObserver.getTime());
    }

    private static <T> T post(String url, HttpParameter params, Class<T> type) {
        try {
            String body = new HttpRequestPost().Request(url, params);
            // A null body short-cuts to null, and any exception from the request or from Gson is
            // caught below, so callers must check every result for null.
            return body == null ? null : new Gson().fromJson(body, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
