package app.serializer;

import json.anygetter.ContextualSerializer;
import json.anygetter.SerializerBase;
import json.typing.TypeHandler;
import json.annotation.FormatSettings;
import json.core.ValueWriter;
import json.databind.BeanProperty;
import json.databind.SerializationFeature;
import json.databind.SerializerProvider;
import json.databind.ValueSerializer;

/**
 * Intermediate base class for array serializers; serializers for Java arrays,
 * {@link java.util.List}s, and such.
 */
public abstract class ArraySerializerBase<T> extends SerializerBase<T>
        implements ContextualSerializer {

    /**
     * Property that was used for accessing the property value for serializers if
     * there was one; null for root value serializers.
     */
    protected final BeanProperty property;

    /**
     * Value that indicates whether a single-element array should be unwrapped;
     * if true, should NOT be wrapped; if false, SHOULD be wrapped.
     */
    protected final Boolean unwrapSingle;

    protected ArraySerializerBase(Class<T> cls) {
        super(cls);
        property = null;
        unwrapSingle = null;
    }

    /**
     * Copy keeps the handled class and takes a new property and unwrap setting.
     */
    protected ArraySerializerBase(ArraySerializerBase<?> src, BeanProperty property, Boolean unwrapSingle) {
        super(src.handledClass, false);

        this.property = property;
        this.unwrapSingle = unwrapSingle;
    }

    /*
    /**********************************************************
    /* Contextualization
    /**********************************************************
     */

    @Override
    public ValueSerializer<?> createContextual(SerializerProvider prov, BeanProperty property) {
        // Only property-bound serializers look up format overrides. Root values keep this
        // instance.
        FormatSettings.Value format = (property == null) ? null : findFormatOverrides(prov, property, handledType());
        if (format != null) {
            FormatSettings.Feature f = FormatSettings.Feature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED;
            Boolean B = format.getFeature(f);
            // A new instance is built only when the resolved setting differs. Otherwise this one
            // is reused.
            if (B != this.unwrapSingle) {
                return withResolved(property, B);
            }
        }
        return this;
    }

    @Override
    public final void serializeWithType(T value, ValueWriter gen, SerializerProvider ctxt, TypeHandler typeSer)

    {
        // Order matters: type prefix, current value, contents, type suffix. Nested serializers see
        // this value as current while contents are written.
        typeSer.writeTypePrefix(value, gen);
        gen.setCurrentValue(value);
        serializeContents(value, gen, ctxt);
        typeSer.writeTypeSuffix(value, gen);
    }

    protected abstract void serializeContents(T value, ValueWriter gen, SerializerProvider provider);

    /*
    /**********************************************************
    /* Extended API
    /**********************************************************
     */

    public abstract ValueSerializer<?> withResolved(BeanProperty property, Boolean unwrapSingle);

    /**
     * Helper method called to determine if we are allowed to unwrap single
     * Collection/array elements
     */
    protected final boolean shouldUnwrapSingle(SerializerProvider provider) {
        // Null means no per-property setting, so the global feature decides.
        return unwrapSingle == null ? provider.isEnabled(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED) : unwrapSingle.booleanValue();
    }
}
