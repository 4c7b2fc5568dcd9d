/*
 * Turns JSON text into an instance of a given class by reflection. fromJson parses the text and
 * hands the object to readObject, which builds the bean with its no-argument constructor and walks
 * the class and its superclasses, filling each non-static field whose key is present and not null.
 * readValue converts each value by the field's declared type, calling back into readObject for
 * nested objects and into itself for list elements, so the two private methods recurse together
 * down the JSON tree. A failure anywhere in that walk makes the whole result null rather than a
 * partly filled bean.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON into a bean: each JSON key fills the field of the same name (strings, numbers,
 * booleans, nested beans and lists of them). Keys with no field, and fields with no key, are left
 * alone.
 */
public class JsonConverter {
    /**
     * The bean read from the text, or null when the text is not a JSON object of that shape.
     */
    public <T> T fromJson(String json, Class<T> cls) {
        try {
            return readObject(new JSONObject(json), cls);
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private <T> T readObject(JSONObject object, Class<T> cls) throws JSONException, ReflectiveOperationException {
        // A class without a no-argument constructor throws NoSuchMethodException here, which
        // fromJson turns into null.
        T bean = cls.getDeclaredConstructor().newInstance();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())
                        || object.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(bean, readValue(object.get(field.getName()), field.getType(), field.getGenericType()));
            }
        }
        return bean;
    }

    private Object readValue(Object value, Class<?> type, Type generic) throws JSONException, ReflectiveOperationException {
        if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value;
        } else if (List.class.isAssignableFrom(type)) {
            // For List<Foo> the element class is Foo; a raw List gives Object, so its numbers,
            // strings and booleans pass through unchanged.
            Type element = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
            Class<?> elementClass = element instanceof Class ? (Class<?>) element : Object.class;
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : readValue(array.get(i), elementClass, element));
            }
            return list;
        } else if (value instanceof JSONObject) {
            return readObject((JSONObject) value, type);
        }
        return value;
    }
}
