/*
 * Writes java.sql.Date either as epoch milliseconds or as text. Text comes from the configured
 * DateFormat when one is set, and from Date.toString otherwise.
 */
package app.serializer;

import app.builder.StandardImpl;
import json.core.ValueWriter;
import json.databind.SerializerProvider;

import java.sql.Date;
import java.text.DateFormat;

@StandardImpl
public class DateSerializer extends DateTimeSerializerBase<Date> {
    public DateSerializer() {
        this(null, null);
    }

    protected DateSerializer(Boolean useTimestamp, DateFormat customFormat) {
        super(Date.class, useTimestamp, customFormat);
    }

    protected long toEpochMillis(Date value) {
        // A null date becomes 0, so in timestamp mode it is written as the epoch start rather than
        // null.
        return (value == null) ? 0L : value.getTime();
    }

    @Override
    public void serialize(Date value, ValueWriter g, SerializerProvider provider) {
        if (useTimestamp(provider)) {
            g.writeNumber(toEpochMillis(value));
            return;
        }
        // DateFormat is not thread-safe, so a shared instance is used under a lock
        DateFormat df = _formatter;
        if (df != null) {
            // The same formatter can be shared by copies made through withFormat, so formatting
            // locks on the formatter object.
            synchronized (df) {
                g.writeString(_formatter.format(value));
            }
        } else {
            g.writeString(value.toString());
        }
    }

    @Override
    public DateSerializer withFormat(Boolean timestamp, DateFormat customFormat) {
        return new DateSerializer(timestamp, customFormat);
    }
}
