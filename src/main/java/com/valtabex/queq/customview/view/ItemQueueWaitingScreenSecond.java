/*
 * Shows one waiting queue entry as a row with number, name and avatar, or a no-queue placeholder.
 * The parent calls setLayoutParams once to size the row, then setQueueWaiting or setQueueEmpty on
 * each refresh. setQueueWaiting skips all work when the entry has the same queue_id as the one
 * last shown. setQueueEmpty resets that id so the next real entry draws.
 */
package com.valtabex.queq.customview.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtabex.adapters.BitmapManager;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.R;

public class ItemQueueWaitingScreenSecond extends LinearLayout {

    private TextView txQueqNo, txQueqName;
    private ImageView imgAvatarWait;
    private BoardModel.QueueLineList saveBoardData = null;
    private LinearLayout layoutViewParent;

    private BoardModel.QueueList queue = new BoardModel.QueueList();

    public ItemQueueWaitingScreenSecond(Context context) {
        super(context);
        init();
    }

    public ItemQueueWaitingScreenSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_waitqueuq, null);
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txQueqNo = (TextView) findViewById(R.id.txtQueueNo);
        txQueqName = (TextView) findViewById(R.id.txtQueueName);
        imgAvatarWait = (ImageView) findViewById(R.id.ivAvatar);
        layoutViewParent = (LinearLayout) findViewById(R.id.layoutViewParent);
    }

    /**
     * Overloads the framework method by taking an Activity. It changes the existing params in
     * place, so it needs the views found in init, and it takes effect on the next layout pass.
     */
    public void setLayoutParams(Activity activity) {
        layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(60)), activity);
        imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(50)), activity);
        imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(50)), activity);
        txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));
        txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(15)));

    }

    public void setQueueEmpty() {
        // -1 as queue_id makes the next setQueueWaiting refresh the view, unless a real queue also
        // has id -1. A fresh object takes it, so the caller's queue last shown keeps its id.
        queue = new BoardModel.QueueList();
        queue.queue_id = -1;
        txQueqNo.setText(getContext().getResources().getString(R.string.txNoQueq));
        txQueqName.setText("");
        imgAvatarWait.setImageResource(R.drawable.avater_queuq);
    }

    /**
     * A matching queue_id returns early, so repeated refreshes with the same entry leave the text
     * and image untouched.
     */
    public void setQueueWaiting(final BoardModel.QueueList queue) {

        if (this.queue.queue_id != queue.queue_id) {
            this.queue = queue;
        } else {
            return;
        }

        // For a null reference, String.valueOf returns the text "null", never null itself, so the
        // second test is the one that catches a missing value. A value that is literally "null" is
        // treated as missing too.
        if (String.valueOf(queue.queue_number) != null && !String.valueOf(queue.queue_number).equals("null")) {
            txQueqNo.setText(String.valueOf(queue.queue_number));
        } else {
            txQueqNo.setText(getContext().getResources().getString(R.string.txNoQueq));
        }
        if (String.valueOf(queue.full_name) != null && !String.valueOf(queue.full_name).equals("null")) {
            txQueqName.setText(String.valueOf(queue.full_name));
        } else {
            txQueqName.setText("");
        }
        // BitmapManager and Glide both load the same URL into the avatar at 85x85. While the Glide
        // load is pending, or if it fails, the default avatar shows.
        if (!TextUtils.isEmpty(queue.picture_url)) {

            BitmapManager.INSTANCE.loadBitmap(getContext(), queue.picture_url, imgAvatarWait, 85, 85);
            Glide.with(getContext()).load(queue.picture_url).asBitmap()
                    .override(85, 85)
                    .placeholder(R.drawable.avater_queuq)
                    .error(R.drawable.avater_queuq)
                    .centerCrop()
                    .into(imgAvatarWait);
        } else {
            imgAvatarWait.setImageResource(R.drawable.avater_queuq);
        }
    }

    public BoardModel.QueueLineList getSaveBoardData() {
        return saveBoardData;
    }
}
