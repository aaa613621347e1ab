/*
 * Composable that draws each photo of a moment as a cropped, fixed-size thumbnail from its thumb
 * path. The thumbnail size depends on how many photos there are. Tapping a thumbnail runs an
 * OpenPhotoViewerAction for that photo.
 */
package cn.obvalia.moments.compose.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import coil.compose.rememberAsyncImagePainter
import com.obvalia.account.image.InnerPhoto

@Composable
fun MomentPhotos(
    moment: Podcast,
    context: Context
) {
    // A null photo list counts as zero photos, which falls to the else size.
    val photoSized = moment.photos()?.size ?: 0

    // One photo gets dimen i, and two or four photos get d. Every other count, for example zero,
    // three or five, gets y.
    val dest = when (photoSized) {
        1 -> R.dimen.i
        2, 4 -> R.dimen.d
        else -> R.dimen.y
    }

    // A null list draws nothing.
    moment.photos()?.forEach { photo: InnerPhoto ->
        Image(
            painter = rememberAsyncImagePainter(photo.thumbPath()), contentDescription = "",
            modifier = Modifier
                .size(dimensionResource(dest))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember(moment, context, photo) {
                        // The lambda is remembered with moment, context and photo as keys, so it
                        // is rebuilt only when one of them changes.
                        OpenPhotoViewerAction(moment, context, photo)
                    }
                ),
            contentScale = ContentScale.Crop
        )
    }
}
