/*
 * Builds one called-queue card from the item_call_queue_sizzler layout, showing the first called
 * entry of a queue line with its avatar, number, name and line name. setDefault sets the heading
 * text and a background chosen by type. setQueue then fills the card from a QueueLineList and
 * remembers it for getSaveBoardData. Because setQueue writes the line name into the same heading
 * view, calling it after setDefault replaces the formatted heading whenever the data is non-null.
 */
package com.valtabex.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.R;

public class ItemCallQueueSizzler extends LinearLayout {

    /**
     * Last QueueLineList passed to setQueue that had at least one called entry. It stays null
     * until then and is not cleared by later empty or null calls.
     */
    private BoardModel.QueueLineList saveBoardData = null;

    private RelativeLayout layoutBox;
    private ImageView ivAvatar;
    private TextView txQueqTypeName;
    private TextView txQueqName;
    private TextView txQueqNo;

    private Activity activity;

    public ItemCallQueueSizzler(Activity activity){
        super(activity);

        this.activity = activity;

        init();
    }//end constructor

    private void init(){

        // Inflated without a parent, then added below with MATCH_PARENT in both directions so the
        // card fills this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_call_queue_sizzler,null);

        layoutBox =  view.findViewById(R.id.layoutBox);
        ivAvatar =  view.findViewById(R.id.ivAvatar);
        txQueqTypeName =  view.findViewById(R.id.txQueqTypeName);
        txQueqNo =  view.findViewById(R.id.txQueqNo);
        txQueqName =  view.findViewById(R.id.txQueqName);

        addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

    }//end init

    /**
     * A null queq_type clears the heading; otherwise its queue_line_name goes into the
     * tx_people_in_que format string. Type 0 to 3 picks one of four backgrounds; any other value
     * leaves the current background in place.
     */
    public void setDefault(BoardModel.QueueLineList queq_type, int type){
        if (queq_type != null) {
            Log.d("setDefault","1");
            txQueqTypeName
                    .setText(String.format(activity.getString(R.string.tx_people_in_que), queq_type.queue_line_name));
        }
        else {
            Log.d("setDefault","2");
            txQueqTypeName.setText("");
        }

        switch (type){
            case 0:layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_1); break;
            case 1:layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_2); break;
            case 2:layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_3); break;
            case 3:layoutBox.setBackgroundResource(R.drawable.bg_conner_top_type_4); break;
        }//end switch case

    }//end setDefault

    public void setQueue(BoardModel.QueueLineList saveBoardData){
        // Three outcomes. Null data or a null call list only resets the avatar and leaves the
        // texts. An empty call list only sets the line name. Otherwise the first entry fills every
        // view and the data is saved.
        if(saveBoardData != null && saveBoardData.queue_call_list != null){
            if(saveBoardData.queue_call_list.length>0) {
                if(!TextUtils.isEmpty(saveBoardData.queue_call_list[0].picture_url)){

                    // Any width above 720 takes this branch, except the 1536x2048 display at 320 dpi,
                    // which has its own size in the next branch.
                    if (ConvertUnit.getDisplayWidth(activity) > 720
                            && !((ConvertUnit.getDisplayWidth(activity) == 1536) && (ConvertUnit.getDisplayHeight(activity) == 2048)&& (ConvertUnit.getDensityDPI(activity) == 320))) {

                        // The pixel sizes 181.5 by 150 go through ConvertUnit.convertPixelsToDp
                        // before the Glide override; Float.parseFloat(String.valueOf(181.5))
                        // yields 181.5f.
                        Glide.with(this.activity).load(saveBoardData.queue_call_list[0].picture_url)
                                .asBitmap()
                                .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)), activity), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150)),activity))
                                .placeholder(R.drawable.avater_queuq)
                                .error(R.drawable.avater_queuq)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(ivAvatar);


                    }else if ((ConvertUnit.getDisplayWidth(activity) == 1536) && (ConvertUnit.getDisplayHeight(activity) == 2048)&& (ConvertUnit.getDensityDPI(activity) == 320)) {

                        // For this display the override comes from 108.9 by 90, which is three
                        // fifths of the wide size (181.5 × 0.6 = 108.9 and 150 × 0.6 = 90).
                        Glide.with(this.activity).load(saveBoardData.queue_call_list[0].picture_url)
                                .asBitmap()
                                .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)), activity), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90)),activity))
                                .placeholder(R.drawable.avater_queuq)
                                .error(R.drawable.avater_queuq)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(ivAvatar);

                    }else{

                        // Widths of 720 or less use a fixed 121 by 100 override with no unit
                        // conversion.
                        Glide.with(this.activity).load(saveBoardData.queue_call_list[0].picture_url)
                                .asBitmap()
                                .override(121, 100)
                                .placeholder(R.drawable.avater_queuq)
                                .error(R.drawable.avater_queuq)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(ivAvatar);

                    }

                }else{
                    // TextUtils.isEmpty is true for both null and empty URLs, so either one shows
                    // the default avatar.
                    ivAvatar.setImageResource(R.drawable.avater_queuq);
                }//end if

                // Only index 0 of the call list is read; any later called entries are not shown on
                // this card.
                String name = saveBoardData.queue_call_list[0].full_name;
                txQueqName.setText(name);
                String number = saveBoardData.queue_call_list[0].queue_number;
                txQueqNo.setText(number);
                txQueqTypeName.setText(saveBoardData.queue_line_name);
                // Saved only on this path, so getSaveBoardData reflects the last call that
                // actually displayed an entry.
                this.saveBoardData = saveBoardData;
            }
            else {
                // The avatar, name and number keep whatever an earlier call showed.
                txQueqTypeName.setText(saveBoardData.queue_line_name);
            }
        }else{
            // The texts are left as they were; only the avatar is reset.
            ivAvatar.setImageResource(R.drawable.avater_queuq);
        }//end if
    }

    /**
     * Returns null until setQueue has received a line with at least one called entry.
     */
    public BoardModel.QueueLineList getSaveBoardData() {
        return saveBoardData;
    }
}//end class ItemCallQueueSizzler.java
