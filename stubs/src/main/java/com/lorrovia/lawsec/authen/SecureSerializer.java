// Stand-in for the maker's sign-in service library: encrypts a serializable value (AES, with a
// key made for this process) and decrypts it back.
package com.lorrovia.lawsec.authen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SecureSerializer {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final SecretKey s_key = newKey();
    private static final SecureRandom s_random = new SecureRandom();

    private static SecretKey newKey() {
        try {
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            gen.init(128);
            return gen.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Serializable encrypt(Serializable value) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        byte[] iv = new byte[16];
        s_random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, s_key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(bytes.toByteArray());
        byte[] result = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(body, 0, result, iv.length, body.length);
        return result;
    }

    public static Serializable decrypt(Serializable value)
            throws IOException, GeneralSecurityException, ClassNotFoundException {
        byte[] data = (byte[]) value;
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, s_key, new IvParameterSpec(data, 0, 16));
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain));
        try {
            return (Serializable) in.readObject();
        } finally {
            in.close();
        }
    }
}
