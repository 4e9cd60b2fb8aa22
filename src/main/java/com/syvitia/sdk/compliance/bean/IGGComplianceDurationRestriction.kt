package com.syvitia.sdk.compliance.bean

class IGGComplianceDurationRestriction {
    var limit: Int = 0 //每日可玩分钟数
    var tips: String = ""//提示文本
}
