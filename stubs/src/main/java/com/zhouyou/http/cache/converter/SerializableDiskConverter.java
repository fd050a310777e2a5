/* Stand-in for RxEasyHttp (com.zhouyou.http): the Java-serialization cache converter (no cache mode is used). */
package com.zhouyou.http.cache.converter;

public class SerializableDiskConverter implements IDiskConverter {
}
