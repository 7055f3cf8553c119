/*
 * Adapts BoardModel.QueueList entries into at most amountItem rows of a queued-customer list, each
 * showing a queue number, a display name, an avatar and a seat count. Short data is padded with
 * empty entries by the constructor and setDataSet, and getCount caps the rows at amountItem.
 * getView inflates queue_list_while once per row view and sizes it only from screen width, height
 * and density. It keeps the widgets in a ViewHolder tag, then binds the entry at that position,
 * swapping guest names for string resources. Mutators edit qData directly and leave redrawing to
 * the caller.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.R;

import java.util.ArrayList;
import java.util.Arrays;

public class QueuedAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<BoardModel.QueueList> qData;
    int boxIndex = 0;
    /**
     * Cap on the rows getCount reports; the constructor replaces this default with its amount
     * argument.
     */
    int amountItem = 4;
    int[] templateColor = {R.drawable.bg_list_queq_2g_b1, R.drawable.bg_list_queq_2g_b2};

    /**
     * Pads to amount rows: 2 entries with amount 5 gain three empty QueueList entries so five rows
     * are drawn. data must not be null, since its length is read first.
     */
    public QueuedAdapter(Activity a, BoardModel.QueueList[] data, int amount) {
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
     * Returns the smaller of qData's size and amountItem: 7 entries with amountItem 4 give 4, and
     * 2 entries give 2.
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
        // Padding rows carry whatever default queue_id QueueList gives, so several rows can report
        // the same id.
        return qData.get(position).queue_id;
    }

    /**
     * Mutators change qData without notifyDataSetChanged or re-padding; the caller must refresh
     * the view, and a removal can leave fewer rows than amountItem.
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

    /**
     * A null or empty list adds nothing; entries are appended in order and can push qData past
     * amountItem, and getCount then keeps the extra entries off screen.
     */
    public void addQueueGroup(ArrayList<BoardModel.QueueList> items) {
        if (items != null && items.size() > 0) {
            for (BoardModel.QueueList item : items) {
                qData.add(item);
            }
        }
    }

    /**
     * Always pads to four rows, not to amountItem: 1 entry becomes 1 plus 3 empty ones, and with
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
     * Caches a row's widgets, including the seat text, on the row view's tag so recycled views
     * skip findViewById.
     */
    class ViewHolder {
        private ImageView imgAvatarWait;
        private LinearLayout layoutViewParent;
        private TextView txQueqNo;
        private TextView txQueqName;
        private TextView txQueqSeat;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;

        // Sizes are set only when a row view is first inflated; a recycled view comes back from
        // its tag with those sizes already applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.queue_list_while, null);
            holder = new ViewHolder();

            holder.txQueqNo = (TextView) vi.findViewById(R.id.txQueqNo);
            holder.txQueqName = (TextView) vi.findViewById(R.id.txQueqName);
            holder.txQueqSeat = (TextView) vi.findViewById(R.id.txQueqSeat);
            holder.imgAvatarWait = (ImageView) vi.findViewById(R.id.imgAvatarWait);
            holder.layoutViewParent = (LinearLayout) vi.findViewById(R.id.layoutViewParent);

            // Branches are checked in order and the first match wins; screens 720 pixels wide or
            // narrower, or at other densities, keep the layout's sizes. In each branch the seat
            // text gets the same size as the name.
            if (ConvertUnit.getDisplayWidth(activity) > 720 && ConvertUnit.getDensityDPI(activity) == 160) {

                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(135)), activity);

                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(120)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(120)), activity);


                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(45)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30)));
                holder.txQueqSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30)));

            } else if (ConvertUnit.getDisplayWidth(activity) > 720 && ConvertUnit.getDensityDPI(activity) == 240) {

                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90)), activity);

                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);

                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));
                holder.txQueqSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));

            } else if (ConvertUnit.getDisplayWidth(activity) == 1536 && ConvertUnit.getDisplayHeight(activity) == 2048 &&
                    ConvertUnit.getDensityDPI(activity) == 320) {

                // A 1536 by 2048 screen at density 320 lands here only because the first two
                // checks fail; this branch must stay before the general density-320 branch, which
                // would also match since 1536 exceeds 720.
                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(81)), activity);

                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(72)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(72)), activity);

                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(27)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(18)));
                holder.txQueqSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(18)));

            } else if (ConvertUnit.getDisplayWidth(activity) > 720 && ConvertUnit.getDensityDPI(activity) == 320) {

                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90)), activity);

                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), activity);

                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));
                holder.txQueqSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));
            }

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // queue number
        if (String.valueOf(qData.get(position).queue_number) != null
                && !String.valueOf(qData.get(position).queue_number).equals("null")) {
            // A null queue_number passed to String.valueOf becomes the text "null", which sends
            // the row, padding rows included, to the txNoQueq text.
            holder.txQueqNo.setText(String.valueOf(qData.get(position).queue_number));
        } else {
            holder.txQueqNo.setText(activity.getResources().getString(R.string.txNoQueq));
        }
        if (qData.get(position).full_name != null
                && qData.get(position).full_name.toUpperCase().equals("Mobile Guest".toUpperCase())) {
            // Names are compared upper-cased, so "mobile guest" in any letter case gets the
            // localized mobile guest text, and "Guest" in any case gets text_guest.
            holder.txQueqName.setText(activity.getText(R.string.text_mobile_guest));
        } else if (qData.get(position).full_name != null
                && qData.get(position).full_name.toUpperCase().equals("Guest".toUpperCase())) {
            holder.txQueqName.setText(activity.getText(R.string.text_guest));
        } else if (String.valueOf(qData.get(position).full_name) != null
                && !String.valueOf(qData.get(position).full_name).equals("null")) {
            // Any other non-null name is shown unchanged; a null name gives empty text so a
            // recycled row drops the earlier one.
            holder.txQueqName.setText(String.valueOf(qData.get(position).full_name));
        } else {
            holder.txQueqName.setText("");
        }
        if (!TextUtils.isEmpty(qData.get(position).picture_url)) {
            BitmapManager.INSTANCE.loadBitmap(activity, qData.get(position).picture_url, holder.imgAvatarWait, 85, 85);
            // Glide loads an 85 by 85 bitmap, shows the default avatar while loading and on error,
            // centre-crops it, and with DiskCacheStrategy.ALL keeps both the downloaded and the
            // resized image on disk.
            Glide.with(activity).load(qData.get(position).picture_url)
                    .asBitmap()
                    .override(85, 85)
                    .placeholder(R.drawable.avater_queuq)
                    .error(R.drawable.avater_queuq)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imgAvatarWait);
        } else {
            // Setting the default avatar here clears any photo left on a recycled row.
            holder.imgAvatarWait.setImageResource(R.drawable.avater_queuq);
        }
        // A seat_count whose text is "0" leaves the seat line empty; any other value, for example
        // 3, is put into the txSeat format string.
        if (String.valueOf(qData.get(position).seat_count) != null
                && !String.valueOf(qData.get(position).seat_count).equals("0")) {
            holder.txQueqSeat.setText(String.format(activity.getString(R.string.txSeat),
                    String.valueOf(qData.get(position).seat_count)));
        } else {
            holder.txQueqSeat.setText("");
        }
        return vi;
    }


}
