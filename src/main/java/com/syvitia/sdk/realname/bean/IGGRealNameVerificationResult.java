package com.syvitia.sdk.realname.bean;

/**
 * 实名认证结果（IGGComplianceStatus 的扩展字段）
 */
public class IGGRealNameVerificationResult {
}
