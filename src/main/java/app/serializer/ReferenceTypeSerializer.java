/*
 * Base for serializers of wrapper types that hold at most one value. createContextual merges the
 * base type handler, an annotated content serializer, the unwrap format setting and, under static
 * typing, a serializer found up front. It returns this instance when all of these match the
 * current ones, and otherwise asks the subclass for a copy through withResolved. Values met at run
 * time get serializers from a cache that the find methods replace when a lookup adds an entry. The
 * copy constructor hands the current cache on to each new instance.
 */
package app.serializer;

import json.typing.TypeHandler;
import json.impl.SerializerCache;
import json.anygetter.ContextualSerializer;
import json.anygetter.SerializerBase;
import json.annotation.FormatSettings;
import json.core.ValueWriter;
import json.introspect.AnnotatedMember;
import json.databind.AnnotationIntrospector;
import json.databind.BeanProperty;
import json.databind.JavaType;
import json.databind.SerializerProvider;
import json.databind.ValueSerializer;

public abstract class ReferenceTypeSerializer<T> extends SerializerBase<T> implements ContextualSerializer {
    /**
     * Type to use for dynamically resolving serializers, when needed.
     */
    protected final JavaType valueType;

    /**
     * Flag for whether static typing should be used for serialization.
     * If enabled, will statically determine type of value to serialize
     * and dynamic runtime type will not be used.
     */
    protected final boolean staticTyping;

    /**
     * We may have a fully resolved type serializer, if so, it's stored here.
     */
    protected final TypeHandler typeSerializer;

    /**
     * Bean property that contains the referred value (whatever it is).
     */
    protected final BeanProperty property;

    /*
    /**********************************************************
    /* Config, caching for non-global non-default serializer
    /**********************************************************
     */

    /**
     * Serializer used to output non-null contents.
     */
    protected final ValueSerializer<Object> valueSerializer;
    /**
     * Null means no per-property unwrap override was found. It is compared by reference in
     * createContextual.
     */
    protected final Boolean unwrapSingle;

    /**
     * Not final, because each lookup can hand back a replacement cache that is stored here.
     */
    protected SerializerCache dynamicSerializers;
    // Constructors: for sub-classes

    protected ReferenceTypeSerializer(Class<?> cls, JavaType vt, boolean staticTyping,
                                      TypeHandler typeSer, ValueSerializer<Object> valueSer) {
        super(cls, false);
        valueType = vt;
        // A final value type cannot have subclasses at run time, so static typing is turned on for
        // it even when the caller passed false.
        this.staticTyping = staticTyping ||
                ((vt != null) && vt.isFinal());
        typeSerializer = typeSer;
        property = null;
        valueSerializer = valueSer;
        dynamicSerializers = SerializerCache.newEmpty();
        unwrapSingle = null;
    }

    @SuppressWarnings("unchecked")
    protected ReferenceTypeSerializer(ReferenceTypeSerializer<?> base, BeanProperty property,
                                      TypeHandler typeSer, ValueSerializer<?> valueSer, Boolean unwrapSingle) {
        super(base);
        valueType = base.valueType;
        staticTyping = base.staticTyping;
        typeSerializer = typeSer;
        this.property = property;
        valueSerializer = (ValueSerializer<Object>) valueSer;
        // The copy starts with the base's cache at this moment. Later replacements made by either
        // instance are not seen by the other.
        dynamicSerializers = base.dynamicSerializers;
        this.unwrapSingle = unwrapSingle;
    }

/*
 /**********************************************************
 /* Contextualization
 /**********************************************************
  */

    @Override
    public ValueSerializer<?> createContextual(SerializerProvider provider, BeanProperty property0) {

        TypeHandler typeSer = typeSerializer;
        if (typeSer != null) {
            // The type handler is re-bound to the property so that type information is written for
            // this property, not for the base.
            typeSer = typeSer.forProperty(property0);
        }

        ValueSerializer<?> valueSer = null;
        Boolean unwrapSingle = null;
        if (property0 != null) {
            AnnotationIntrospector intr = provider.getAnnotationIntrospector();
            AnnotatedMember member = property0.getMember();
            if (member != null) {
                Object serDef = intr.findContentSerializer(member);
                if (serDef != null) {
                    valueSer = provider.serializerInstance(member, serDef);
                }
            }
        }
        FormatSettings.Value format = findFormatOverrides(provider, property0, handledType());
        if (format != null) {
            // Simple: whether to unwrap content?
            unwrapSingle = format.getFeature(FormatSettings.Feature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED);
        }
        // Without an annotated serializer, the one already configured is passed on for contextual
        // resolution.
        valueSer = findContextualValueSerializer(provider, property0,
                (valueSer == null) ? valueSerializer : valueSer);

        if (valueSer == null) {
            // Only a resolved value type under static typing lets the value serializer be fixed
            // now. Otherwise it stays null and is looked up per value through the cache.
            if ((valueType != null) && staticTyping && valueType.isResolved()) {
                valueSer = provider.findPrimaryPropertySerializer(valueType, property0);
            }
        }
        // Compares all four by reference, so a contextual call that changes nothing returns this
        // same instance.
        if ((valueSer == valueSerializer) && (property0 == property)
                && (typeSerializer == typeSer) && (this.unwrapSingle == unwrapSingle)) {
            return this;
        }
        return withResolved(property0, typeSer, valueSer, unwrapSingle);
    }

    public abstract ReferenceTypeSerializer<T> withResolved(BeanProperty prop, TypeHandler vts,
                                                            ValueSerializer<?> valueSer, Boolean unwrapSingle);

    /*
    /**********************************************************
    /* Main serialization method(s)
    /**********************************************************
     */

    @Override
    public void serializeWithType(T ref, ValueWriter g, SerializerProvider provider, TypeHandler typeSer) {
        // Writes the type prefix, then the contents, then the suffix, so the contents sit inside
        // the type wrapper.
        typeSer.writeTypePrefix(ref, g);
        g.setCurrentValue(ref);
        serializeContents(ref, g, provider);
        typeSer.writeTypeSuffix(ref, g);
    }

    protected abstract void serializeContents(T value, ValueWriter g, SerializerProvider provider);

    // Looks up a serializer in the cache and keeps the updated cache if a new entry was added
    protected final ValueSerializer<Object> findSerializerByClass(SerializerCache dynamicSerializers, Class<?> cls, SerializerProvider provider) {
        // Uses the passed cache and not the field, but stores a result that differs by reference
        // into the field.
        SerializerCache.Lookup lookup = dynamicSerializers.findSerializer(cls, provider, property);
        SerializerCache newCache = lookup.cache;
        if (dynamicSerializers != newCache) {
            this.dynamicSerializers = newCache;
        }
        return lookup.serializer;
    }

    /**
     * Works like findSerializerByClass but looks up by full JavaType, which keeps generic
     * parameters that a Class would lose.
     */
    protected final ValueSerializer<Object> findSerializerByType(SerializerCache dynamicSerializers, JavaType cls, SerializerProvider provider) {
        SerializerCache.Lookup lookup = dynamicSerializers.findSerializerForType(cls, provider, property);
        SerializerCache newCache = lookup.cache;
        if (dynamicSerializers != newCache) {
            this.dynamicSerializers = newCache;
        }
        return lookup.serializer;
    }

}
