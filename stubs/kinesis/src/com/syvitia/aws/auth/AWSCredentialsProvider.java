// Stand-in for the AWS Mobile SDK's credentials provider (the maker's renamed copy of that SDK is not served).
package com.syvitia.aws.auth;

public interface AWSCredentialsProvider {

    AWSCredentials getCredentials();
}
