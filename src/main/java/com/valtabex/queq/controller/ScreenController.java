/*
 * Picks and opens the screen activity that replaces the current one, based on the shop
 * orientation, the saved screen setting, and the API result's signage flag and number of queue
 * lines. openBoardQueue is the entry point. Horizontal shops go to the AfterYou screens. Vertical
 * shops go to the board, QueueNG or signage screens, and a vertical shop with no saved setting is
 * sent to ScreenSettingActivity first. Every other target is started through the private
 * startActivity, with clear-top and no-animation flags, and the caller is finished.
 */
package com.valtabex.queq.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valtabex.helper.PreferencesManager;
import com.valtabex.helper.constance.Type;
import com.valtabex.model.ApiModel;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.Queue0G;
import com.valtabex.queq.Queue1G;
import com.valtabex.queq.Queue1G_AfterYou;
import com.valtabex.queq.Queue2G;
import com.valtabex.queq.Queue2G_AfterYou;
import com.valtabex.queq.Queue3G;
import com.valtabex.queq.Queue3G_AfterYou;
import com.valtabex.queq.Queue4G;
import com.valtabex.queq.Queue4G_AfterYou;
import com.valtabex.queq.SignageAfterYou;
import com.valtabex.queq.activity.ScreenSettingActivity;
import com.valtabex.queq.activity.board.BoardScreenSecondActivity;
import com.valtabex.queq.activity.board.BoardScreenThirdActivity;
import com.valtabex.queq.activity.signage.SignageScreenFirstActivity;
import com.valtabex.queq.activity.signage.SignageScreenSecondActivity;
import com.valtabex.queq.activity.signage.SignageScreenThirdActivity;
import com.valtabex.services.ConfigCompanyID;

public class ScreenController {
    private Activity activity;
    private ConfigCompanyID configCompanyID;

    public ScreenController(Activity activity) {
        this.activity = activity;
        configCompanyID = new ConfigCompanyID(getActivity());
    }

    /**
     * Only vertical shops consult the saved setting; a horizontal shop is routed without reading
     * it.
     */
    public void openBoardQueue(ApiModel.RequestQueueList resultApi) {
        if (configCompanyID.isHorizontalShop()) {
            startQueuePageHorizontal(resultApi);
        } else {
            if (PreferencesManager.getInstance(getActivity()).getConfigScreen() == Type.BOARD_NONE_SETTING) {
                configScreen();
            } else {
                startQueuePageVertical(resultApi);
            }
        }
    }

    /**
     * Started for result with request code 1, and the caller is not finished, so it stays
     * underneath the settings screen.
     */
    private void configScreen() {
        Intent intent = new Intent(getActivity(), ScreenSettingActivity.class);
        getActivity().startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Signage takes precedence over queue lines. Otherwise a saved BOARD_THIRD or BOARD_SECOND
     * setting picks a board screen whatever the line count, and any other setting picks the
     * QueueNG screen matching the count.
     */
    private void startQueuePageVertical(ApiModel.RequestQueueList resultApi) {
        if (resultApi.show_signage_flag == 1) {
            openSignage();
        } else {
            if (PreferencesManager.getInstance(getActivity()).getConfigScreen() == Type.BOARD_THIRD) {
                startActivity(BoardScreenThirdActivity.class);
            } else if (PreferencesManager.getInstance(getActivity()).getConfigScreen() == Type.BOARD_SECOND) {
                startActivity(BoardScreenSecondActivity.class);
            } else {
                // Example: two queue lines start Queue2G. More than four lines reach default, so
                // nothing starts and the caller stays open.
                switch (resultApi.queue_line_list.length) {
                    case 0:
                        startActivity(Queue0G.class);
                        break;
                    case 1:
                        Log.e("ScreenController", "startQueuePageVertical: 1");
                        startActivity(Queue1G.class);
                        break;
                    case 2:
                        Log.e("ScreenController", "startQueuePageVertical: 2");
                        startActivity(Queue2G.class);
                        break;
                    case 3:
                        Log.e("ScreenController", "startQueuePageVertical: 3");
                        startActivity(Queue3G.class);
                        break;
                    case 4:
                        Log.e("ScreenController", "startQueuePageVertical: 4");
                        startActivity(Queue4G.class);
                        break;
                    default:
                        break;
                }
            }
        }
        // Set on every vertical route, including signage and an unmatched count; the horizontal
        // path does not set it.
        MainActivity.isFirstAccess = false;
    }

    /**
     * Same signage precedence, then the AfterYou screen for one to four lines; zero lines share
     * Queue0G with the vertical path, and more than four start nothing.
     */
    private void startQueuePageHorizontal(ApiModel.RequestQueueList resultApi) {
        if (resultApi.show_signage_flag == 1) {
            openSignage();
        } else {
            switch (resultApi.queue_line_list.length) {
                case 0:
                    startActivity(Queue0G.class);
                    break;
                case 1:
                    startActivity(Queue1G_AfterYou.class);
                    break;
                case 2:
                    startActivity(Queue2G_AfterYou.class);
                    break;
                case 3:
                    startActivity(Queue3G_AfterYou.class);
                    break;
                case 4:
                    startActivity(Queue4G_AfterYou.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Public so callers can show signage directly. The saved setting chooses it: BOARD_THIRD or
     * BOARD_SECOND picks the matching signage screen, and any other value picks the first one.
     */
    public void openSignage() {
        if (configCompanyID.isHorizontalShop()) {
            startActivity(SignageAfterYou.class);
        } else {
            if (PreferencesManager.getInstance(getActivity()).getConfigScreen() == Type.BOARD_THIRD) {
                startActivity(SignageScreenThirdActivity.class);
            } else if (PreferencesManager.getInstance(getActivity()).getConfigScreen() == Type.BOARD_SECOND) {
                startActivity(SignageScreenSecondActivity.class);
            } else {
                startActivity(SignageScreenFirstActivity.class);
            }
        }
    }

    /**
     * Each screen change replaces the caller: finish runs right after the start, and the zero
     * transition that follows removes the exit animation too.
     */
    private void startActivity(Class clazz) {
        if (clazz != null) {
            Intent _intent = new Intent(getActivity(), clazz);
            _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().startActivity(_intent);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    public Activity getActivity() {
        return activity;
    }
}
