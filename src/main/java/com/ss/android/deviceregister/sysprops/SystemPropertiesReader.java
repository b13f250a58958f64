package com.ss.android.deviceregister.sysprops;

import java.lang.reflect.Method;

/**
 * android.os.SystemProperties的反射封装。
 * 如果不能反射成功，或方法有异常，就返回空字符串。
 */
public class SystemPropertiesReader {
    private Object properties;

    public SystemPropertiesReader() {
        try {
            // Looked up by name because this class is hidden from the public SDK; if loading
            // fails, properties stays null.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            properties = systemProperties;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getProperty(String propertyName) throws IllegalArgumentException {
        String strPropValue = "";
        try {
            // When the constructor left properties null, this throws a NullPointerException, which
            // the catch below swallows, so the result is "".
            Method getMethod = ((Class<?>) properties).getMethod("get", new Class<?>[]{String.class});
            strPropValue = (String) getMethod.invoke(properties, propertyName);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException reaches the caller; every other failure falls through
            // and yields the empty string.
            throw e;
        } catch (Exception e) {
            //don't care
        }
        return strPropValue;
    }

}
