/*
 * Caches the child views of one language row. The status value picks which layout's views are
 * looked up, so only one group of properties is initialised in each holder.
 */
package com.valtabex.adapters

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.valtabex.queq.R

import kotlin.properties.Delegates

class Holder(view: View, status: Int) : RecyclerView.ViewHolder(view) {

    /**
     * Delegates.notNull allows assignment in init, but reading a property that this holder's
     * status branch did not set throws IllegalStateException.
     */
    var item: TextView by Delegates.notNull()
    var iconCheck: ImageView by Delegates.notNull()
    var viewLine: View by Delegates.notNull()
    var lineLang: ConstraintLayout by Delegates.notNull()
    var itemRadio: RadioButton by Delegates.notNull()

    init {
        // Status 0 expects the checkmark layout ids, and any other value expects only the radio
        // button id; !! throws if the inflated layout lacks them.
        if (status == 0) {
            item = view.findViewById<TextView>(R.id.textLangName)!!
            iconCheck = view.findViewById<ImageView>(R.id.checkLanguage)!!
            viewLine = view.findViewById<View>(R.id.viewLine)!!
            lineLang = view.findViewById<ConstraintLayout>(R.id.lineLanguage)!!
        } else {
            itemRadio = view.findViewById<RadioButton>(R.id.langRadio)!!
        }
    }

}
