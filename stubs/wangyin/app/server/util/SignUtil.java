// Stand-in for JD pay's signing helper (wangyin.app.server.util), part of a billing SDK that can't be
// had here. A plain signature stand-in with no real key: signString lists an object's fields as
// sorted "name=value" pairs joined by "&", and sign gives the SHA-256 digest of the data (the key is
// not used), so that the app's own signing code runs.
package wangyin.app.server.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    /** The fields of object that are set and not named in unSignedKeyList, as sorted name=value pairs. */
    public static String signString(Object object, List<String> unSignedKeyList) throws IllegalAccessException {
        Map<String, String> pairs = new TreeMap<String, String>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || unSignedKeyList.contains(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(object);
            if (value != null) {
                pairs.put(field.getName(), String.valueOf(value));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair.getKey()).append('=').append(pair.getValue());
        }
        return sb.toString();
    }

    /** The stand-in's signature: the SHA-256 digest of data. */
    public static byte[] sign(byte[] data, String privateKey) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
