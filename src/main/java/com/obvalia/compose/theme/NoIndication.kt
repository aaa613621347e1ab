@file:Suppress("DEPRECATION_ERROR") // the Indication API this file is written against is deprecated in Compose 1.7

package com.obvalia.compose.theme

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/**
 * Indication that draws only the content, without any press feedback.
 */
internal object NoIndication : Indication {

  /**
   * Draws the content only, so no ripple or pressed overlay appears.
   */
  private object NoIndicationInstance : IndicationInstance {
    override fun ContentDrawScope.drawIndication() = drawContent()
  }

  /**
   * One stateless instance is shared by every interaction source.
   */
  @Composable
  override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance =
    NoIndicationInstance
}
