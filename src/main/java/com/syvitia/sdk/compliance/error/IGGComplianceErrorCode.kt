/*
 * Defines the string error codes for failed real-name or compliance queries and for bad compliance
 * configuration data.
 */
package com.syvitia.sdk.compliance.error

/**
 * @Description:错误码
 */
interface IGGComplianceErrorCode {
    companion object {
        const val QUERY_REALNAMEVERIFY_ERROR_FOR_DATA_ERROR: String = "330101"  //查询实名配置信息出现异常
        const val QUERY_COMPLIANCE_INFO_ERROR: String = "330102"  //查询合规信息出现异常
        const val COMPLIANCE_CONFIG_DATA_ERROR = "330103" //查询合规配置规信息异常
    }
}
