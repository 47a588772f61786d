/*
 * Interceptor that only stores the ProcessorConfig passed to setProcessorConfig in its public
 * target field.
 */
package httpcommand;

import app.network.ProcessorConfig;
import core.BaseInterceptor;

public class CommandHandler extends BaseInterceptor {

    public ProcessorConfig target;

    @Override
    public void setProcessorConfig(ProcessorConfig processorConfig) {
        this.target = processorConfig;
    }
}
