/*
 * Adapts a list of BoardModel.QueueList entries into at most amountItem rows of a waiting-queue
 * list, each showing a queue number, a name and an avatar. The constructor and setDataSet pad
 * short data with empty entries so the list keeps a fixed number of rows, and getCount caps the
 * shown rows at amountItem. getView inflates item_waitqueuq once per row view and sizes it from
 * the screen and from the company in MainActivity.boardDetail. It caches the widgets in a
 * ViewHolder tag, then binds the entry at that position. The mutators change qData directly and
 * leave redrawing to the caller.
 */
package com.valtabex.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.R;
import com.valtabex.services.ConfigCompanyID;

import java.util.ArrayList;
import java.util.Arrays;

public class ItemWaitQueue extends BaseAdapter {
    Activity activity;
    ArrayList<BoardModel.QueueList> qData;
    int boxIndex = 0;

    /**
     * Upper bound on the rows getCount reports; the constructor replaces this default of 4 with
     * its amount argument.
     */
    int amountItem = 4;

    int[] templateColor = {R.drawable.bg_list_queq_2g_b1, R.drawable.bg_list_queq_2g_b2};

    /**
     * Built from the activity in the constructor; getView asks it whether the board's company_id
     * takes the fixed compact sizing instead of the screen-based one.
     */
    ConfigCompanyID configCompanyID;

    /**
     * Stores the caller's list itself, with no padding and no copy, so later changes made through
     * either reference show up in the adapter.
     */
    public void setqData(ArrayList<BoardModel.QueueList> qData) {
        this.qData = qData;
    }

    /**
     * Pads to amount rows: with 1 entry and amount 4, three new empty QueueList entries are
     * appended so four rows are drawn. data must not be null, since its length is read first.
     */
    public ItemWaitQueue(Activity a, BoardModel.QueueList[] data, int amount) {
        configCompanyID = new ConfigCompanyID(a);
        activity = a;
        this.amountItem = amount;
        if (data.length >= amount) {
            qData = new ArrayList<BoardModel.QueueList>(Arrays.asList(data));
        } else {
            qData = new ArrayList<BoardModel.QueueList>(Arrays.asList(data));
            for (int i = data.length; i < amount; i++) {
                BoardModel.QueueList de = new BoardModel.QueueList();
                qData.add(de);
            }
        }
    }

    /**
     * Rows shown are the smaller of qData's size and amountItem: 6 entries with amountItem 4 give
     * 4, and 3 entries give 3.
     */
    public int getCount() {
        if (qData.size() > amountItem) {
            return amountItem;
        } else {
            return qData.size();
        }
    }

    public BoardModel.QueueList getItem(int position) {
        return qData.get(position);
    }

    public long getItemId(int position) {
        // Placeholder rows added as padding carry whatever default queue_id QueueList gives, so
        // several rows can share one id.
        return qData.get(position).queue_id;
    }

    /**
     * None of the mutators call notifyDataSetChanged or re-pad the list, so the caller must
     * refresh the view, and a removal can leave fewer than amountItem rows.
     */
    public void removeQueue(int position) {
        qData.remove(position);
    }

    public void removeAllQueue() {
        qData.clear();
    }

    public boolean addQueue(BoardModel.QueueList item) {
        return qData.add(item);
    }

    public void addQueueGroup(ArrayList<BoardModel.QueueList> items) {
        if (items != null && items.size() > 0) {
            for (BoardModel.QueueList item : items) {
                qData.add(item);
            }
        }
    }

    /**
     * Pads to four rows whatever amountItem is: 2 entries become 2 plus 2 empty ones, and with
     * amountItem 6 getCount then returns 4.
     */
    public void setDataSet(BoardModel.QueueList[] data) {
        if (data.length >= 4) {
            qData = new ArrayList<BoardModel.QueueList>(Arrays.asList(data));
        } else {
            qData = new ArrayList<BoardModel.QueueList>(Arrays.asList(data));
            for (int i = data.length; i < 4; i++) {
                BoardModel.QueueList de = new BoardModel.QueueList();
                qData.add(de);
            }
        }
    }

    public void setBoxIndex(int index) {
        boxIndex = index;
    }

    /**
     * Holds a row's widgets so a recycled view skips findViewById; it travels on the row view's
     * tag.
     */
    class ViewHolder {
        private ImageView imgAvatarWait;
        private LinearLayout layoutViewParent;
        private TextView txQueqNo;
        private TextView txQueqName;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;

        // Sizing runs only when a row view is first inflated; recycled views keep the sizes they
        // were given then.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.item_waitqueuq, null);
            holder = new ViewHolder();

            holder.txQueqNo = (TextView) vi.findViewById(R.id.txtQueueNo);
            holder.txQueqName = (TextView) vi.findViewById(R.id.txtQueueName);
            holder.imgAvatarWait = (ImageView) vi.findViewById(R.id.ivAvatar);
            holder.layoutViewParent = (LinearLayout) vi.findViewById(R.id.layoutViewParent);

            // Reads the static MainActivity.boardDetail, which must be loaded before the list
            // draws. When the company check is false the size comes from the screen; when it is
            // true the fixed compact sizes in the else branch apply on every screen.
            if (configCompanyID.isNewBoardBonchon(MainActivity.boardDetail.board_data.company_id) == false) {
                // Branches are tried in order and the first match wins. Any screen 720 pixels wide
                // or narrower, or at a density not listed here, keeps the layout's own sizes.
                if (ConvertUnit.getDisplayWidth(activity) > 720 && ConvertUnit.getDensityDPI(activity) == 160) {

                    holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(135)), activity);

                    holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(120)), activity);
                    holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(120)), activity);

                    holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(45)));
                    holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30)));

                } else if (ConvertUnit.getDisplayWidth(activity) > 720 && ConvertUnit.getDensityDPI(activity) == 240) {

                    holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90)), activity);

                    holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);
                    holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);

                    holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30)));
                    holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));

                } else if (ConvertUnit.getDisplayWidth(activity) == 1536 && ConvertUnit.getDisplayHeight(activity) == 2048 &&
                        ConvertUnit.getDensityDPI(activity) == 320) {

                    // A 1536 by 2048 screen at density 320 reaches this branch only because it
                    // fails the two checks above; it has to stay ahead of the wider density-320
                    // branch, which would otherwise catch it since 1536 exceeds 720.
                    holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(81)), activity);

                    holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(72)), activity);
                    holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(72)), activity);

                    holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(27)));
                    holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(18)));

                } else if (ConvertUnit.getDisplayWidth(activity) > 720 && ConvertUnit.getDensityDPI(activity) == 320) {

                    holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90)), activity);

                    holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);
                    holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);

                    holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30)));
                    holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));
                }
            } else {//Bonchon
                // Compact sizes for the matching company: 60dp rows, a 50dp avatar, 20sp number
                // and 15sp name.
                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(60)), activity);

                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(50)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(50)), activity);

                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(15)));
            }
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // queue number
        if (String.valueOf(qData.get(position).queue_number) != null
                && !String.valueOf(qData.get(position).queue_number).equals("null")) {
            // String.valueOf turns a null reference into the text "null", so that comparison is
            // what routes a missing number, as on padding rows, to the txNoQueq text.
            holder.txQueqNo.setText(String.valueOf(qData.get(position).queue_number));
        } else {
            holder.txQueqNo.setText(activity.getResources().getString(R.string.txNoQueq));
        }
        // full_name [String]
        if (String.valueOf(qData.get(position).full_name) != null
                && !String.valueOf(qData.get(position).full_name).equals("null")) {
            holder.txQueqName.setText(String.valueOf(qData.get(position).full_name));
        } else {
            // Rows with no name, padding entries included, get empty text so a recycled view does
            // not keep the previous name.
            holder.txQueqName.setText("");
        }
        // An empty or null picture_url falls back to the default avatar; both branches set the
        // image, so a recycled row never shows an earlier photo.
        if (!TextUtils.isEmpty(qData.get(position).picture_url)) {
            BitmapManager.INSTANCE.loadBitmap(activity, qData.get(position).picture_url, holder.imgAvatarWait, 85, 85);
            // Glide requests an 85 by 85 bitmap, shows the default avatar while loading and on
            // failure, and centre-crops the result into the view.
            Glide.with(activity).load(qData.get(position).picture_url)
                    .asBitmap()
                    .override(85, 85)
                    .placeholder(R.drawable.avater_queuq)
                    .error(R.drawable.avater_queuq)
                    .centerCrop()
                    .into(holder.imgAvatarWait);
        } else {
            holder.imgAvatarWait.setImageResource(R.drawable.avater_queuq);
        }

        return vi;
    }
}
