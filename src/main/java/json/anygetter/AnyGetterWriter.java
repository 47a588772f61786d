/*
 * Writes the map that an any-getter member returns into the current JSON output for a bean. The
 * constructor picks the serializer, and resolve may replace it with a contextual one.
 * serializeAnyGetter reads the member's value from the bean and passes it to the MapSerializer
 * when one was found, or else to the general value serializer.
 */
package json.anygetter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.MapSerializer;

import java.util.Map;

/**
 * Writes the map returned by an any-getter.
 */
public class AnyGetterWriter {
    /**
     * Member used for accessing value(s).
     */
    protected final AnnotatedMember accessor;

    protected final BeanProperty property;

    /**
     * Serializer used on values.
     */
    protected JsonSerializer<Object> valueSerializer;

    /**
     * Set when `valueSerializer` is a {@link MapSerializer}.
     */
    protected MapSerializer unwrappingSerializer;

    public AnyGetterWriter(BeanProperty property, AnnotatedMember accessor, JsonSerializer<?> ser) {
        this.accessor = accessor;
        this.property = property;
        // The unchecked cast keeps one serializer type for every value. A MapSerializer is also
        // kept in its own field so that serializeAnyGetter can use its map-specific path.
        valueSerializer = (JsonSerializer<Object>) ser;
        if (ser instanceof MapSerializer) {
            unwrappingSerializer = (MapSerializer) ser;
        }
    }

    public void fixAccess(SerializationConfig config) {
        // Whether access may bypass public modifiers comes from the config's
        // OVERRIDE_PUBLIC_ACCESS_MODIFIERS flag.
        accessor.fixAccess(config.isEnabled(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
    }

    @SuppressWarnings("unchecked")
    public void serializeAnyGetter(Object bean, JsonGenerator gen, SerializerProvider provider) {
        Object value = accessor.getValue(bean);
        // Maybe nothing to serialize?
        if (value == null) {
            // A null value writes nothing, so the output gets no entries from this member.
            return;
        }
        if (!(value instanceof Map<?, ?>)) {
            provider.o(property.getType(),
                    String.format("Value returned by 'any-getter' %s() not java.util.Map but %s",
                            accessor.d(), value.getClass().getName()));
        }
        // When a MapSerializer is set, it handles the value, and the generic serialize call below
        // is skipped.
        if (unwrappingSerializer != null) {
            unwrappingSerializer.I((Map<Object, Object>) value, gen, provider);
            return;
        }
        valueSerializer.serialize(value, gen, provider);
    }

    public void resolve(SerializerProvider provider) {
        // Only contextual serializers are replaced. The unwrapping field is refreshed only when
        // the result is a MapSerializer.
        if (valueSerializer instanceof ContextualSerializer) {
            JsonSerializer<?> ser = provider.X(valueSerializer, property);
            valueSerializer = (JsonSerializer<Object>) ser;
            if (ser instanceof MapSerializer) {
                unwrappingSerializer = (MapSerializer) ser;
            }
        }
    }
}
