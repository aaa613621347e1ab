/*
 * Empty view model that supplies the model type the base activity requires.
 */
package com.obvalia.web.privacy

import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class PrivacyModel: RendaVelViewModel() {
}
