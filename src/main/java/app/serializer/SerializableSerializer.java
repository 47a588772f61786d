/*
 * Serializes objects that write themselves by passing the writer and provider straight to the
 * value's own serialize or serializeWithType. A single shared INSTANCE serves every call.
 */
package app.serializer;

import app.builder.StandardImpl;
import json.typing.TypeHandler;
import json.core.ValueWriter;
import json.databind.SelfSerializable;
import json.databind.SerializerProvider;

/**
 * Special serializer that can be used to directly serialize
 * objects that implement {@link SelfSerializable} interface.
 */
@StandardImpl
public class SerializableSerializer
        extends TypedSerializer<SelfSerializable> {
    public final static SerializableSerializer INSTANCE = new SerializableSerializer();

    protected SerializableSerializer() {
        super(SelfSerializable.class);
    }

    @Override
    public boolean isEmpty(SerializerProvider ctxt, SelfSerializable value) {
        // Only values that also implement EmptyCheckable can report themselves empty. All others
        // count as non-empty, so they are never left out as empty.
        if (value instanceof SelfSerializable.EmptyCheckable) {
            return ((SelfSerializable.EmptyCheckable) value).isEmpty(ctxt);
        }
        return false;
    }

    @Override
    public void serialize(SelfSerializable value, ValueWriter gen,
                          SerializerProvider ctxt) {
        value.serialize(gen, ctxt);
    }

    @Override
    public final void serializeWithType(SelfSerializable value, ValueWriter gen,
                                        SerializerProvider ctxt, TypeHandler typeSer) {
        value.serializeWithType(gen, ctxt, typeSer);
    }
}
