/*
 * Declares a class with no fields or methods.
 */
package com.syvitia.sdk.compliance.bean

class IGGComplianceDurationRestriction
