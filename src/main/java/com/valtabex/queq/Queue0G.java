/*
 * Shows the board for the current queue data and keeps it in step with automatic updates. On
 * creation it renders MainActivity's shared boardQueueList through updateLayoutData. That method
 * opens signage when the signage flag is 1, keeps the closed-line status when there are no queue
 * lines, and otherwise opens the queue board through ScreenController. An AutoUpdateObserver is
 * created only when the shared list exists, and its successful responses are rendered the same
 * way. Opening signage or destroying the activity detaches the observer and stops its updates.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtabex.UtilKt;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.model.ApiModel;
import com.valtabex.queq.controller.ScreenController;
import com.valtabex.services.SharedPref;

import java.util.Observable;
import java.util.Observer;

public class Queue0G extends Activity implements Observer, AutoUpdateObserver.CallBackQueueListner {
	private ScreenController screenController;
	private TextView txStatus;
	private ProgressBar pgLoading;
	TextView textViewVersion;
	AutoUpdateObserver mObserver;
	SharedPref pref;
	PreferencesManager preferencesManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main);

		pref = new SharedPref(this);
		preferencesManager = new PreferencesManager(this);

		UtilKt.setLanguage(pref.getLanguageText(), this);

		screenController = new ScreenController(this);

        txStatus = (TextView) findViewById(R.id.txStatus);
        pgLoading = (ProgressBar) findViewById(R.id.progressBar1);
		textViewVersion = (TextView) findViewById(R.id.tvVersion);

		pgLoading.setVisibility(View.GONE);
		txStatus.setText("Close Queue Line");

		// Without a shared list, no observer is created and the screen keeps the closed-line
		// status.
		if (MainActivity.boardQueueList != null) {
			mObserver = new AutoUpdateObserver(Queue0G.this, Queue0G.this);

			updateLayoutData(MainActivity.boardQueueList);
		}

		textViewVersion.setOnClickListener(v -> {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.logout));
			dialog.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
				// Clearing the saved token makes MainActivity show first-time setup again instead
				// of fetching board data.
				pref.setBoardToken("");
				preferencesManager.clearConfig();
				startActivity(new Intent(Queue0G.this, MainActivity.class));
				finish();
			});
			dialog.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
			});
			AlertDialog alert = dialog.create();
			alert.show();
		});
	}

  @Override
    protected void onDestroy() {
        // Stop auto update
        if (mObserver != null) {
            mObserver.deleteObservers();
            mObserver.unregisterAutoUpdate();

            // Lets MainActivity open the board again on its next successful fetch.
            MainActivity.isFirstAccess = true;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder myBuild = new AlertDialog.Builder(this);
        myBuild.setTitle("Warning");
        myBuild.setMessage("Do you want to exit ?");
        myBuild.setIcon(android.R.drawable.ic_dialog_alert);
        myBuild.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                        // MainActivity's onActivityResult finishes that activity on result 0.
                        setResult(0);
                        finish();

                    }
                });
        myBuild.setNegativeButton(android.R.string.no, null);
        myBuild.show();
        return;
    }

	@Override
	public void onResponse(boolean isSuccess, ApiModel.RequestQueueList data) {
		if (isSuccess) {
			// The activity stops listening once a successful response arrives. updateLayoutData
			// registers it again only if that response carried no list.
			mObserver.deleteObserver(this);

			updateLayoutData(data);
		}
	}

	protected void updateLayoutData(final ApiModel.RequestQueueList _boardQueueList) {
		if (_boardQueueList == null) {
			mObserver.addObserver(this);
			return;
		}
		if (_boardQueueList.show_signage_flag == 1) {
			startSignage();
			return;
		} else if (_boardQueueList.queue_line_list.length == 0) {
			return;
		}

		screenController.openBoardQueue(_boardQueueList);
	}
	
	private void startSignage(){
		// Signage opens only while an observer exists, and the observer is dropped here, so
		// signage opens at most once for this activity.
		if (mObserver != null) {
			mObserver.deleteObservers();
			mObserver.deleteObserver(this);
			mObserver.unregisterAutoUpdate();
			mObserver = null;
			screenController.openSignage();
		}
	}

	@Override
	public void update(Observable observable, Object o) {
	}
}
