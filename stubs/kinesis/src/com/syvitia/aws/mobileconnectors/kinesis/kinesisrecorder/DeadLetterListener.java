// Stand-in for the AWS Mobile SDK's Kinesis dead-letter listener (the maker's renamed copy of that SDK is not served).
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

/**
 * Told of the records the recorder gives up on because the service refused them for good.
 */
public interface DeadLetterListener {

    void onRecordsDropped(String streamName, List<byte[]> records);
}
