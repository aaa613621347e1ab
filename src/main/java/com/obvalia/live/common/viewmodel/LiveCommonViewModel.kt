package com.obvalia.live.common.viewmodel

import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * This class adds nothing to RendaVelViewModel.
 */
class LiveCommonViewModel : RendaVelViewModel() {
}
