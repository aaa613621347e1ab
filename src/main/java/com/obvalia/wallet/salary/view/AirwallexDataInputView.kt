/*
 * Inflates a data-bound form row and fills it from one AirewallexRule passed to setAirwallexData,
 * which sets the title and hint, may switch the field to digits and compiles the rule's regex.
 * checkDataRegex and getInputData both read the trimmed text of etInput. Both need
 * setAirwallexData to have run first, since until then the pattern and rule are null.
 */
package com.obvalia.wallet.salary.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsViewAirwallexDataInputBinding
import com.obvalia.wallet.salary.model.AirewallexRule
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class AirwallexDataInputView : FrameLayout {
    private var airwallexDataInputBinding: SettingsViewAirwallexDataInputBinding? = null
    private var airwallexData: AirewallexRule? = null
    /**
     * Compiled from the rule's regex in setAirwallexData and null until then. While it is null,
     * checkDataRegex always returns false.
     */
    private var airwallexDataPattern: Pattern? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Passes 0 as defStyleRes to FrameLayout. Both shorter constructors chain here, so initView
     * inflates the layout once per instance.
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
            R.layout.settings_view_airwallex_data_input,
            this,
            true
        ) as SettingsViewAirwallexDataInputBinding?
    }

    /**
     * Uses find() rather than matches(), so the text passes if any part of it fits the regex,
     * unless the regex is anchored. For example, pattern \d{3} accepts "ab123". On a miss it shows
     * the rule's tipMessage as a long toast.
     */
    fun checkDataRegex(): Boolean {
        val content = airwallexDataInputBinding?.etInput?.editableText?.toString()?.trim()

        val matcher = content?.let { airwallexDataPattern?.matcher(it) }
        val find = matcher?.find() ?: false
        if (!find) {
            RendavelToastUtils.showLENGTH_LONG(airwallexData?.tipMessage)
        }
        return find
    }

    @Throws(JSONException::class)
    fun getInputData(): JSONObject {
        val json = JSONObject()
        json.put("id",airwallexData?.id)
        json.put("value",airwallexDataInputBinding?.etInput?.editableText?.toString()?.trim())
        json.put("regex", airwallexData?.regex)
        return json
    }
    fun setAirwallexData(airwallexData: AirewallexRule) {
        this.airwallexData = airwallexData
        airwallexDataPattern = Pattern.compile(airwallexData.regex)
        airwallexDataInputBinding?.tvTitle?.text = airwallexData.title
        airwallexDataInputBinding?.etInput?.hint = airwallexData.hint
        // Any other inputType value keeps the input type declared in the layout.
        if ("number" == airwallexData.inputType) {
            airwallexDataInputBinding?.etInput?.inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

}
