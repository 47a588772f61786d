/*
 * Serializes an AtomicReference by reading its current value with get(). The two protected
 * constructors and both with-methods build a new instance for each configuration change, so an
 * existing serializer is never altered.
 */
package app.serializer;

import json.typing.TypeHandler;
import json.type.ReferenceType;
import json.util.PropertyNameMapper;
import json.databind.BeanProperty;
import json.databind.ValueSerializer;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicReferenceSerializer
        extends ReferenceSerializer<AtomicReference<?>> {
    public AtomicReferenceSerializer(ReferenceType fullType,
                                     boolean staticTyping, TypeHandler vts, ValueSerializer<Object> ser) {
        super(fullType, staticTyping, vts, ser);
    }

    protected AtomicReferenceSerializer(AtomicReferenceSerializer src,
                                        BeanProperty property, TypeHandler vts, ValueSerializer<?> valueSer,
                                        PropertyNameMapper unwrapper, Object suppressableValue, boolean suppressNulls) {
        super(src, property, vts, valueSer, unwrapper, suppressableValue, suppressNulls);
    }

    @Override
    public ReferenceSerializer<AtomicReference<?>> withContentInclusion(Object suppressableValue, boolean suppressNulls) {
        return new AtomicReferenceSerializer(this,
                _property, _valueTypeSerializer, _valueSerializer, _unwrapper,
                suppressableValue, suppressNulls);
    }

    @Override
    protected ReferenceSerializer<AtomicReference<?>> withResolved(BeanProperty prop,
                                                                   TypeHandler vts, ValueSerializer<?> valueSer, PropertyNameMapper unwrapper) {
        return new AtomicReferenceSerializer(this,
                prop, vts, valueSer, unwrapper, _suppressableValue, _suppressNulls);
    }

    @Override
    protected Object getReferencedValue(AtomicReference<?> ref) {
        return ref.get();
    }

    @Override
    protected Object getContentsValue(AtomicReference<?> ref) {
        return ref.get();
    }

    @Override
    protected boolean isContentPresent(AtomicReference<?> ref) {
        return ref.get() != null;
    }
}
