/*
 * A read-only counterpart of the input view. It inflates a data-bound row and shows one
 * AirewallexData, with its title as the label and its value placed in tvValue. Call
 * setAirwallexData after construction to fill it.
 */
package com.obvalia.wallet.salary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsViewAirwallexDataOutputBinding
import com.obvalia.wallet.salary.model.AirewallexData

class AirwallexDataOutputView: FrameLayout {
    private var airwallexDataInputBinding: SettingsViewAirwallexDataOutputBinding? = null
    private var airwallexData: AirewallexData? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors chain here with defStyleRes 0, so initView inflates and attaches
     * the layout exactly once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun initView() {
        airwallexDataInputBinding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context),
            R.layout.settings_view_airwallex_data_output,
            this,
            true
        ) as SettingsViewAirwallexDataOutputBinding?
    }

    /**
     * Stores the item and fills the row. The value is set as tvValue's hint, not its text, so it
     * is visible only while tvValue's own text is empty.
     */
    fun setAirwallexData(airwallexData: AirewallexData) {
        this.airwallexData = airwallexData
        airwallexDataInputBinding?.tvTitle?.text = airwallexData.title
        airwallexDataInputBinding?.tvValue?.hint = airwallexData.value
    }

}
