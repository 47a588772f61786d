/*
 * Interceptor that keeps the ProcessorConfig handed to setProcessorConfig in its public target
 * field, replacing any earlier value.
 */
package httpcommand;

import app.network.ProcessorConfig;
import core.BaseInterceptor;

import java.util.HashMap;

public class CommandMap extends BaseInterceptor {

    public ProcessorConfig target;

    public CommandMap() {
        new HashMap();
    }

    @Override
    public void setProcessorConfig(ProcessorConfig processorConfig) {
        this.target = processorConfig;
    }
}
