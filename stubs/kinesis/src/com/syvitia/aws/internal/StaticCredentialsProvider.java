// Stand-in for the AWS Mobile SDK's static credentials provider (the maker's renamed copy of that SDK is not served).
package com.syvitia.aws.internal;

import com.syvitia.aws.auth.AWSCredentials;
import com.syvitia.aws.auth.AWSCredentialsProvider;

/**
 * Always hands out the credentials it was made with.
 */
public class StaticCredentialsProvider implements AWSCredentialsProvider {
    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public AWSCredentials getCredentials() {
        return credentials;
    }
}
