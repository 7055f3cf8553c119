/*
 * Shows one queue line on a call board: the line's name, the ticket number, name and avatar from
 * the first entry of its call list, and a grid of tickets still waiting. The constructor inflates
 * the row layout once and keeps references to its child views. setDefault sets the starting label
 * and the color scheme. setQueue refreshes the contents from a BoardModel.QueueLineList and
 * remembers the last board that had a called entry, which getSaveBoardData returns.
 */
package com.valtabex.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.R;

public class ItemCallQueueBonchon  extends LinearLayout {
    /**
     * Serves as the Glide load context and is the source of display metrics in setQueue.
     */
    private Activity activity;
    private ImageView ivAvatar;
    private TextView txQueqTypeName;
    private TextView txQueqNo;
    private TextView txQueqName;
    private GridView gvWaitingQueue;
    private LinearLayout laoutWaitingQueue;
    private RelativeLayout layoutBox;
    /**
     * Holds the last board passed to setQueue whose call list had at least one entry. It stays
     * null until then and is not cleared when later boards have an empty or null call list.
     */
    private BoardModel.QueueLineList saveBoardData = null;
    public ItemCallQueueBonchon(Activity activity) {
        super(activity);
        this.activity = activity;
        init();
    }

    private void init() {
        // The layout is inflated with a null parent, so its own root size attributes are not
        // applied; the params built below give it full width and content height instead.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_call_queue_bonchon, null);
        laoutWaitingQueue = (LinearLayout) v.findViewById(R.id.laoutWaitingQueue);
        layoutBox = (RelativeLayout) v.findViewById(R.id.layoutBox);
        ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
        txQueqTypeName = (TextView) v.findViewById(R.id.txQueqTypeName);
        txQueqNo = (TextView) v.findViewById(R.id.txQueqNo);
        txQueqName = (TextView) v.findViewById(R.id.txQueqName);
        gvWaitingQueue = (GridView) v.findViewById(R.id.gvWaitingQueue);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(v, params);
    }

    /**
     * Sets the line name, or a blank label when boardData is null, and for a number from 0 to 3
     * applies the matching pair of box and waiting-area backgrounds.
     */
    public void setDefault(BoardModel.QueueLineList boardData,int number) {

        if (boardData!=null) {
            txQueqTypeName.setText(boardData.queue_line_name);
        } else {
            txQueqTypeName.setText("");
        }
        switch (number) {
            case 0:
                layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_1);
                laoutWaitingQueue.setBackgroundResource(R.drawable.bg_conner_top_in_queue_type_1);
                break;
            case 1:
                layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_2);
                laoutWaitingQueue.setBackgroundResource(R.drawable.bg_conner_top_in_queue_type_2);
                break;
            case 2:
                layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_3);
                laoutWaitingQueue.setBackgroundResource(R.drawable.bg_conner_top_in_queue_type_3);
                break;

            case 3:
                layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_4);
                laoutWaitingQueue.setBackgroundResource(R.drawable.bg_conner_top_in_queue_type_4);
                break;
            // Numbers outside 0 to 3 land here and leave both backgrounds as they were.
            default:
                break;
        }

    }

    /**
     * Shows only the first entry of queue_call_list as the called ticket. The waiting grid is
     * rebuilt whenever boardData is non-null, even if its call list is null or empty.
     */
    public void setQueue(BoardModel.QueueLineList boardData) {

        if (boardData != null && boardData.queue_call_list!= null) {

                if (boardData.queue_call_list.length>0) {

                    if (!TextUtils.isEmpty(boardData.queue_call_list[0].picture_url)) {
                        // Screens wider than 720 pixels get the larger target, 181.5 by 150 before
                        // ConvertUnit.convertPixelsToDp, which is a width-to-height ratio of 1.21;
                        // the 121 by 100 fallback keeps the same ratio.
                        int displayWidth = ConvertUnit.getDisplayWidth(this.activity);
                        if (displayWidth > 720) {
                            // The image is decoded as a bitmap and center-cropped to the override
                            // size, with the default avatar shown while loading and on failure;
                            // DiskCacheStrategy.ALL caches both the source and the resized result
                            // on disk.
                            Glide.with(this.activity)
                                    .load(boardData.queue_call_list[0].picture_url)
                                    .asBitmap()
                                    .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)), this.activity), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150)), this.activity))
                                    .placeholder(R.drawable.avater_queuq)
                                    .error(R.drawable.avater_queuq)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivAvatar);
                        } else {
                            if (ConvertUnit.getDisplayWidth(this.activity) == 1536 && ConvertUnit.getDisplayHeight(this.activity) == 2048 && ConvertUnit.getDensityDPI(this.activity) == 320) {

                                Glide.with(this.activity)
                                        .load(boardData.queue_call_list[0].picture_url)
                                        .asBitmap()
                                        .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)), this.activity), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90)), this.activity))
                                        .placeholder(R.drawable.avater_queuq)
                                        .error(R.drawable.avater_queuq)
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(ivAvatar);

                            } else {
                                // This is a fixed 121 by 100 pixel target with no unit conversion.
                                Glide.with(this.activity)
                                        .load(boardData.queue_call_list[0].picture_url)
                                        .asBitmap()
                                        .override(121, 100)
                                        .placeholder(R.drawable.avater_queuq)
                                        .error(R.drawable.avater_queuq)
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(ivAvatar);
                            }
                        }
                    }else{
                        // A null or empty picture URL shows the default avatar directly, without a
                        // Glide request.
                        ivAvatar.setImageResource(R.drawable.avater_queuq);
                    }
                    txQueqName.setText(boardData.queue_call_list[0].full_name);
                    txQueqNo.setText(boardData.queue_call_list[0].queue_number);
                    txQueqTypeName.setText(boardData.queue_line_name);
                    saveBoardData = boardData;

                } else {
                    // With an empty call list only the line name changes; the avatar, name and
                    // number from the previous call stay on screen.
                    txQueqTypeName.setText(boardData.queue_line_name);
                }

        }else {
            // A null board or a null call list resets only the avatar, and all texts keep their
            // previous values.
            ivAvatar.setImageResource(R.drawable.avater_queuq);
        }
        if (boardData != null) {
            // Each refresh creates a new ItemWaitQueue over queue_oldest_wait_list, replacing the
            // grid's previous adapter.
            gvWaitingQueue.setAdapter(new ItemWaitQueue(activity, boardData.queue_oldest_wait_list, 2));
        }
    }

    public BoardModel.QueueLineList getSaveBoardData() {
        return saveBoardData;
    }
}
