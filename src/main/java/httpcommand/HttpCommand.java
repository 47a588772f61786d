/*
 * Interceptor carrying a public commandName that defaults to "HttpCommand", and storing the
 * ProcessorConfig given to setProcessorConfig in target.
 */
package httpcommand;

import app.network.ProcessorConfig;
import core.BaseInterceptor;

public class HttpCommand extends BaseInterceptor {
    public String commandName = "HttpCommand";
    public ProcessorConfig target;
    @Override
    public void setProcessorConfig(ProcessorConfig processorConfig) {
        this.target = processorConfig;
    }
}
