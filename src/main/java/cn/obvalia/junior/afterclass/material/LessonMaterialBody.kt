/*
 * Shows a lesson's material as one scrolling column: a textbook section and, only when workbook
 * audios exist, a workbook section below it. Each section gets its headings, a title-and-pages
 * label and its audio list from the given information.
 */
package cn.obvalia.junior.afterclass.material

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.obvalia.junior.afterclass.R

@Composable
internal fun LessonMaterialBody(information: LessonMaterialInformation?, paddingValues: PaddingValues) {
    // A null information, which the view model posts when no book comes back, draws nothing at
    // all.
    if (information == null) return
    Column(modifier = Modifier
        .padding(paddingValues)
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())
    ) {
        // The label joins title and pages with a spaced colon, so Unit 3 and 12-15 give "Unit 3 :
        // 12-15".
        MaterialSection(
            title = stringResource(id = R.string.A),
            subtitle = stringResource(id = R.string.z),
            materialTitle = "${information.textBookTitle} : ${information.textBookPages}",
            audios = information.textBookAudios
        )
        // An empty workbook list also skips the 20 dp spacer, so no gap is left under the textbook
        // section.
        if (information.workBookAudios.isNotEmpty()) {
            Spacer(
                modifier = Modifier
                    .height(20.dp)
            )
            MaterialSection(
                title = stringResource(id = R.string.D),
                subtitle = stringResource(id = R.string.C),
                materialTitle = "${information.workBookTitle} : ${information.workBookPages}",
                audios = information.workBookAudios
            )
        }
    }
}
