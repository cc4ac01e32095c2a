/*
 * Keeps values in Android SharedPreferences through two separate stores: the singleton's static
 * "default_ms" private file, which getBoolean reads, and the context's default preferences, which
 * getObject and putObject use. Objects are stored as Java-serialized bytes, encoded as a Base64
 * string under the given key, and getObject reverses what putObject writes.
 */
package com.veltatix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpUtil {
    public static SharedPreferences sharedPreferences;
    public static SpUtil instance;

    public SpUtil(Context context) {
        // The preferences handle is static and set only once, so later instances reuse the store
        // opened with the first context.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("default_ms", Context.MODE_PRIVATE);
        }
    }

    public static SpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtil(context);
        }

        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }


    public static Object getObject(Context context, String key) {
        SharedPreferences shareInfo = PreferenceManager.getDefaultSharedPreferences(context);
        Object storeObject = null;
        try {
            String objectBase64 = shareInfo.getString(key, "");
            // A missing key returns the "" default, so an absent entry gives null without any
            // attempt to deserialize.
            if (null == objectBase64 || objectBase64.equals("")) {
                return null;
            }
            byte[] objectBytes = Base64.decode(objectBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bi = new ByteArrayInputStream(objectBytes);
            ObjectInputStream oi = new ObjectInputStream(bi);
            storeObject = oi.readObject();
            bi.close();
            oi.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return storeObject;
    }

    public boolean putObject(Context context, Object obj, String key) {
        SharedPreferences shareInfo = PreferenceManager.getDefaultSharedPreferences(context);
        // A null object removes the key instead of storing anything, so a later getObject for that
        // key returns null.
        if (null == obj) {
            return shareInfo.edit().remove(key).commit();
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo;
        try {
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        byte[] objBytes = bo.toByteArray();
        String objectBase64 = new String(Base64.encode(objBytes, Base64.DEFAULT));
        try {
            bo.close();
            oo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = shareInfo.edit();
        editor.putString(key, objectBase64);
        // commit writes synchronously and reports whether the write succeeded, and that becomes
        // this method's result.
        return editor.commit();
    }

}
