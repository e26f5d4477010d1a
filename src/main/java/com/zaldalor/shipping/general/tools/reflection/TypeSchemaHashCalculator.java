/*
 * Builds a text description of a type by walking its instance fields recursively, then returns the
 * SHA-256 of that text as 64 lowercase hex characters. Fields are sorted by name within each class
 * of the hierarchy, so declaration order does not change the hash, while renaming a field or
 * changing its type does.
 */
package com.zaldalor.shipping.general.tools.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Hash of a type's serialised shape: the names and types of its instance fields (and of the
 * fields of the project's own types it holds, and enum constants), independent of field order.
 */
public final class TypeSchemaHashCalculator {
    private TypeSchemaHashCalculator() {
    }

    public static String calculate(Class<?> type) {
        StringBuilder schema = new StringBuilder();
        describe(type, schema, new HashSet<Class<?>>());

        try {
            // SHA-256 is required of every Java platform, so the catch only turns the checked
            // exception into an unchecked one.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(schema.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void describe(Class<?> type, StringBuilder schema, Set<Class<?>> visited) {
        schema.append(type.getName());
        // The name is written before this check, so a repeated or library type still contributes
        // its name; a type is expanded only at its first appearance, which also stops cycles.
        if (!visited.add(type) || !isOwnType(type)) {
            return;
        }

        if (type.isEnum()) {
            schema.append(Arrays.toString(type.getEnumConstants()));
            return;
        }

        schema.append('{');
        // Walks from the type up through its superclasses; e.g. a class com.x.P with fields int b
        // and String a yields com.x.P{a:java.lang.String;b:int;}.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            Arrays.sort(fields, Comparator.comparing(Field::getName));
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                schema.append(field.getName()).append(':');
                // getType gives the raw class, so the type arguments of a generic field such as a
                // List are not described.
                describe(field.getType(), schema, visited);
                schema.append(';');
            }
        }
        schema.append('}');
    }

    // Library and platform types are described by name only.
    private static boolean isOwnType(Class<?> type) {
        if (type.isPrimitive() || type.isArray()) {
            return false;
        }
        String name = type.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("org.joda."));
    }
}
