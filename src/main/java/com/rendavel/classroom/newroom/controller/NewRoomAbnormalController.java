package com.rendavel.classroom.newroom.controller;

import com.rendavel.classroom.model.NetWorkStatus;
import com.rendavel.classroom.newroom.model.Abnormal;

/**
 * 根据最新的网络延迟、丢包、内存、CPU 和对方网络状态，重新计算课堂的异常类型。
 */
public final class NewRoomAbnormalController {

    /**
     * The types are recomputed on every call: delay or loss past the configured threshold is NET,
     * few free memory is MEMORY, a CPU ratio past its threshold is CPU, and a bad or lost
     * opposite network is OPPOSITE_NET. A null abnormal is replaced by a new one.
     */
    public static Abnormal update(Abnormal abnormal,
                                  boolean memoryFew,
                                  double delay,
                                  double lossRate,
                                  double cpuRatio,
                                  NetWorkStatus oppositeNetworkStatus) {
        Abnormal result = NewRoomAbnormalTipController.orDefaultAbnormal(abnormal);
        result.clear();
        if (delay > result.getPingTime() || lossRate > result.getLostRate()) {
            result.setType(Abnormal.NET);
        }
        if (memoryFew) {
            result.setType(Abnormal.MEMORY);
        }
        if (cpuRatio > result.getCpuRate()) {
            result.setType(Abnormal.CPU);
        }
        if (oppositeNetworkStatus == NetWorkStatus.bad || oppositeNetworkStatus == NetWorkStatus.lost) {
            result.setType(Abnormal.OPPOSITE_NET);
        }
        return result;
    }
}
