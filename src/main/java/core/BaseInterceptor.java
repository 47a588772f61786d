/*
 * setConfig passes to setProcessorConfig and that to bind, which is empty by default; overriding
 * an upper step without calling super never reaches bind.
 */
package core;

import app.network.ProcessorConfig;

/**
 * Base of the NSS core's parts that ProcessorConfig wires to itself (session, command sender, decoders, caches):
 * each part keeps what it needs of the config it is handed. Subclasses override the hook they use.
 */
public abstract class BaseInterceptor {

    public void setConfig(ProcessorConfig config) {
        setProcessorConfig(config);
    }

    public void setProcessorConfig(ProcessorConfig processorConfig) {
        bind(processorConfig);
    }

    public void bind(ProcessorConfig processorConfig) {
    }
}
