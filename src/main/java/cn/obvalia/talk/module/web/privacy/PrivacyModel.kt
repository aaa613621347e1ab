/*
 * Presenter for the privacy web screen, adding nothing to BroadcastingPresenter.
 */
package cn.obvalia.talk.module.web.privacy

import common.base.ui.mvvm.model.BroadcastingPresenter

class PrivacyModel : BroadcastingPresenter()
