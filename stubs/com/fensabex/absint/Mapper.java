/*
 * Replacement for the maker's absint message library (com.fensabex.absint): turns unpacked
 * message data (maps of property names) into the protocol's classes, through Jackson.
 */
package com.fensabex.absint;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Mapper {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Mapper() {
    }

    public static <T> T map(Object _data, Class<T> _class) {
        return mapper.convertValue(_data, _class);
    }
}
