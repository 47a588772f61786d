package app.config;

/**
 * Common base of the streaming core's dispatchers: the feed's field and data-code decoders
 * (app.network.RequestDispatcher) and the asset loader (asa.AsaInitiator).
 */
public abstract class BaseDispatcher {
}
