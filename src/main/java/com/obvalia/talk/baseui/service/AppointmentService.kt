/*
 * AppointmentService is an ARouter provider contract that starts appointment handling for an
 * application, given an owner and member info that may be null.
 */
package com.obvalia.talk.baseui.service

import android.app.Application

import androidx.lifecycle.z

import com.alibaba.android.arouter.facade.template.IProvider

import com.shared.model.MemberInfo

interface AppointmentService : IProvider {
    fun initAppointment(application: Application, owner: z, memberId: MemberInfo?)
}
