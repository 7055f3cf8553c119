/*
 * Renders one queue line on a call board: the latest called entry (avatar, name, queue number,
 * seat count) in a coloured box, plus the two oldest waiting entries in two
 * ItemQueueWaitingScreenSecond rows. setDefault chooses the colour set and first title, and
 * setQueue fills in each round of data. The queue number and the seat text share one spot:
 * AnimateQueueNumber fades the number out, fades the seats in, then swaps back after a second.
 * AnimateTypeName flips the title between the line name and the waiting count on every call.
 * ConfigCompanyID.isBonchon, checked against the shared MainActivity.boardDetail, changes avatar
 * and empty-line handling.
 */
package com.valtabex.queq.customview.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.R;
import com.valtabex.services.ConfigCompanyID;
import com.valtabex.services.SharedPref;

public class ItemQueueAllScreenSecond extends LinearLayout {

    private ImageView ivAvatar;
    private TextView txQueqTypeName, txQueqName, tvQueqPax, tvQueqPax2;
    private TextView txQueqNo;
    /**
     * Loaded once in init and reused by every animation, so setting a listener on fadeOut replaces
     * the one from the previous AnimateQueueNumber call.
     */
    private Animation fadeOut, fadeIn;
    /**
     * Last QueueLineList whose call list had at least one entry; a later line with an empty call
     * list leaves this value in place.
     */
    private BoardModel.QueueLineList saveBoardData = null;
    private Activity activity;
    private ConfigCompanyID configCompanyID;
    private SharedPref sharedPref;
    private ItemQueueWaitingScreenSecond itemQueueWaiting1;
    private ItemQueueWaitingScreenSecond itemQueueWaiting2;
    private RelativeLayout layoutBox;
    private LinearLayout laoutWaitingQueue;
    /**
     * Flipped by each AnimateTypeName call; false means the next call shows the waiting count.
     */
    private boolean isShowTypeName = false;

    /**
     * Takes an Activity rather than a plain Context because it posts work through runOnUiThread
     * and hands the activity to Glide and to the pref and config helpers.
     */
    public ItemQueueAllScreenSecond(Activity context) {
        super(context);
        this.activity = context;
        init();
    }

    private void init() {
        // Inflated with no parent, then added below with full width and wrapped height, so those
        // params set its size rather than the XML root's.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_call_queue_bonchon, null);
        configCompanyID = new ConfigCompanyID(activity);
        sharedPref = new SharedPref(activity);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadein);

        laoutWaitingQueue = (LinearLayout) view.findViewById(R.id.laoutWaitingQueue);
        layoutBox = (RelativeLayout) view.findViewById(R.id.layoutBox);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        txQueqTypeName = (TextView) view.findViewById(R.id.txQueqTypeName);
        txQueqNo = (TextView) view.findViewById(R.id.txQueqNo);
        txQueqName = (TextView) view.findViewById(R.id.txQueqName);
        tvQueqPax = (TextView) view.findViewById(R.id.txQueqPack);
        tvQueqPax2 = (TextView) view.findViewById(R.id.txQueqPax);

        itemQueueWaiting1 = (ItemQueueWaitingScreenSecond) view.findViewById(R.id.itemQueueWaiting1);
        itemQueueWaiting2 = (ItemQueueWaitingScreenSecond) view.findViewById(R.id.itemQueueWaiting2);

        // Shrinks each waiting row to a 60dp height with a 50dp avatar and smaller text.
        itemQueueWaiting1.setLayoutParams(activity);
        itemQueueWaiting2.setLayoutParams(activity);

        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * id picks one of four background pairs for the box and the waiting strip; ids outside 0 to 3
     * keep the current backgrounds. Because isShowTypeName starts false, the first call with data
     * ends showing the waiting-count text, not the line name.
     */
    public void setDefault(BoardModel.QueueLineList saveBoardData, int id) {

        if (saveBoardData != null) {
            txQueqTypeName.setText(saveBoardData.queue_line_name);

            AnimateTypeName(saveBoardData);

        } else {
            txQueqTypeName.setText("");
        }

        switch (id) {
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
        }

    }

    public void setQueue(final BoardModel.QueueLineList saveBoardData, int boardType, int numDisplayAllQueue) {

        // Stops a running fade on the number before the new data changes what it shows.
        txQueqNo.clearAnimation();

        // A null line or a null call list goes straight to the default avatar, but the waiting
        // rows are still updated at the bottom.
        if (saveBoardData != null && saveBoardData.queue_call_list != null) {
            if (saveBoardData.queue_call_list.length > 0) {
                if (!TextUtils.isEmpty(saveBoardData.queue_call_list[0].picture_url)) {

                    // When isBonchon is true, the show-image preference stored as the text "false"
                    // replaces every photo with the default avatar.
                    if (sharedPref.getShowImage().equals("false")
                            && configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
                        ivAvatar.setImageResource(R.drawable.avater_queuq);
                    } else {
                        // The 1536x2048 display at 320 dpi takes the else branch, which has its own
                        // size for it.
                        if (ConvertUnit.getDisplayWidth(activity) > 720
                                && !(ConvertUnit.getDisplayWidth(activity) == 1536
                                && ConvertUnit.getDisplayHeight(activity) == 2048
                                && ConvertUnit.getDensityDPI(activity) == 320)) {
                            // All three sizes keep the same 1.21 width-to-height ratio: 181.5/150
                            // here, 108.9/90 below (0.6 of these), and the fixed 121/100.
                            Glide.with(activity).load(saveBoardData.queue_call_list[0].picture_url).asBitmap()
                                    .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)), activity),
                                            ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150)), activity))
                                    .placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivAvatar);
                        } else {
                            // Reached by the 1536x2048 display at 320 dpi, which the branch above
                            // leaves out.
                            if (ConvertUnit.getDisplayWidth(activity) == 1536
                                    && ConvertUnit.getDisplayHeight(activity) == 2048
                                    && ConvertUnit.getDensityDPI(activity) == 320) {
                                Glide.with(activity).load(saveBoardData.queue_call_list[0].picture_url).asBitmap()
                                        .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)), activity),
                                                ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90)), activity))
                                        .placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq)
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(ivAvatar);
                            } else {
                                // Reached only when the display is 720 pixels wide or less; these
                                // sizes go to Glide as given, not through ConvertUnit.
                                Glide.with(activity).load(saveBoardData.queue_call_list[0].picture_url).asBitmap()
                                        .override(121, 100)
                                        .placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq)
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(ivAvatar);
                            }
                        }
                    }
                } else {
                    ivAvatar.setImageResource(R.drawable.avater_queuq);
                }
                // Board types 1 and 3 show the seat count in its own field. Other types hide it,
                // so the seats appear only in the animated swap.
                if (boardType == 1 || boardType == 3) {
                    tvQueqPax.setVisibility(View.VISIBLE);
                    tvQueqPax.setText(String.format(activity.getString(R.string.txSeat),
                            String.valueOf(saveBoardData.queue_call_list[0].seat_count)));
                } else {
                    tvQueqPax.setVisibility(View.GONE);
                }
                // The comparison ignores case, so "mobile guest" or "GUEST" become localized
                // labels; any other name is shown as sent.
                if (saveBoardData.queue_call_list[0].full_name.toUpperCase().equals("Mobile Guest".toUpperCase())) {
                    txQueqName.setText(getContext().getString(R.string.text_mobile_guest));
                } else if (saveBoardData.queue_call_list[0].full_name.toUpperCase().equals("Guest".toUpperCase())) {
                    txQueqName.setText(getContext().getString(R.string.text_guest));
                } else {
                    txQueqName.setText(saveBoardData.queue_call_list[0].full_name);
                }
                txQueqNo.setText(saveBoardData.queue_call_list[0].queue_number);
                txQueqTypeName.setText(saveBoardData.queue_line_name);

                // For types 1 and 3 the number-to-seat swap runs only when numDisplayAllQueue is
                // non-zero; every other type always animates.
                if (boardType == 1 || boardType == 3) {
                    if (numDisplayAllQueue != 0) {
                        AnimateQueueNumber(saveBoardData);
                    }
                } else {
                    AnimateQueueNumber(saveBoardData);
                }

                this.saveBoardData = saveBoardData;
            } else {
                // With an empty call list and isBonchon true, the box is blanked: "- -" as the
                // name, no number and the default avatar. Otherwise the earlier contents stay.
                if (configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
                    tvQueqPax.setVisibility(View.GONE);
                    tvQueqPax2.setVisibility(View.GONE);
                    txQueqNo.setVisibility(View.VISIBLE);
                    txQueqName.setText("- -");
                    txQueqNo.setText("");
                    ivAvatar.setImageResource(R.drawable.avater_queuq);
                }
                txQueqTypeName.setText(saveBoardData.queue_line_name);
            }

            // Runs after the name was set above and overwrites it. Successive setQueue calls
            // therefore alternate between the line name and the waiting-count text, and a
            // setDefault call with data counts as one flip.
            AnimateTypeName(saveBoardData);

            // When isBonchon is false, the stored line is animated again. That is the line just
            // set above when the list had entries, restarting the swap begun there; when this
            // call's list is empty, it is the line from an earlier call.
            if (!configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
                if (this.saveBoardData != null) {
                    if (boardType == 1 || boardType == 3) {
                        if (numDisplayAllQueue != 0) {
                            AnimateQueueNumber(this.saveBoardData);
                        }
                    } else {
                        AnimateQueueNumber(this.saveBoardData);
                    }
                }

            }

        } else {
            ivAvatar.setImageResource(R.drawable.avater_queuq);
        }


        // The first oldest-waiting entry goes to the upper row and the second to the lower. With
        // one entry the lower row is blanked; with none, or a null line, both are.
        if (saveBoardData != null && saveBoardData.queue_oldest_wait_list != null && saveBoardData.queue_oldest_wait_list.length > 0) {
            itemQueueWaiting1.setQueueWaiting(saveBoardData.queue_oldest_wait_list[0]);
            if (saveBoardData.queue_oldest_wait_list.length >= 2) {
                itemQueueWaiting2.setQueueWaiting(saveBoardData.queue_oldest_wait_list[1]);
            } else {
                itemQueueWaiting2.setQueueEmpty();
            }
        } else {
            itemQueueWaiting1.setQueueEmpty();
            itemQueueWaiting2.setQueueEmpty();
        }
    }

    /**
     * Sets the number and seat text first, then fades the number out on the UI thread. When that
     * fade ends, the seat text fades in, and 1000 ms later the number returns in bold with the
     * seat text hidden.
     */
    private void AnimateQueueNumber(final BoardModel.QueueLineList saveBoardData) {
        txQueqNo.setText(saveBoardData.queue_call_list[0].queue_number);
        tvQueqPax2.setText(String.format(activity.getString(R.string.txSeat),
                String.valueOf(saveBoardData.queue_call_list[0].seat_count)));

        activity.runOnUiThread(() -> {
            txQueqNo.startAnimation(fadeOut);

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tvQueqPax2.setVisibility(View.GONE);
                    txQueqNo.setVisibility(View.VISIBLE);
                    txQueqNo.setTypeface(Typeface.DEFAULT_BOLD);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txQueqNo.setVisibility(View.GONE);
                    tvQueqPax2.setVisibility(View.VISIBLE);
                    tvQueqPax2.setTypeface(Typeface.DEFAULT);
                    tvQueqPax2.startAnimation(fadeIn);

                    // A Handler created here binds to the main looper, since this callback runs on
                    // the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvQueqPax2.setVisibility(View.GONE);
                            txQueqNo.setVisibility(View.VISIBLE);
                            txQueqNo.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        });
    }

    /**
     * Shows the line name when the flag was true, or the formatted num_total_wait_queues text when
     * it was false, and flips the flag. Starting from false, successive calls show count, name,
     * count.
     */
    private void AnimateTypeName(BoardModel.QueueLineList saveBoardData) {
        if (isShowTypeName) {
            isShowTypeName = false;
            txQueqTypeName.setText(saveBoardData.queue_line_name);
        } else {
            isShowTypeName = true;
            txQueqTypeName.setText(String.format(activity.getString(R.string.tx_people_in_que), saveBoardData.num_total_wait_queues));
        }
    }

    /**
     * Returns null until setQueue receives a line with at least one called entry.
     */
    public BoardModel.QueueLineList getSaveBoardData() {
        return saveBoardData;
    }

    /**
     * Puts the number slot back to its resting state with the default avatar. A pending swap-back
     * from AnimateQueueNumber may still run later, but it sets the same visibility.
     */
    public void setDefaultImage() {
        tvQueqPax2.setText("");
        tvQueqPax2.setVisibility(View.GONE);
        txQueqNo.clearAnimation();
        txQueqNo.setVisibility(View.VISIBLE);
        ivAvatar.setImageResource(R.drawable.avater_queuq);
    }
}
