/*
 * Builds and sends feed commands: each call takes the next sequence number from the client's
 * cookies and builds a CodeBuilder message from the event id, a mode or count segment and the
 * '|'-joined key names and values. It then hands the string to the scheduler's connection handler.
 * bind points all four handlers at one ProcessorConfig, and both send methods read it through
 * responseHandler, so bind must run first.
 */
package app.session;

import core.BaseInterceptor;

import httpcommand.CommandHandler;
import httpcommand.CommandMap;
import httpcommand.HttpCommand;

import app.network.ProcessorConfig;

import market.util.CodeBuilder;

import java.util.List;

/**
 * 发送指令请求
 */
public class CommandSender extends BaseInterceptor {
    public CommandMap requestHandler;
    public CommandHandler responseHandler;
    public httpcommand.CommandSender eventHandler;
    public HttpCommand logHandler;
    /** As javac keeps it for assert statements: true while assertions are disabled. */
    private static final boolean $assertionsOff = !CommandSender.class.desiredAssertionStatus();

    public CommandSender() {
        this.requestHandler = new CommandMap();
        this.responseHandler = new CommandHandler();
        this.eventHandler = new httpcommand.CommandSender();
        this.logHandler = new HttpCommand();
    }

    @Override
    public void bind(ProcessorConfig processorConfig) {
        this.requestHandler.target = processorConfig;
        this.responseHandler.target = processorConfig;
        this.eventHandler.target = processorConfig;
        this.logHandler.target = processorConfig;
    }

    /**
     * With names [a,b] and values [1,2] the appended segments are "3", "a|b" and "1|2"; the checks
     * below run only with assertions enabled, and because they follow the sequence draw, a failing
     * call still uses up one sequence number.
     */
    public void sendCommand(int eventId, List<String> keysName, List<String> keysValue) {
        CommandHandler commandHandler = this.responseHandler;
        int sequence = commandHandler.target.getCookies().nextSequence();
        CodeBuilder codebuilder = new CodeBuilder(eventId, sequence);
        codebuilder.append(String.valueOf(3));
        codebuilder.append(String.join("|", keysName));
        codebuilder.append(String.join("|", keysValue));

        if(!$assertionsOff && (keysName == null || keysName.size() <= 0 )) {
            throw new AssertionError();
        }

        if(!$assertionsOff && (keysValue == null || keysValue.size() <= 0 )) {
            throw new AssertionError();
        }

        commandHandler.target.getScheduler().connectionHandler.sendCommand(codebuilder.toString());
        codebuilder.toString().trim();
    }

    public void sendCommandWithCount(int eventId,List <String> names, List <String> values, int count){
        CommandHandler commandHandler = this.responseHandler;
        int sequence = commandHandler.target.getCookies().nextSequence();
        CodeBuilder builder = new CodeBuilder(eventId, sequence);
        // The caller's count takes the place of the fixed 3 used by sendCommand.
        builder.append(String.valueOf(count));
        builder.append(String.join("|", names));
        builder.append(String.join("|", values));

        // When assertions are enabled, a null or empty names list, or an empty values list, throws
        // before anything is sent.
        if(!$assertionsOff && (names == null || names.size() <= 0)) {
            throw new AssertionError();
        } else if(!$assertionsOff && values.size() <= 0 ) {
            throw new AssertionError();
        } else {
            commandHandler.target.getScheduler().connectionHandler.sendCommand(builder.toString());
            builder.toString().trim();
        }
    }

}
