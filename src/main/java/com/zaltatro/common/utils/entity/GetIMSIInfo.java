/*
 * Declares only a nested enum of named constants, grouped by blank lines. It has no fields,
 * constructors or methods of its own.
 */
package com.zaltatro.common.utils.entity;

public class GetIMSIInfo {

    public enum Type {
        normal,
        mtk,
        qrd,
        qrd_msm,
        leadcore,
        sc,
        sp,

        samsung,
        samsung_gt,
        samsung_mrvl,

        samsung_note,
        coolpad7260,
        htc328,
        huawei8520,
        xt800,
        xt882,
        xt928,
        a278t,
        letv_vivi_21,
        phone_sdk_5_1,
        qrd_msim
    }

}
