/*
 * Sends one-off HTTP requests for registration settings, passing no callback and posting no
 * LiveData.
 */
package com.obvalia.teacher.login.viewmodel

import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class RegisterViewModel : RendaVelViewModel() {

    fun setInviter(inviteCode: String) {
        HttpTaskBuilder("/specialoffer/set/refer").addParam("code", inviteCode).execute()
    }

    fun setCountry(countryCode: String) {
        // countrypictures is added with a null value alongside the country.
        HttpTaskBuilder("/account/set/country").addParam("country", countryCode).addParam("countrypictures", null).execute()
    }
}
