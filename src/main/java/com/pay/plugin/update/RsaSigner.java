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
    private static String signAlgorithm;
    private static String signData(final String data,
            final String privateKey)
    {
        String r3;
        try
        {
            final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                Base64Codec.decode(privateKey));
            final KeyFactory instance = KeyFactory.getInstance("RSA");
            final PrivateKey key = instance.generatePrivate(keySpec);
            final Signature instance2 = Signature.getInstance(signAlgorithm);
            instance2.initSign(key);
            instance2.update(data.getBytes("utf-8"));
            r3 = Base64Codec.encode(instance2.sign());
        } catch (Exception e) {
        	e.printStackTrace();
        	r3 = null;
		}
        return r3;
    }
    public static boolean verifySignature(final String data,
            final String sign, final String pubKey)
    {
        boolean verify;
        try
        {
            final KeyFactory instance2 = KeyFactory.getInstance("RSA");
            final byte[] key = Base64Codec.decode(pubKey);
            final PublicKey generatePublic = instance2.generatePublic(new X509EncodedKeySpec(key));
            final Signature instance3 = Signature.getInstance(signAlgorithm);
            instance3.initVerify(generatePublic);
            instance3.update(data.getBytes("utf-8"));
            verify = instance3.verify(Base64Codec.decode(sign));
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
