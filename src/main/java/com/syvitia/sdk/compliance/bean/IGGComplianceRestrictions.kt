/*
 * Holds the optional time-of-day, play-duration and purchase limits; each one stays null until
 * set.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction

/**
 * @Description:游戏内限制类
 */
class IGGComplianceRestrictions {
    var time: IGGComplianceTimeRestriction? = null //0-24h
    var duration: IGGComplianceDurationRestriction? = null //游戏时长
    var purchase: IGGPurchaseRestriction? = null //消费/充值
}
