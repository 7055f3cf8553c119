/*
 * Lists languages in one of two row styles and marks the row whose code equals the language code
 * stored in SharedPref. Tapping a row stores that language's code and name, then calls the
 * supplied callback. The adapter never refreshes its own rows, so the highlight only moves when
 * the caller rebinds them.
 */
package com.valtabex.adapters

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valtabex.model.M_ListLanguage
import com.valtabex.queq.R
import com.valtabex.services.SharedPref

/**
 * status must agree with the value passed to Holder: 0 selects the checkmark layout, and anything
 * else selects the radio layout.
 */
class LanguageAdapter2 (
    private val status: Int,
    private val activity: Activity,
    var data: List<M_ListLanguage>,
    private val onClickListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created on first access, which happens during binding.
     */
    private val pref by lazy { SharedPref(activity) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View
        if(status == 0) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        }else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_language_radio, parent, false)
        }

        return Holder(view, status)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewholder as Holder

        if(status == 0) {
            holder.item.text = data[position].language_name
            // Hides the divider only under the last row; with 4 items, position 3 has none. Both
            // branches are set because recycled holders keep their old visibility.
            if(position == data.size-1) holder.viewLine.visibility = View.GONE
            else holder.viewLine.visibility = View.VISIBLE

            // The !! throws if no language code has been stored yet.
            if(pref.getLanguageText()!! == data[position].language_code) {
                holder.item.setTextColor(activity.resources.getColor(R.color.green_qq))
                holder.iconCheck.visibility = View.VISIBLE
            }else {
                holder.item.setTextColor(activity.resources.getColor(R.color.black))
                holder.iconCheck.visibility = View.GONE
            }

            holder.lineLang.setOnClickListener {
                pref.setLanguageText(data[position].language_code)
                pref.setLanguageName(data[position].language_name)
                onClickListener()
            }

        }else {
            holder.itemRadio.text = data[position].language_name
            // Set on every bind so a recycled radio button does not keep another row's checked
            // state.
            holder.itemRadio.isChecked = pref.getLanguageText()!! == data[position].language_code

            holder.itemRadio.setOnClickListener {
                pref.setLanguageText(data[position].language_code)
                pref.setLanguageName(data[position].language_name)
                onClickListener()
            }
        }
    }

}
