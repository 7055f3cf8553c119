/*
 * Builds one queue-line card from the item_queue_for_sizzler layout: the first called entry with
 * its avatar, name, number and seat count, plus a grid of the line's oldest waiting entries.
 * setQueue does all the filling. On each call the grid gets a new ItemWaitQueue adapter with
 * itemWaiting columns, and _color chooses between two backgrounds.
 */
package com.valtabex.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

public class ItemQueueSizzler extends LinearLayout {

    private ImageView ivAvatar;
    private RelativeLayout layoutBox;
    private GridView gvWaitingQueue;
    private TextView txtQueueName;
    private TextView txQueueSeat;
    private TextView txtQueueNo;

    private Activity activity;
    /**
     * Set once at construction; used both as the grid's column count and as an argument to
     * ItemWaitQueue.
     */
    private int itemWaiting;

    public ItemQueueSizzler(Activity activity, int itemWaiting) {
        super(activity);

        this.activity = activity;
        this.itemWaiting = itemWaiting;

        init();

    }//end Constructor

    private void init(){

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_queue_for_sizzler,null);

        layoutBox =  view.findViewById(R.id.layoutBox);
        ivAvatar =  view.findViewById(R.id.ivAvatar);
        txtQueueName =  view.findViewById(R.id.txtQueueName);
        txQueueSeat = view.findViewById(R.id.txQueueSeat);
        txtQueueNo =  view.findViewById(R.id.txtQueueNo);
        gvWaitingQueue =  view.findViewById(R.id.gvWaitingQueue);

        addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }//end init

    public void setQueue(BoardModel.QueueLineList saveBoardData,int _color) {
        // saveBoardData itself must be non-null, since its fields are read without a check. A null
        // or empty call list shows the default avatar, a blank name and the txNoQueq text; the
        // seat count is left as it was.
        if (saveBoardData.queue_call_list == null || saveBoardData.queue_call_list.length == 0) {
            ivAvatar.setImageResource(R.drawable.avater_queuq);
            txtQueueName.setText("");
            txtQueueNo.setText(this.activity.getString(R.string.txNoQueq));
        }
        else {
            if (!TextUtils.isEmpty(saveBoardData.queue_call_list[0].picture_url)) {


                // Widths above 720 use 181.5 by 150 passed through ConvertUnit.convertPixelsToDp.
                // Widths of 720 or less fall through to the fixed 121 by 100 override below.
                if (ConvertUnit.getDisplayWidth(activity) > 720) {

                    Glide.with(this.activity).load(saveBoardData.queue_call_list[0].picture_url)
                            .asBitmap()
                            .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)), activity), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150)),activity))
                            .placeholder(R.drawable.avater_queuq)
                            .error(R.drawable.avater_queuq)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivAvatar);


                }else if ((ConvertUnit.getDisplayWidth(activity) == 1536) && (ConvertUnit.getDisplayHeight(activity) == 2048)&& (ConvertUnit.getDensityDPI(activity) == 320)) {

                    Glide.with(this.activity).load(saveBoardData.queue_call_list[0].picture_url)
                            .asBitmap()
                            .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)), activity), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90)),activity))
                            .placeholder(R.drawable.avater_queuq)
                            .error(R.drawable.avater_queuq)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivAvatar);

                }else{

                    Glide.with(this.activity).load(saveBoardData.queue_call_list[0].picture_url)
                            .asBitmap()
                            .override(121, 100)
                            .placeholder(R.drawable.avater_queuq)
                            .error(R.drawable.avater_queuq)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivAvatar);
                }

            }
            else {
                // TextUtils.isEmpty covers both null and empty URLs, so either shows the default
                // avatar.
                ivAvatar.setImageResource(R.drawable.avater_queuq);
            }//end if
            // full_name must be non-null here. Names over 20 characters are cut to the first 20
            // plus "...", so a 25-character name shows as 23 characters.
            if (saveBoardData.queue_call_list[0].full_name.length() > 20) {
                String name = saveBoardData.queue_call_list[0].full_name.subSequence(0, 20) + "...";
                txtQueueName.setText(name);
            } else {

                txtQueueName.setText(saveBoardData.queue_call_list[0].full_name);
            }
            String number = saveBoardData.queue_call_list[0].queue_number;
            txtQueueNo.setText(number);
            // seat_count is turned into text with String.valueOf before display.
            txQueueSeat.setText(String.valueOf(saveBoardData.queue_call_list[0].seat_count));
        }

        // Runs for empty and non-empty call lists alike, so the waiting grid is rebuilt on every
        // call from queue_oldest_wait_list.
        gvWaitingQueue.setNumColumns(itemWaiting);
        gvWaitingQueue.setAdapter(new ItemWaitQueue(this.activity,saveBoardData.queue_oldest_wait_list,itemWaiting));
        gvWaitingQueue.deferNotifyDataSetChanged();

        // A _color of 0 gives the blue background; any other value gives yellow.
        if(_color == 0){
            layoutBox.setBackgroundResource(R.drawable.bg_blue);
        }else {
            layoutBox.setBackgroundResource(R.drawable.bg_yellow);
        }
    }//end setQueue
}//end class ItemQueueSizzler.java
