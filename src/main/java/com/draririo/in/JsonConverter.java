/*
 * Recursively rebuilds an org.json tree as plain Java maps and lists: convertToMap walks an
 * object's keys and passes each value to convert, which recurses into nested objects and arrays
 * and leaves scalars as they are.
 */
package com.draririo.in;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Turns JSON into the maps and lists that a method channel hands to Dart. */
final class JsonConverter {
  static Map<String, Object> convertToMap(JSONObject object) throws JSONException {
    // A HashMap is needed because it accepts null values, which convert produces for JSON nulls.
    Map<String, Object> map = new HashMap<>();
    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.put(key, convert(object.get(key)));
    }
    return map;
  }

  private static Object convert(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      return convertToMap((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(convert(array.get(i)));
      }
      return list;
    }
    // JSONObject.NULL is a sentinel object, so it is matched by identity; for example {"a":null}
    // becomes a map holding key a with value null.
    return value == JSONObject.NULL ? null : value;
  }
}
