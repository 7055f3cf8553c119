/*
 * Shows a non-cancellable dialog with a radio group of board layouts. When confirm is pressed, it
 * hands the chosen board type (1, 2 or 3) to the listener passed in, then dismisses. The back key
 * and outside touches are both disabled, so confirming is the only way to close it. With a null
 * listener the button does nothing and the dialog stays up.
 */
package com.valtabex.queq.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.valtabex.queq.R;

public class DialogSelectBoardSizzler extends Dialog{

    private Button buttonConfirm;

    private onSelectBoardSizzlerListener onSelectBoardSizzlerListener;

    private RadioGroup radioGroupSelect;

    public DialogSelectBoardSizzler(Context context, onSelectBoardSizzlerListener onSelectBoardSizzlerListener) {
        super(context);

        // requestFeature has to run before setContentView below, or Android throws. The
        // transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_select_board);

        this.onSelectBoardSizzlerListener = onSelectBoardSizzlerListener;

        radioGroupSelect = (RadioGroup) findViewById(R.id.radioGroupSelect);

        buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = getBoardType();

                if (onSelectBoardSizzlerListener != null) {
                    onSelectBoardSizzlerListener.onSelectBoardSuccess(value);
                    dismiss();
                }

            }
        });
    }

    /**
     * Maps the checked radio button to a type: radioStandard gives 1, radioNew gives 2, and any
     * other id gives 3, including -1 when nothing is checked.
     */
    private int getBoardType() {
        int value = 1;
        if (radioGroupSelect.getCheckedRadioButtonId() == R.id.radioStandard) {
            value = 1;
        } else if (radioGroupSelect.getCheckedRadioButtonId() == R.id.radioNew) {
            value = 2;
        } else {
            //default
            value = 3;
        }
        return value;
    }

    /**
     * Receives the board type once per confirm click, right before the dialog dismisses.
     */
    public interface onSelectBoardSizzlerListener {
        public void onSelectBoardSuccess(int boardType);
    }

}
