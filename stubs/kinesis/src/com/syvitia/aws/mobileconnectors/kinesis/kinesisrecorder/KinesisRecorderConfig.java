// Stand-in for the AWS Mobile SDK's Kinesis recorder settings (the maker's renamed copy of that SDK is not served).
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {
    private DeadLetterListener deadLetterListener;

    public KinesisRecorderConfig withDeadLetterListener(DeadLetterListener listener) {
        this.deadLetterListener = listener;
        return this;
    }

    public DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }
}
