/*
 * Holds the ProcessorConfig that subclasses read through getConfig; its three handlers ignore
 * their code and request arguments.
 */
package app.network;

import app.config.BaseDispatcher;

/**
 * Request processor holding a {@link ProcessorConfig}; the handlers return no response by default.
 */
public class RequestDispatcher extends BaseDispatcher {

    public ProcessorConfig config;

    /**
     * Callers must allow for a null Response2 here unless a subclass overrides this handler.
     */
    public Response2 handleRequest(String code, HttpRequest httpRequest) {
        return null;
    }

    public Response2 handleUpload(String code, HttpRequest httpRequest) {
        return null;
    }

    public Response2 handleStream(String code, HttpRequest httpRequest) {
        return null;
    }

    public ProcessorConfig getConfig() {
        return config;
    }

    public void setConfig(ProcessorConfig config) {
        this.config = config;
    }
}
