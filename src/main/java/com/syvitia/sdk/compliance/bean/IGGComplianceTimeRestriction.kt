/*
 * Holds a daily allowed window as "H:mm" start and end strings, plus tip text.
 */
package com.syvitia.sdk.compliance.bean

class IGGComplianceTimeRestriction {
    var start: String = "" //起始时间
    var end: String = ""//截止时间
    var tips:String = ""//提示文本
}
