package app.model;

import java.util.LinkedHashMap;

/** The future-depth entries of one quote (app.trade.NamedValueParser), keyed by name followed by side. */
public class NamedDepthMap extends LinkedHashMap<String, NamedDepthEntry> {
}
