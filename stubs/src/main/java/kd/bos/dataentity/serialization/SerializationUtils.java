// Stand-in for the platform's serializer (stubs/ replaces the host platform): JSON by bean property names,
// handed on to fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
