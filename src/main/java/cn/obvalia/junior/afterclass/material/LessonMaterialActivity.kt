/*
 * A routed Compose screen that shows the material for one course ware. initData reads the id from
 * the intent, gets the view model and starts the fetch. The composable content observes the
 * material and error LiveData. It shows each new error as a long toast and finishes the activity
 * when the screen's callback fires.
 */
package cn.obvalia.junior.afterclass.material

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils

@Route(path = "/junior_afterclass/material/lesson")
class LessonMaterialActivity : RendaVelBaseComposeActivity() {
    companion object {
        private const val COURSE_WARE_ID = "course_ware_id"
    }

    private var courseWareId = 0L

    /**
     * SetComposeContent reads this field, so initData must assign it first, or the lateinit access
     * throws.
     */
    private lateinit var viewModel: LessonMaterialViewModel

    @Composable
    override fun SetComposeContent() {
        // observeAsState starts as null until the LiveData emits, so LessonMaterialScreen must
        // accept a null material.
        val materialState = viewModel.material.observeAsState()
        val errorState = viewModel.error.observeAsState()

        val error = errorState.value
        // Keyed on the error value, the toast shows again only when the error changes;
        // recompositions with the same error do not repeat it.
        LaunchedEffect(error) {
            if (error != null) {
                RendavelToastUtils.showLENGTH_LONG(error)
            }
        }

        LessonMaterialScreen(materialState.value) {
            finish()
        }
    }

    override fun initData(): Boolean {
        // A missing extra gives 0, and the fetch is still issued with that id.
        courseWareId = intent.getLongExtra(COURSE_WARE_ID, 0L)
        viewModel =
            RendaVelViewModel.instance(
                application,
                this,
                LessonMaterialViewModel::class.java,
                this,
            )

        viewModel.fetchMaterial(courseWareId)
        return super.initData()
    }
}
