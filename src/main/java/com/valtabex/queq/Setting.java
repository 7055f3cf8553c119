/*
 * Shows the settings dialogs and saves the chosen mode, board token, screen type, myband flag and
 * language through SharedPref. show() builds a small token-and-mode dialog; on OK it returns
 * result 99 and finishes the activity. PageFirstShow() builds the full login layout; on OK it
 * relaunches the app's start activity. Both dialogs share item_select and default_mode, which are
 * reloaded from the stored mode each time a dialog opens. The static endpoint_lang is picked from
 * the mode and read by reqLanguage, whose result is filtered by checkDataLanguage and shown by
 * bottomSheetLanguage; picking a language there rebuilds the dialog.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Log;
import com.valtabex.UtilKt;
import com.valtabex.adapters.LanguageAdapter2;
import com.valtabex.model.M_ListLanguage;
import com.valtabex.model.M_ResponseReqLanguage;
import com.valtabex.services.ApiService;
import com.valtabex.services.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class Setting {
    /**
     * The index of each entry is the mode value saved through pref.setMode, and the endpoint
     * choice follows it: 0 and 2 use the demo host, 1 and 3 the production host.
     */
    private final CharSequence[] items_mode = {"DEMO", "PRODUCTTION", "DEMO NO ANNOUNCE", "PRODUCTION NO ANNOUNCE"};
    static public String endpoint_lang_demo = "https://demo.signage-api.example/";
    static public String endpoint_lang_production = "https://portal.signage-api.example/";
    /**
     * It is static, so every instance shares it. It stays on production until a dialog picks a
     * mode, and reqLanguage reads it on its background thread at run time.
     */
    static public String endpoint_lang = endpoint_lang_production;

    private Activity activity;
    private AlertDialog alert;
    AlertDialog.Builder builder2;
    private SharedPref pref;
    /**
     * Row currently checked in the mode list, from 0 to 3. It is reset from the stored mode on
     * every show or PageFirstShow call and is written to prefs only on OK.
     */
    private int item_select;
    /**
     * Checked row passed to setSingleChoiceItems when the dialog is built. The callbacks keep it
     * equal to item_select.
     */
    private int default_mode = 0;
    private TextView txLanguage;
    private LanguageAdapter2 languageAdapter;

    /**
     * A Cancel tap leaves every pref untouched. An OK tap saves the mode and the token text, sets
     * result code 99 and finishes the calling activity, so the caller must handle that result.
     */
    public void show(final Activity activity) {
        Log.d("CheckDialog : ", "1");
        this.pref = new SharedPref(activity);
        this.default_mode = pref.getMode();
        this.item_select = default_mode;

        this.activity = activity;

        /*Language*/
        UtilKt.setLanguage(pref.getLanguageText(), activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // This EditText is the whole custom view of the dialog, and it starts filled with the
        // stored token so OK resaves it unchanged unless edited.
        final EditText text_admin = new EditText(activity);
        text_admin.setHint("input board token.");
        text_admin.setText(pref.getBoardToken());
        builder.setView(text_admin);
        builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> {
        }).setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
            // For the four valid rows each case reassigns item_select to the value it already
            // holds. The value saved on the next line is therefore the last row checked, or the
            // stored mode if nothing was tapped.
            switch (item_select) {
                case 0:
                    item_select = 0;
                    default_mode = 0;
                    break;
                case 1:
                    item_select = 1;
                    default_mode = 1;
                    break;
                case 2:
                    item_select = 2;
                    default_mode = 2;
                    break;
                case 3:
                    item_select = 3;
                    default_mode = 3;
                    break;
            }
            pref.setMode(item_select);
            pref.setBoardToken(text_admin.getText().toString());
            activity.setResult(99);
            activity.finish();
        });
        // A tap here only records the row in memory. Nothing is stored until OK, and reopening the
        // dialog discards an unconfirmed pick because item_select is reloaded from prefs.
        builder.setSingleChoiceItems(this.items_mode, this.default_mode, (dialog, which) -> {
            switch (which) {
                case 0:
                    item_select = 0;
                    default_mode = 0;
                    break;
                case 1:
                    item_select = 1;
                    default_mode = 1;
                    break;
                case 2:
                    item_select = 2;
                    default_mode = 2;
                    break;
                case 3:
                    item_select = 3;
                    default_mode = 3;
                    break;
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Builds a dialog from a fresh layout on each call. bottomSheetLanguage calls it again after a
     * language is picked so the texts use the new locale.
     */
    void PageFirstShow(Activity activity) {
        this.pref = new SharedPref(activity);
        this.default_mode = pref.getMode();
        this.item_select = default_mode;


        this.activity = activity;
        Log.d("CheckDialog : ", "2");
        /*Language*/
        UtilKt.setLanguage(pref.getLanguageText(), activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_login, null);
        builder2 = new AlertDialog.Builder(activity);
        final EditText text_admin = (EditText) convertView.findViewById(R.id.etBoardToken);
        RadioGroup radioGroup = convertView.findViewById(R.id.radioGroup);
        CheckBox myBand = convertView.findViewById(R.id.cbMyband);
        RelativeLayout lineLanguage = convertView.findViewById(R.id.lineLanguage);
        // Kept in a field so the language sheet's callback can update the shown language name.
        txLanguage = convertView.findViewById(R.id.langLogin);
        txLanguage.setText(pref.getLanguageName());

        text_admin.setHint("input board token.");
        text_admin.setText(pref.getBoardToken());

        // With cancelable off, back presses and outside taps do not close the dialog, so only
        // Cancel or OK end it.
        builder2.setCancelable(false);
        builder2.setView(convertView);

        // The language row picks the demo or production host of the chosen mode and then fetches
        // the language list.
        lineLanguage.setOnClickListener(v -> {
            switch (item_select){
                case 0:
                    endpoint_lang = endpoint_lang_demo;
                    break;
                case 1:
                    endpoint_lang = endpoint_lang_production;
                    break;
                case 2:
                    endpoint_lang = endpoint_lang_demo;
                    break;
                case 3:
                    endpoint_lang = endpoint_lang_production;
                    break;
            }

            // Each tap starts a new task. Its result reaches checkDataLanguage on the UI thread.
            new reqLanguage().execute();
        });

        builder2.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> {
        }).setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
            // Sets endpoint_lang with the same mapping as the language row, so the static endpoint
            // matches the saved mode after OK.
            switch (item_select) {
                case 0:
                    item_select = 0;
                    default_mode = 0;
                    endpoint_lang = endpoint_lang_demo;
                    break;
                case 1:
                    item_select = 1;
                    default_mode = 1;
                    endpoint_lang = endpoint_lang_production;
                    break;
                case 2:
                    item_select = 2;
                    default_mode = 2;
                    endpoint_lang = endpoint_lang_demo;
                    break;
                case 3:
                    item_select = 3;
                    default_mode = 3;
                    endpoint_lang = endpoint_lang_production;
                    break;
            }
            pref.setMode(item_select);
            pref.setBoardToken(text_admin.getText().toString());

            // The checked radio button's tag string, not its label, is what gets stored as the
            // screen type.
            RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            pref.setScreenType(radioButton.getTag().toString());
            pref.setMyband(myBand.isChecked());

            // Gets the launch intent of this app's own package. CLEAR_TOP plus finish() restarts
            // the app at its entry activity so the new settings take effect.
            Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);

            activity.finish();
        });
        builder2.setSingleChoiceItems(this.items_mode, this.default_mode, (dialog, which) -> {
            switch (which) {
                case 0:
                    item_select = 0;
                    default_mode = 0;
                    break;
                case 1:
                    item_select = 1;
                    default_mode = 1;
                    break;
                case 2:
                    item_select = 2;
                    default_mode = 2;
                    break;
                case 3:
                    item_select = 3;
                    default_mode = 3;
                    break;
            }
        });
        alert = builder2.create();
        alert.show();
    }

    /**
     * Fetches the language list off the UI thread. The String arguments are ignored, and the host
     * comes from endpoint_lang.
     */
    public class reqLanguage extends AsyncTask<String, Void, M_ResponseReqLanguage> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected M_ResponseReqLanguage doInBackground(String... strings) {
            return ApiService.reqLanguage(Setting.endpoint_lang);
        }

        @Override
        protected void onPostExecute(M_ResponseReqLanguage mResponseReqLanguage) {
            super.onPostExecute(mResponseReqLanguage);
            // When the result is null, no sheet is shown and the dialog stays as it was.
            if (mResponseReqLanguage != null) {
                checkDataLanguage(mResponseReqLanguage);
            }
        }
    }

    /**
     * Keeps the server languages whose code appears in the comma-separated device language pref,
     * in server order. Example: a pref of "en,th" and server codes en, ja, th give [en, th]. A
     * code listed twice in the pref adds that entry twice.
     */
    private void checkDataLanguage(M_ResponseReqLanguage mResponseReqLanguage) {
        String language = pref.getLanguageDevice();
        String[] lang = language.split(",");
        List<M_ListLanguage> listLanguage = new ArrayList<>();

        List<M_ListLanguage> lstLanguage = mResponseReqLanguage.getLstLanguage();

        for (int i = 0; i < mResponseReqLanguage.getLstLanguage().size(); i++) {
            for (String s : lang) {
                if (s.equals(mResponseReqLanguage.getLstLanguage().get(i).getLanguage_code())) {
                    listLanguage.add(mResponseReqLanguage.getLstLanguage().get(i));
                    Log.d("listLanguage", mResponseReqLanguage.getLstLanguage().get(i) + " : ");
                }
            }
        }

        // After this call the response list holds only the languages that were filtered out. The
        // sheet gets the kept list.
        lstLanguage.removeAll(listLanguage);
        bottomSheetLanguage(listLanguage);
    }

    private void bottomSheetLanguage(List<M_ListLanguage> lstLang) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.bottom_sheet_language, null);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        dialog.setContentView(convertView);

        RecyclerView recyclerLanguage = convertView.findViewById(R.id.recyclerLanguage);
        ImageView ivClose = convertView.findViewById(R.id.closeLang);

        // Runs after a language is chosen in the adapter. It closes the sheet, applies the stored
        // language, dismisses the current dialog and rebuilds it. Because PageFirstShow reloads
        // item_select from prefs, a mode that was checked but not confirmed with OK is dropped.
        languageAdapter = new LanguageAdapter2(0, activity, lstLang, () -> {
            dialog.cancel();
            UtilKt.setLanguage(pref.getLanguageText(), activity);
            txLanguage.setText(pref.getLanguageName());
            alert.dismiss();
            PageFirstShow(activity);
            return null;
        });

        recyclerLanguage.setLayoutManager(new LinearLayoutManager(activity));
        recyclerLanguage.setAdapter(languageAdapter);

        dialog.show();

        // The close icon only cancels the sheet. The settings dialog underneath stays open.
        ivClose.setOnClickListener(v -> {
            dialog.cancel();
        });
    }
}
