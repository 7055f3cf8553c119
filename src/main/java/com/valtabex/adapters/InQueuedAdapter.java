/*
 * Backs a list of three queue rows. The constructor and setDataSet pad the list with empty
 * QueueList entries up to sizeData, getCount caps the row count at that size, and getView maps
 * each row to a data index and fills a recycled row view from that entry. The adapter keeps and
 * changes the list it is given, so the caller's list also gains the padding entries. Of the add
 * and remove methods, only removeQueue pads again. None of them calls notifyDataSetChanged, so the
 * caller must do so for the list to redraw.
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

public class InQueuedAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<BoardModel.QueueList> qData;
    /**
     * Number of rows shown and the smallest list length kept by padding; getView reads indexes 0
     * to 2, so this must stay at least 3.
     */
    int sizeData = 3;
    int boxIndex = 0;
    int[] templateColor = new int[]{R.drawable.bg_list_queq_2g_b1,R.drawable.bg_list_queq_2g_b2};


    public InQueuedAdapter(Activity _activity, ArrayList<BoardModel.QueueList> _qData) {
        this.activity = _activity;
        // Both branches keep the given reference and the loop only appends. A list of 1 gets 2
        // empty entries, giving size 3. A null list throws at size().
        if (_qData.size() >= sizeData) {
            this.qData = _qData;
        } else {
            this.qData = _qData;
            for (int i = _qData.size(); i < sizeData; i++) {
                this.qData.add(new BoardModel.QueueList());
            }
        }
    }//end constructor

    @Override
    public int getCount() {
        // Returns the smaller of size and sizeData. With 5 entries only 3 rows exist, so entries
        // past index 2 are never drawn; after removeAllQueue it returns 0.
        if (this.qData.size() > sizeData) {
            return sizeData;
        } else {
            return this.qData.size();
        }
    }//end getCount

    @Override
    public BoardModel.QueueList getItem(int position) {
        return this.qData.get(position);
    }//end getItem

    @Override
    public long getItemId(int position) {
        // Row id is the entry's queue_id, so padding entries carry whatever queue_id a new
        // QueueList starts with.
        return this.qData.get(position).queue_id;
    }//end getItemId

    /**
     * Pads the list again after the removal, as setDataSet does, since getView reads index 2.
     */
    public void removeQueue(int position) {
        this.qData.remove(position);
        setDataSet(this.qData);
    }//end removeQueue

    public void removeAllQueue() {
        // Not padded afterwards; getCount returns 0 until entries are added or setDataSet is
        // called.
        this.qData.clear();
    }//end removeAllQueue

    public boolean addQueue(BoardModel.QueueList data) {
        // Appends at the end. With a padded list of 3, the new entry lands at index 3 and is not
        // displayed, since rows read only indexes 0 to 2.
        return this.qData.add(data);
    }//end addQueue

    public void addQueueGroup(ArrayList<BoardModel.QueueList> data) {
        // Null or empty input leaves the list unchanged; entries are appended in order with no
        // padding or de-duplication.
        if ((data != null) && (data.size() > 0)) {
            for (BoardModel.QueueList entry : data) {
                this.qData.add(entry);
            }
        }
    }//end addQueueGroup

    /**
     * Same rule as the constructor: it takes the given list as it is and pads it to sizeData.
     */
    public void setDataSet(ArrayList<BoardModel.QueueList> _qData) {
        if (_qData.size() >= sizeData) {
            this.qData = _qData;
        } else {
            this.qData = _qData;
            for (int i = _qData.size(); i < sizeData; i++) {
                this.qData.add(new BoardModel.QueueList());
            }
        }
    }//end setDataSet

    public void setBoxIndex(int index) {
        this.boxIndex = index;
    }//end setBoxIndex

    class ViewHolder {
        private TextView txQueqNo;
        private TextView txQueqName;
        private ImageView imgAvatarWait;
        private LinearLayout layoutViewParent;
    }//end ViewHolder

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // the first three rows show the data in reverse order
        int dataIndex = 1;
        // Row 0 shows index 2 and row 2 shows index 0; row 1, and any other position, reads index
        // 1.
        if (position == 0) {
            dataIndex = 2;
        } else if (position == 2) {
            dataIndex = 0;
        }//end if

        // Only a newly inflated row gets the holder and the density-specific sizes; a recycled row
        // keeps the sizes it was given when first built.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.queue_in_que, null);
            holder = new ViewHolder();
            holder.txQueqNo = (TextView) convertView.findViewById(R.id.txQueqNo);
            holder.txQueqName = (TextView) convertView.findViewById(R.id.txQueqName);
            holder.imgAvatarWait = (ImageView) convertView.findViewById(R.id.imgAvatarWait);
            holder.layoutViewParent = (LinearLayout) convertView.findViewById(R.id.layoutViewParent);

            // fixed sizes for wide screens, chosen by density
            if ((ConvertUnit.getDisplayWidth(activity) > 720) && (ConvertUnit.getDensityDPI(activity) == 160)) {
                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150)), activity);
                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(120)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(120)), activity);

                //set Text Size
                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(52.5)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(37.5)));
                //END of Text
            } else if ((ConvertUnit.getDisplayWidth(activity) > 720) && (ConvertUnit.getDensityDPI(activity) == 240)) {

                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(180)), activity);
                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(144)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(144)), activity);

                //set Text Size
                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(31.5)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(22.5)));
                //END of Text

            } else if ((ConvertUnit.getDisplayWidth(activity) > 720) && (ConvertUnit.getDensityDPI(activity) == 320)) {
                holder.layoutViewParent.getLayoutParams().height = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(320)), activity);
                holder.imgAvatarWait.getLayoutParams().height = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(256)), activity);
                holder.imgAvatarWait.getLayoutParams().width = ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(256)), activity);

                //set Text Size
                holder.txQueqNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(28)));
                holder.txQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(20)));
                //END of Text
            }//end if display support


            // The tag carries the holder, so a recycled row skips the findViewById lookups in the
            // branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }//end if

        // String.valueOf turns a null number into the text "null", which the second test catches,
        // so a missing number shows the R.string.txNoQueq text.
        if ((String.valueOf(this.qData.get(dataIndex).queue_number) != null) && (!String.valueOf(this.qData.get(dataIndex).queue_number).equals("null"))) {
            holder.txQueqNo.setText(String.valueOf(this.qData.get(dataIndex).queue_number));
        } else {
            holder.txQueqNo.setText(this.activity.getResources().getString(R.string.txNoQueq));
        }//end if

        // Same "null" text test as the number; a missing name shows as blank.
        if ((String.valueOf(this.qData.get(dataIndex).full_name) != null) && (!String.valueOf(this.qData.get(dataIndex).full_name).equals("null"))) {
            holder.txQueqName.setText(String.valueOf(this.qData.get(dataIndex).full_name));
        } else {
            holder.txQueqName.setText("");
        }//end if


        // A non-empty URL loads the avatar at 85 by 85 through both BitmapManager and Glide, with
        // the default avatar as placeholder and on error.
        if (!TextUtils.isEmpty(this.qData.get(dataIndex).picture_url)) {

            BitmapManager.INSTANCE.loadBitmap(this.activity, this.qData.get(dataIndex).picture_url, holder.imgAvatarWait, 85, 85);

            Glide.with(this.activity).load(this.qData.get(dataIndex).picture_url).asBitmap().override(85, 85).placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgAvatarWait);

        } else {
            // Resetting to the default avatar keeps a recycled row from showing the previous
            // entry's picture.
            holder.imgAvatarWait.setImageResource(R.drawable.avater_queuq);
        }//end if

        return convertView;
    }//end getView

}//end top adapter
