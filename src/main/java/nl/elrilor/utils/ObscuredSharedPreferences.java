/*
 * Only strings are handled: getString decrypts on read, and the Editor from edit encrypts in
 * putString and writes through the wrapped editor on commit. The key is set once in the
 * constructor, so values read back only under the same package name and ANDROID_ID.
 */
package nl.elrilor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps SharedPreferences so string values are stored AES-encrypted (Base64) with a key derived
 * from the package name and the device's ANDROID_ID, and read back as plain text.
 */
public class ObscuredSharedPreferences {

    private static final String ALGORITHM = "AES";

    private final SharedPreferences delegate;
    private final SecretKeySpec key;

    public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
        this.delegate = delegate;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // The key is the first 16 bytes of SHA-256 over "package:androidId", a 128-bit AES
            // key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + ":" + androidId).getBytes("UTF-8"));
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), ALGORITHM);
        } catch (Exception e) {
            // A missing digest or encoding fails construction instead of leaving the object
            // without a key.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored value decrypted, or defValue when the key is absent.
     */
    public String getString(String name, String defValue) {
        String stored = delegate.getString(name, null);
        // An absent entry never reaches decrypt, so defValue, even null, is returned as is.
        return stored == null ? defValue : decrypt(stored);
    }

    public Editor edit() {
        return new Editor(delegate.edit());
    }

    public class Editor {
        private final SharedPreferences.Editor delegateEditor;

        private Editor(SharedPreferences.Editor delegateEditor) {
            this.delegateEditor = delegateEditor;
        }

        public Editor putString(String name, String value) {
            // Nothing reaches storage until commit is called on this editor.
            delegateEditor.putString(name, encrypt(value));
            return this;
        }

        public boolean commit() {
            return delegateEditor.commit();
        }
    }

    private String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 text on one line; a null value fails in getBytes and ends
            // in IllegalStateException.
            return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // A value not written under this key fails in doFinal and raises IllegalStateException
            // rather than returning defValue.
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
