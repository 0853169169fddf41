/*
 * Captures a generic Type, either from the first type argument of a subclass or from a Type or
 * Class passed in, and canonicalizes it through $Gson$Types. The raw class and hash are computed
 * once in the constructor and then only read.
 */
package com.midezo.reflect;

import com.google.gson.internal.$Gson$Types;
import com.midezo.core.internal.Primitives;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Equality and hash depend only on the stored type, so tokens built through different constructors
 * are equal when $Gson$Types.equals matches their types.
 */
public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Reachable only through a subclass that supplies a type argument, for example new
     * TypeToken<List<String>>(){}, because the type is read from getClass().
     */
    protected TypeToken() {
        this.type = getSuperclassTypeParameter(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    TypeToken(Type type) {
        // Only this path runs the type through Primitives.wrap before canonicalizing; the
        // protected constructor skips that step.
        this.type = $Gson$Types.canonicalize(Primitives.wrap(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<>(type);
    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A plain Class superclass means the subclass was declared without type arguments, so
        // there is nothing to read and it throws; otherwise only the first argument is used.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public static <T> TypeToken<T> fromClass(Class<T> type) {
        return new TypeToken<>(type);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
