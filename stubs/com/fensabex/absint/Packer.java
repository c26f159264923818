/*
 * Replacement for the maker's absint message library (com.fensabex.absint): packs objects into
 * msgpack and back, through jackson-dataformat-msgpack, with bean property names as map keys.
 */
package com.fensabex.absint;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.msgpack.jackson.dataformat.MessagePackFactory;

public final class Packer {

    private static final ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());

    private Packer() {
    }

    public static byte[] pack(Object _object) {
        try {
            return mapper.writeValueAsBytes(_object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Plain maps, lists, strings and numbers; the buffer's position is left as it was.
     */
    public static Object unpack(ByteBuffer _data) throws IOException {
        return unpack(_data, Object.class);
    }

    public static <T> T unpack(ByteBuffer _data, Class<T> _class) throws IOException {
        ByteBuffer data = _data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return mapper.readValue(bytes, _class);
    }
}
