/*
 * Base for collection serializers that settle two choices per property: the serializer for the
 * elements and whether a one-element collection is written without array brackets.
 * createContextual returns this instance when nothing changed. If only the unwrap setting changed,
 * it calls withResolvedUnwrap. If a non-default element serializer is found, it returns a
 * StringCollectionSerializer built with that serializer. isEmpty treats a null or zero-size
 * collection as empty.
 */
package app.serializer;

import java.util.Collection;

import json.introspect.AnnotatedMember;
import json.anygetter.ContextualSerializer;
import json.annotation.FormatSettings;
import json.databind.AnnotationIntrospector;
import json.databind.BeanProperty;
import json.databind.SerializerProvider;
import json.databind.ValueSerializer;

public abstract class CollectionSerializer<T extends Collection<?>>
        extends TypedSerializer<T> implements ContextualSerializer {

    /**
     * Value that indicates whether a single-element collection should be unwrapped;
     * if true, should NOT be wrapped; if false, SHOULD be wrapped.
     */
    protected final Boolean unwrapSingle;

    /**
     * A null unwrapSingle leaves the choice to the provider's global setting, not to a
     * per-property override.
     */
    protected CollectionSerializer(Class<?> cls) {
        super(cls, false);
        unwrapSingle = null;
    }

    protected CollectionSerializer(CollectionSerializer<?> src, Boolean unwrapSingle) {
        super(src);
        this.unwrapSingle = unwrapSingle;
    }

/*
    /**********************************************************
    /* Contextualization
    /**********************************************************
     */

    @Override
    public ValueSerializer<?> createContextual(SerializerProvider provider,
                                               BeanProperty property) {
        // First: is there annotation specific to collection itself?
        ValueSerializer<Object> contentSer = null;
        // An element serializer named in an annotation on the property's member is taken first. A
        // root value has no property, so this step is skipped.
        if (property != null) {
            AnnotationIntrospector intr = provider.getAnnotationIntrospector();
            AnnotatedMember m = property.getMember();
            if (m != null) {
                Object serDef = intr.findContentSerializer(m);
                if (serDef != null) {
                    contentSer = provider.serializerInstance(m, serDef);
                }
            }
        }
        FormatSettings.Value format = findFormatOverrides(provider, property, handledType());
        Boolean unwrapSingle;
        if (format != null) {
            unwrapSingle = format.getFeature(FormatSettings.Feature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED);
        } else {
            unwrapSingle = null;
        }

        ValueSerializer<?> ser = findContextualValueSerializer(provider, property, contentSer);
        // With no element serializer found, the serializer for String is used, so the checks below
        // assume string elements.
        if (ser == null) { // none yet; may have global settings
            ser = provider.findValueSerializer(String.class, property);
        }
        if (isDefaultSerializer(ser)) {
            // Compares Boolean references, so null against null keeps this instance. A changed
            // override, for example null becoming TRUE, yields a copy through withResolvedUnwrap.
            return (unwrapSingle == this.unwrapSingle)
                    ? this : withResolvedUnwrap(property, unwrapSingle);
        }
        // A custom content serializer needs the general collection serializer
        return new StringCollectionSerializer(provider.constructType(String.class), true,
                null, ser);
    }

    @Override
    public boolean isEmpty(SerializerProvider prov, T value) {
        return (value == null) || (value.size() == 0);
    }

    public abstract ValueSerializer<?> withResolvedUnwrap(BeanProperty prop, Boolean unwrapSingle);
}
