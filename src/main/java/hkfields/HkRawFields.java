/*
 * Exposes FieldNameMap.FIELD_NAMES' key set, which is backed by that map rather than copied.
 */
package hkfields;

import java.util.Set;

import fieldmap.FieldNameMap;

/**
 * The HK field ids that the sort and chart results carry under their field name (FieldNameMap);
 * any other HK field id is passed on as the raw id.
 */
public class HkRawFields {
    public static final Set<String> codes = FieldNameMap.FIELD_NAMES.keySet();
}
