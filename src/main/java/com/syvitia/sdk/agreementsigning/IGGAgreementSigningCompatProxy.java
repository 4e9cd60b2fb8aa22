package com.syvitia.sdk.agreementsigning;

/**
 * Source of the game id, secret key, session access key and IGG id used by agreement signing.
 * Java on purpose: Kotlin callers use both getAccessKey() and the property form accessKey.
 */
public interface IGGAgreementSigningCompatProxy {
    String getGameId();

    String getSecretKey();

    String getAccessKey();

    String getIGGID();
}
