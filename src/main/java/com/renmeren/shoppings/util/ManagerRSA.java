/*
 * Encrypts strings with RSA, using a public key read from an X.509 certificate bundled in the
 * app's assets. getKeyPublic loads the key, and encryptData encrypts the UTF-8 bytes with PKCS#1
 * v1.5 padding and returns Base64 text. Callers fetch the key first and pass it in. Both methods
 * are static, so the singleton instance holds no state.
 */
package com.renmeren.shoppings.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ManagerRSA {

    public static ManagerRSA mInstance;

    public static ManagerRSA getInstance() {
        if (mInstance == null) {
            mInstance = new ManagerRSA();
        }
        return mInstance;
    }

    public static void setKeyPublic() {
    }

    /**
     * Retorna a chave pública a partir do certificado nos assets
     */
    public static PublicKey getKeyPublic(Context context) {
        // Stays null if the asset can't be opened or parsed. Those errors are printed rather than
        // thrown, so callers should check for null before encrypting.
        PublicKey publickey = null;
        CertificateFactory certificateFactory;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("certificado.crt"); //certificado (public key)
            // The inner finally closes the stream even when certificate parsing throws.
            try {
                certificateFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
                publickey = cert.getPublicKey();
            } finally {
                inputStream.close();
            }
        } catch (CertificateException certificateException) {

            certificateException.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return publickey;
    }


    /**
     * Realiza toda a criptografia
     */
    public static String encryptData( String data, PublicKey key)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        // PKCS#1 v1.5 limits the plaintext to the key size in bytes minus 11, for example 245
        // bytes for a 2048-bit key. Longer input makes doFinal throw IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // encrypt the plain text using the public key
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // If UTF-8 encoding fails, this empty array is encoded in place of any ciphertext.
        byte[] encryptedData = new byte[0];
        try {
            encryptedData = cipher.doFinal(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps long output with line breaks and adds a trailing newline; for
        // example, 256 bytes of ciphertext become 344 characters split across lines.
        String encodedString = Base64.encodeToString(encryptedData, Base64.DEFAULT);

        Log.d("ManagerRSA", "Encrypted Base 64 " + encodedString);

        return encodedString;
    }
}
