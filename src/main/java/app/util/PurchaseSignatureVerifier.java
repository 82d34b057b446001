/*
 * Verifies that a Play Billing purchase's original JSON was signed with the app's RSA key.
 * verifyPurchase passes the JSON and signature to verifyPurchaseData, which rejects empty inputs,
 * decodes the key with parsePublicKey, and checks a SHA1withRSA signature in verifySignature. Bad
 * signatures and key or signature errors give false; a missing algorithm becomes a
 * RuntimeException.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public abstract class PurchaseSignatureVerifier {

    /**
     * Expects a Base64 DER X.509 SubjectPublicKeyInfo key; an invalid key specification is logged
     * and turned into IOException.
     */
    private static PublicKey parsePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e.getMessage();
            Log.w("IABUtil/Security", msg);
            throw new IOException(msg);
        }
    }
    /**
     * IOException from a malformed key is mapped to false, so callers of this method see only a
     * boolean.
     */
    public static boolean verifyPurchase(Purchase purchaseInfo, String publicKey) {
        try {
            return verifyPurchaseData(publicKey, purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
        } catch (IOException e) {
            return false;
        }
    }
    

    /**
     * The signature is Base64; the data is hashed as UTF-8 bytes, so any change to the JSON text,
     * even whitespace, fails verification.
     */
    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes(Charset.forName("UTF-8")));
            if (!sig.verify(signatureBytes)) {
                Log.w("IABUtil/Security", "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.w("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.w("IABUtil/Security", "Signature exception.");
        }
        // Reached after InvalidKeyException or SignatureException, both treated as a failed check.
        return false;
    }

    public static boolean verifyPurchaseData(String base64PublicKey, String signedData, String signature) throws IOException {
        // Any null or empty argument returns false before the key is parsed.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            PublicKey key = parsePublicKey(base64PublicKey);
            return verifySignature(key, signedData, signature);
        }
        Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
        return false;
    }
}
