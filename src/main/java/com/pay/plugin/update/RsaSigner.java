/*
 * Creates and checks SHA1WithRSA signatures, with keys and signatures in Base64 and the data
 * encoded as UTF-8 bytes. signData takes a PKCS#8 private key, and verifySignature takes an X.509
 * public key. Both catch every exception, log it and return null or false. A malformed key, bad
 * Base64 or unknown algorithm therefore looks the same as a failed signature.
 */
package com.pay.plugin.update;

import com.mellario.free.net.Base64Codec;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class RsaSigner
{
    /**
     * Set in the static initializer, before either method can run, and passed to
     * Signature.getInstance.
     */
    private static String signAlgorithm;
    private static String signData(final String data,
            final String privateKey)
    {
        String signature;
        try
        {
            final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                Base64Codec.decode(privateKey));
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final PrivateKey key = keyFactory.generatePrivate(keySpec);
            final Signature signer = Signature.getInstance(signAlgorithm);
            signer.initSign(key);
            signer.update(data.getBytes("utf-8"));
            signature = Base64Codec.encode(signer.sign());
        } catch (Exception e) {
        	e.printStackTrace();
        	signature = null;
		}
        return signature;
    }
    public static boolean verifySignature(final String data,
            final String sign, final String pubKey)
    {
        boolean verify;
        try
        {
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final byte[] key = Base64Codec.decode(pubKey);
            final PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(key));
            final Signature verifier = Signature.getInstance(signAlgorithm);
            verifier.initVerify(publicKey);
            verifier.update(data.getBytes("utf-8"));
            verify = verifier.verify(Base64Codec.decode(sign));
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            verify = false;
        }
        return verify;
    }

    static
    {
        RsaSigner.signAlgorithm = "SHA1WithRSA";
    }
}
