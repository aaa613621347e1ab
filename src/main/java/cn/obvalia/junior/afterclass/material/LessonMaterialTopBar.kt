/*
 * Builds the material screen's top bar from the shared NavigationBar with its back control shown,
 * passing back presses up through onBack so the caller decides how to leave the screen.
 */
package cn.obvalia.junior.afterclass.material

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.obvalia.junior.afterclass.R
import com.obvalia.compose.widget.NavigationBar

@Composable
internal fun LessonMaterialTopBar(onBack: () -> Unit) {
    NavigationBar(
        title = stringResource(id = R.string.B),
        showBack = true,
        onBackClick = {
            // only the action at index 0 goes back
            if (it == 0) {
                onBack()
            }
        }
    )
}
