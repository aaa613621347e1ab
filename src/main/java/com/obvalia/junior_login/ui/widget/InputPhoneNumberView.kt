/*
 * Renders a phone-number input row: a tappable country-code badge, a single-line phone field with
 * a placeholder, an optional clear icon and an optional dropdown arrow, with a 1dp divider
 * underneath. Tapping the badge starts CountryActivity through an activity-result launcher, and a
 * successful result is reported upward through onCountryCodeChange. The country code, phone text
 * and arrow direction are never stored here. They arrive as parameters, and every change is sent
 * back through callbacks, so the caller must hold them in state and pass them back in. The only
 * local state is field focus, which sets the divider colour.
 */
package com.obvalia.junior_login.ui.widget

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obvalia.talk.baseui.country.CountryActivity
import com.obvalia.baselogic.utils.CountryUtils
import com.obvalia.junior_login.R

/**
 * Used only as the default for countryCode. A caller that passes null explicitly gets a bare "+"
 * in the badge instead.
 */
private const val DEFAULT_COUNTRY_CODE = "86"

/**
 * The launcher callback receives the result, so this number does not route it. It only travels to
 * CountryActivity as the "request_code" extra.
 */
const val K_REQ_COUNTRY = 1000

/**
 * The composable is fully controlled. If onPhoneChange or onCountryCodeChange do not feed the new
 * value back into phone or countryCode, typing and country selection leave the display unchanged.
 */
@Composable
fun InputPhoneNumberView(
    countryCode: String? = DEFAULT_COUNTRY_CODE,
    onCountryCodeChange: (String) -> Unit,
    phone: String = "",
    onPhoneChange: (String) -> Unit,
    onClear: (() -> Unit)? = null,
    arrowUp: Boolean = true,
    onArrowClick: ((Boolean) -> Unit)? = null,
    hintText: String = stringResource(R.string.k),
    excludeChina: Boolean = false,
    modifier: Modifier = Modifier,
    showDropdownArrow: Boolean = false
) {
    // Set by onFocusChanged on the text field. It is read only when choosing the divider colour.
    var isFocused by remember { mutableStateOf(false) }
    // Needed as the launch context when building the CountryActivity intent.
    val context = LocalContext.current

    // 国家选择结果处理
    val countryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Reads the "CountryCode" extra. If the result has no data or no such extra, the null
            // goes straight into getDefaultPhoneCode.
            val selectedCode = result.data?.getStringExtra("CountryCode")
            // Runs only for RESULT_OK, so cancelling the picker leaves the current code untouched.
            onCountryCodeChange(CountryUtils.getDefaultPhoneCode(selectedCode))
        }
    }

    // The fixed 55dp height adds up from the 24dp field plus 15dp top and 15dp bottom row padding
    // (54dp), plus the 1dp divider.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(55.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            verticalArrangement =  Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 15.dp, bottom = 15.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A fixed 40x24dp badge. Its 24dp height matches the text field so the row stays
                // aligned.
                Surface(
                    modifier = Modifier
                        .size(40.dp, 24.dp),
                    shape = RoundedCornerShape(4.dp),
                    color = colorResource(id = R.color.g)
                ) {
                    // The whole badge area is clickable, not just the code text.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .clickable {
                                // merge_china is always false here, while exclude_china follows
                                // the excludeChina parameter.
                                val intent = Intent(context, CountryActivity::class.java).apply {
                                    putExtra("merge_china", false)
                                    putExtra("request_code", K_REQ_COUNTRY)
                                    putExtra("exclude_china", excludeChina)
                                }
                                // Each tap launches a new picker. No guard prevents a second
                                // launch while one is already open.
                                countryLauncher.launch(intent)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Shows the code prefixed with "+". A null code falls back to an empty
                        // string, leaving just "+".
                        Text(
                            text = "+${countryCode ?: ""}",
                            color = colorResource(id = R.color.j),
                            fontSize = 14.sp
                        )
                    }
                }

                // weight(1f) gives the field all width left after the badge and whichever icons
                // are shown. The start padding keeps 20dp between the field and the badge.
                BasicTextField(
                    value = phone,
                    onValueChange = onPhoneChange,
                    modifier = Modifier
                        .height(24.dp)
                        .onFocusChanged { focusState -> isFocused = focusState.isFocused }
                        .weight(1f)
                        .padding(start = 20.dp),
                    readOnly = false,
                    textStyle = TextStyle(
                        color = colorResource(id = R.color.j),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone
                    ),
                    singleLine = false,
                    maxLines = 1,
                    visualTransformation = PhoneNumberVisualTransformation(countryCode ?: ""),
                    cursorBrush = SolidColor(Color.Black),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The hint shows only while phone is empty. It sits in the same Box as
                            // innerTextField, so the cursor draws over it.
                            if (phone.isEmpty()) {
                                Text(
                                    text = hintText,
                                    color = colorResource(id = R.color.e),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                            // This must be called for the editable text and cursor to appear at
                            // all.
                            innerTextField()
                        }
                    }
                )

                // 清空按钮
                if (phone.isNotEmpty()) {
                    // Shown only while phone is not empty, so clearing the text also hides this
                    // icon.
                    Image(
                        painter = painterResource(id = R.drawable.c),
                        contentDescription = "清空输入框",
                        modifier = Modifier
                            .padding(5.dp)
                            .clickable {
                                // onClear runs first and may be null. onPhoneChange("") runs
                                // afterwards either way, so the caller always receives the emptied
                                // value.
                                onClear?.invoke()
                                onPhoneChange("")
                            }
                    )
                }

                // 下拉选择已登录过的账号
                if (showDropdownArrow) {
                    // The image tracks arrowUp as passed in. Clicking does not flip it locally.
                    val arrowRes =
                        if (arrowUp) painterResource(id = R.drawable.a) else painterResource(id = R.drawable.b)
                    Image(
                        painter = arrowRes,
                        contentDescription = "下拉选择已登录过的账号",
                        modifier = Modifier
                            .padding(5.dp)
                            .clickable {
                                // Sends the opposite of the current arrowUp. For example, with
                                // arrowUp true the callback gets false, and the caller must pass
                                // that back for the image to change.
                                onArrowClick?.invoke(!arrowUp)
                            }
                    )
                }
            }

            // 分割线
            Spacer(
                modifier = Modifier.height(1.dp)
                    .fillMaxWidth()
                    .background(if (isFocused) colorResource(id = R.color.h) else colorResource(id = R.color.f))
            )
        }
    }
}
