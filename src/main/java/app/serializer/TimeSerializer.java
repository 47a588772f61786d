/*
 * Writes a java.sql.Time as the text from its toString, for example "14:30:05", and never as a
 * number.
 */
package app.serializer;

import app.builder.StandardImpl;
import json.core.ValueWriter;
import json.databind.SerializerProvider;

import java.sql.Time;

@StandardImpl
public class TimeSerializer
        extends ScalarSerializer<Time> {
    public TimeSerializer() {
        super(Time.class);
    }

    @Override
    public void serialize(Time value, ValueWriter g, SerializerProvider provider) {
        g.writeString(value.toString());
    }
}
