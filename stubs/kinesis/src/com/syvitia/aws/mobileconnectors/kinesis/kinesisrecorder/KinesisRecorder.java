// Stand-in for the AWS Mobile SDK's Kinesis recorder (the maker's renamed copy of that SDK is not served): records go to the stand-in server at the system property syvitia.kinesis.endpoint.
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import com.syvitia.aws.AmazonClientException;
import com.syvitia.aws.auth.AWSCredentialsProvider;
import com.syvitia.aws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps records on disk, one file per stream under its directory (one quoted JSON string a line),
 * and submits them synchronously: never call it on the main thread.
 */
public class KinesisRecorder {
    private static final String ENDPOINT_PROPERTY = "syvitia.kinesis.endpoint";
    private static final String RECORDS_SUFFIX = ".records";
    private static final String UTF_8 = "UTF-8";

    private final File directory;
    private final AWSCredentialsProvider credentialsProvider;
    private final KinesisRecorderConfig config;

    /**
     * The region is accepted for the caller's sake; the stand-in's endpoint comes from the system
     * property.
     */
    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider, KinesisRecorderConfig config) {
        this.directory = directory;
        this.credentialsProvider = credentialsProvider;
        this.config = config;
        directory.mkdirs();
    }

    public synchronized void saveRecord(String data, String streamName) {
        directory.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(recordsFile(streamName), true), UTF_8)) {
            writer.write(JSONObject.quote(data));
            writer.write('\n');
        } catch (IOException e) {
            throw new AmazonClientException("Error saving record", e);
        }
    }

    /**
     * POSTs each stream's records as {"records":[...]} to <endpoint>/<stream>. Accepted records are
     * deleted; records refused with a 4xx go to the dead-letter listener and are deleted too; on
     * any other failure (no endpoint, I/O error, 5xx) an AmazonClientException is thrown and the
     * records stay.
     */
    public synchronized void submitAllRecords() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().endsWith(RECORDS_SUFFIX)) {
                continue;
            }
            String streamName = streamName(file);
            List<String> records = readRecords(file);
            if (records.isEmpty()) {
                file.delete();
                continue;
            }
            String endpoint = System.getProperty(ENDPOINT_PROPERTY);
            if (endpoint == null || endpoint.isEmpty()) {
                throw new AmazonClientException("No Kinesis endpoint: " + ENDPOINT_PROPERTY + " is not set");
            }
            // A stream's whole file goes out in one POST, however many records it holds; the
            // Kinesis PutRecords call takes at most 500 records, so the SDK sends them in batches.
            int status = post(endpoint + "/" + streamName, records);
            if (status >= 200 && status < 300) {
                file.delete();
            } else if (status >= 400 && status < 500) {
                file.delete();
                DeadLetterListener listener = config == null ? null : config.getDeadLetterListener();
                if (listener != null) {
                    List<byte[]> dropped = new ArrayList<>();
                    for (String record : records) {
                        dropped.add(bytes(record));
                    }
                    listener.onRecordsDropped(streamName, dropped);
                }
            } else {
                throw new AmazonClientException("Kinesis answered HTTP " + status + " for " + streamName);
            }
        }
    }

    public synchronized void deleteAllRecords() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(RECORDS_SUFFIX) && !file.delete()) {
                throw new AmazonClientException("Cannot delete " + file);
            }
        }
    }

    private int post(String url, List<String> records) {
        JSONArray array = new JSONArray();
        for (String record : records) {
            array.put(record);
        }
        byte[] body;
        try {
            body = new JSONObject().put("records", array).toString().getBytes(UTF_8);
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new AmazonClientException("Cannot build the request", e);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Only the access key id goes in this header, and the request is not signed; the SDK
            // signs each Kinesis request with AWS Signature Version 4, which also uses the secret
            // key.
            connection.setRequestProperty("Authorization", "AWS " + credentialsProvider.getCredentials().getAWSAccessKeyId());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new AmazonClientException("Unable to submit records to " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private List<String> readRecords(File file) {
        List<String> records = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    records.add((String) new JSONTokener(line).nextValue());
                }
            }
        } catch (IOException | JSONException | ClassCastException e) {
            throw new AmazonClientException("Error reading records of " + file, e);
        }
        return records;
    }

    private File recordsFile(String streamName) throws UnsupportedEncodingException {
        return new File(directory, URLEncoder.encode(streamName, UTF_8) + RECORDS_SUFFIX);
    }

    private static String streamName(File file) {
        String name = file.getName();
        try {
            return URLDecoder.decode(name.substring(0, name.length() - RECORDS_SUFFIX.length()), UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new AmazonClientException("Bad records file " + file, e);
        }
    }

    private static byte[] bytes(String record) {
        try {
            return record.getBytes(UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new AmazonClientException("Cannot encode record", e);
        }
    }
}
