/*
 * Immutable holder of the wallet id supplied at construction; getWalletId returns that same value
 * unchanged.
 */
package com.syvitia.sdk;

/**
 * 商店合规审核配置：审核期间模拟支付所用的钱包 id
 */
public class IGGComplianceReviewConfiguration {
    private final String walletId;

    public IGGComplianceReviewConfiguration(String walletId) {
        this.walletId = walletId;
    }

    public String getWalletId() {
        return walletId;
    }
}
