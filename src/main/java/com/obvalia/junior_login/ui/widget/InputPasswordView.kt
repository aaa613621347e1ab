/*
 * A password input composable that keeps no text of its own: the caller supplies the value and
 * gets every edit through onPasswordChange, including the empty string sent when the clear icon is
 * tapped. The only internal state is whether the text field has focus. The focus callback writes
 * that state, and the underline below the row reads it to choose its color. The text is masked,
 * kept to one line and shown with a hint while empty, and an optional trailing slot is drawn after
 * the clear icon.
 */
package com.obvalia.junior_login.ui.widget

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.junior_login.R

/**
 * The caller must store each value from onPasswordChange and pass it back as password; if the
 * callback is ignored, the shown text never changes.
 */
@Composable
fun InputPasswordView(
    modifier: Modifier = Modifier,
    password: String = "",
    onPasswordChange: (String) -> Unit,
    hint: String = "",
    trailing: (@Composable () -> Unit)? = null,
) {
    // Remembered so focus survives recomposition; it starts false, so the underline first uses the
    // unfocused color.
    var isFocused by remember { mutableStateOf(false) }
    // The fixed 55dp height is 15dp top padding plus 24dp field plus 15dp bottom padding, which
    // leaves 1dp for the underline as long as nothing in the row is taller than 24dp.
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
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 15.dp, bottom = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) gives the field all the width left after the clear icon and trailing
                // content take their natural size.
                BasicTextField(
                    value = password,
                    onValueChange = onPasswordChange,
                    modifier = Modifier
                        .height(24.dp)
                        .onFocusChanged { focusState ->
                            isFocused = focusState.isFocused
                        }
                        .weight(1f),
                    textStyle = TextStyle(
                        color = colorResource(id = R.color.j),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    maxLines = 1,
                    visualTransformation = PasswordVisualTransformation(),
                    decorationBox = { innerTextField ->
                        Box(
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            // The hint shows only while the caller's value is empty, and
                            // innerTextField is still drawn after it in the same Box so the cursor
                            // stays visible.
                            if (password.isEmpty()) {
                                Text(
                                    text = if (TextUtils.isEmpty(hint)) {
                                        stringResource(id = R.string.i)
                                    } else {
                                        hint
                                    },
                                    color = colorResource(id = R.color.e),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                            innerTextField()
                        }
                    }
                )
                // The clear icon appears only when there is text, so it never sends "" for a field
                // that is already empty.
                if (password.isNotEmpty()) {
                    Image(
                        painter = painterResource(id = R.drawable.c),
                        contentDescription = "清空输入框",
                        modifier = Modifier
                            .padding(5.dp)
                            .clickable {
                                // This reports an empty string instead of clearing anything
                                // locally; the field empties only once the caller passes "" back
                                // as password.
                                onPasswordChange.invoke("")
                            }
                    )
                }
                // The trailing content is drawn after the clear icon at its natural width, because
                // only the text field has a weight.
                trailing?.invoke()
            }
            // The 1dp underline reads isFocused, which the onFocusChanged handler above sets, so
            // gaining or losing focus recolors it.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(
                        color = if (isFocused) {
                            colorResource(id = R.color.h)
                        } else {
                            colorResource(id = R.color.f)
                        }
                    )
            )
        }
    }
}
