package com.midezo.core.internal;

import java.lang.reflect.Type;

/**
 * Hands on to Gson's own Primitives, which wraps classes only: a primitive class gives its
 * wrapper class, any other type comes back unchanged.
 */
public final class Primitives {

    private Primitives() {
    }

    public static Type wrap(Type type) {
        return type instanceof Class ? com.google.gson.internal.Primitives.wrap((Class<?>) type) : type;
    }
}
