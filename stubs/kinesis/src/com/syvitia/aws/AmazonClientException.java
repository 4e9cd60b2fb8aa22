// Stand-in for the AWS Mobile SDK's client exception (the maker's renamed copy of that SDK is not served).
package com.syvitia.aws;

/**
 * Thrown by the recorder for errors its caller logs and survives; unsent records stay on disk.
 */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
