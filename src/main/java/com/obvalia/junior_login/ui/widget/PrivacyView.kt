/*
 * Renders a consent row: an optional toggle icon followed by a sentence whose linked phrases open
 * web pages. PrivacyView asks UIStyleController which of three text builders to use. Each builder
 * assembles an AnnotatedString from a styled prefix plus link elements separated by "、". Each link
 * carries a string annotation whose item is its URL, and the click handler reads that annotation
 * back at the tapped offset and passes the URL to RouterConstants.openWebPage.
 */
package com.obvalia.junior_login.ui.widget

import android.app.Activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.IconToggleButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.junior_login.R
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Stateless: checked comes from the caller and a tap only reports the new value through
 * onCheckedChange, so the caller must store it for the icon to change.
 */
@Composable
fun PrivacyView(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    showBoxIcon: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // When showBoxIcon is false only the text is drawn, and checked and onCheckedChange go
        // unused.
        if (showBoxIcon) {
            IconToggleButton(checked = checked, onCheckedChange = onCheckedChange) {
                Image(
                    painter = painterResource(
                        id = if (checked)
                            R.drawable.e
                        else
                            R.drawable.d
                    ),
                    contentDescription = stringResource(id = R.string.privacy_dialog_agree),
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        when {
            // Branch order matters: if both style checks were true, SingaporePrivacyText would
            // win; JuniorPrivacyText is the fallback when neither is.
            UIStyleController.isSingaporeMathStyle() -> SingaporePrivacyText()
            UIStyleController.isGlobalStyle() -> GlobalPrivacyText()
            else -> JuniorPrivacyText()
        }.let { value ->
            ClickableText(
                text = value,
                onClick = { offset ->
                    value.getStringAnnotations(
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let {
                        // A tap on, say, the first character of the R.string.A text finds that
                        // span's annotation, whose item is the kUserPrivacy URL. A tap on the
                        // prefix or a separator finds an empty list and does nothing. If the
                        // context is not an Activity, null is passed on.
                        RouterConstants.openWebPage(context as? Activity, it.item, Param())
                    }
                }
            )
        }
    }
}

@Composable
private fun GlobalPrivacyText(): AnnotatedString {
    // Unlike the other builders, this one has only two links and ends with R.string.y appended
    // without any pushed style.
    return buildAnnotatedString {
        PrivacyPrefixAnntation(stringResource(id = R.string.x))
        PrivacyElementAnntation(
            tag = USER_PRIVACY,
            url = RendaVelAppUrlSuffix.kUserPrivacy.value(),
            text = stringResource(id = R.string.A)
        )
        append("、")
        PrivacyElementAnntation(
            tag = USER_AGREEMENT,
            url = RendaVelAppUrlSuffix.kUserAgreement.value(),
            text = stringResource(id = R.string.C)
        )
        append(stringResource(id = R.string.y))
    }
}

/**
 * 隐私说明(新加坡)
 */
@Composable
private fun SingaporePrivacyText(): AnnotatedString {
    return buildAnnotatedString {
        // Same link sequence as JuniorPrivacyText; only the prefix string resource differs.
        PrivacyPrefixAnntation(stringResource(id = R.string.w))
        PrivacyElementAnntation(
            tag = USER_PRIVACY,
            url = RendaVelAppUrlSuffix.kUserPrivacy.value(),
            text = stringResource(id = R.string.A)
        )
        append("、")
        PrivacyElementAnntation(
            tag = USER_AGREEMENT,
            url = RendaVelAppUrlSuffix.kUserAgreement.value(),
            text = stringResource(id = R.string.C)
        )
        append("、")
        PrivacyElementAnntation(
            tag = USER_CHILD_PRIVACY,
            url = RendaVelAppUrlSuffix.kChildPrivacy.value(),
            text = stringResource(id = R.string.B)
        )
    }
}

/**
 * 隐私说明
 */
@Composable
private fun JuniorPrivacyText(): AnnotatedString {
    return buildAnnotatedString {
        PrivacyPrefixAnntation(text = stringResource(id = R.string.z))
        PrivacyElementAnntation(
            tag = USER_PRIVACY,
            url = RendaVelAppUrlSuffix.kUserPrivacy.value(),
            text = stringResource(id = R.string.A)
        )
        append("、")
        PrivacyElementAnntation(
            tag = USER_AGREEMENT,
            url = RendaVelAppUrlSuffix.kUserAgreement.value(),
            text = stringResource(id = R.string.C)
        )
        append("、")
        PrivacyElementAnntation(
            tag = USER_CHILD_PRIVACY,
            url = RendaVelAppUrlSuffix.kChildPrivacy.value(),
            text = stringResource(id = R.string.B)
        )
    }
}

@Composable
private fun AnnotatedString.Builder.PrivacyPrefixAnntation(text: String) {
    // pushStyle returns the index of the pushed style, and pop(it) in finally closes it even if
    // append throws, keeping the builder's push/pop stack balanced.
    pushStyle(
        SpanStyle(
            color = colorResource(id = R.color.c),
            fontSize = 12.sp,
        )
    ).let {
        try {
            append(text)
        } finally {
            pop(it)
        }
    }
}

@Composable
private fun AnnotatedString.Builder.PrivacyElementAnntation(
    tag: String,
    url: String,
    text: String
) {
    // The annotation is pushed before the style and closed last, so its range covers exactly the
    // appended link text.
    pushStringAnnotation(tag, url)
    pushStyle(
        SpanStyle(
            color = colorResource(id = R.color.h),
            fontSize = 12.sp
        )
    ).let {
        try {
            append(text)
        } finally {
            pop(it)
        }
    }
    // Closes the string annotation, which is back on top of the stack once pop(it) has removed the
    // style.
    pop()
}

/**
 * These tags label each link's annotation, but the click handler does not filter by tag, so any
 * annotation at the tapped offset is opened.
 */
private const val USER_PRIVACY = "USER_PRIVACY"
private const val USER_AGREEMENT = "USER_AGREEMENT"
private const val USER_CHILD_PRIVACY = "USER_CHILD_PRIVACY"
