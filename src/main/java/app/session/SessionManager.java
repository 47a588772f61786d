/*
 * Creates one instance of each session component and, on bind, points them all at the same
 * ProcessorConfig. CommandSender and requestFactory go through their own bind, while the others
 * have client assigned directly, and Connection and subscriptionHandler also get region derived
 * from the URL.
 */
package app.session;

import core.BaseInterceptor;

import app.network.ProcessorConfig;

import market.Market2;

public class SessionManager extends BaseInterceptor {
    public AlarmRequests pushChannel;
    public Connection connectionHandler;
    public RequestFactory subscriptionHandler;
    public CommandSender commandSender;
    public ChannelRegistry channelRegistry;
    public LocalizedText localizedText;
    public SnapshotDecoder snapshotDecoder;
    /**
     * A second RequestFactory, separate from subscriptionHandler; after bind both carry the same
     * client and region.
     */
    public RequestFactory requestFactory;

    public SessionManager() {
        this.pushChannel = new AlarmRequests();
        this.connectionHandler = new Connection();
        this.subscriptionHandler = new RequestFactory();
        this.commandSender = new CommandSender();
        this.channelRegistry = new ChannelRegistry();
        this.localizedText = new LocalizedText();
        this.snapshotDecoder = new SnapshotDecoder();
        this.requestFactory = new RequestFactory();
    }

    @Override
    public void bind(ProcessorConfig processorConfig) {
        this.pushChannel.client = processorConfig;
        this.connectionHandler.client = processorConfig;
        this.connectionHandler.region = Market2.valueOf(processorConfig.getUrl());
        this.commandSender.bind(processorConfig);
        this.channelRegistry.client = processorConfig;
        this.subscriptionHandler.client = processorConfig;
        this.subscriptionHandler.region = Market2.valueOf(processorConfig.getUrl());
        this.localizedText.getClass();
        this.snapshotDecoder.client = processorConfig;
        this.requestFactory.bind(processorConfig);
    }
}
