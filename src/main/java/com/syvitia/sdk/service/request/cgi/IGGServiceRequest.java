package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;

import java.util.Map;

/**
 * One request to an SDK service route: where (the URL builder), headers, parameters, method, and
 * who hears the result. IGGServiceCall runs it.
 */
public class IGGServiceRequest {

    public enum RequestMethod {
        GET,
        POST
    }

    public interface IGGServiceRequestFinishListener {
        /**
         * Called on the main thread. exception is never null: a none-exception with the raw body
         * as data on success, otherwise its code is the transport code as text and data is the body
         * if one arrived.
         */
        void onFinished(IGGException exception, String data);
    }

    private final IGGServiceURLBuilder serviceURLBuilder;
    private final Map<String, String> heads;
    private final Map<String, String> parameters;
    private final RequestMethod method;
    private final IGGServiceRequestFinishListener requestFinishListener;

    private IGGServiceRequest(Builder builder) {
        this.serviceURLBuilder = builder.serviceURLBuilder;
        this.heads = builder.heads;
        this.parameters = builder.parameters;
        this.method = builder.method;
        this.requestFinishListener = builder.requestFinishListener;
    }

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public static class Builder {
        private IGGServiceURLBuilder serviceURLBuilder;
        private Map<String, String> heads;
        private Map<String, String> parameters;
        private RequestMethod method = RequestMethod.GET;
        private IGGServiceRequestFinishListener requestFinishListener;

        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        public IGGServiceRequest build() {
            return new IGGServiceRequest(this);
        }
    }
}
