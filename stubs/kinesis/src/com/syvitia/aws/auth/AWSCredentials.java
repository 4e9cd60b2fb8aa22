// Stand-in for the AWS Mobile SDK's credentials type (the maker's renamed copy of that SDK is not served).
package com.syvitia.aws.auth;

public interface AWSCredentials {

    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
