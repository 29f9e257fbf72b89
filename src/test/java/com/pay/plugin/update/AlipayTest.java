/*
 * Tests for the Alipay side of payment: the verifier of a pay result, the RSA order signer, and
 * the service updater that fetches an installer and offers it. One RSA key pair, made when the
 * class loads, signs every reply in these tests, and its public key is what the verifier and the
 * signer check against. result builds a reply in the form resultStatus={...};memo={};result={...},
 * signed over a string the caller chooses, so one helper yields both genuine and tampered replies.
 * The update test runs against stub.AlipayUpdateServer, follows the dialogs from progress to
 * install, and then checks the downloaded file and its permissions.
 */
package com.pay.plugin.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;

import com.jj.ED.TestHost;
import com.mellario.free.pay.PayConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    /**
     * Generated once when the class loads and shared by every test. keys() rethrows failures
     * unchecked because a static initializer cannot throw checked exceptions.
     */
    private static final KeyPair KEYS = keys();

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String b64(byte[] bytes) {
        // NO_WRAP leaves out line breaks, so the text fits inside a quoted reply field and in
        // PayConfig.callbackUrl.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static String sign(String data) throws Exception {
        // SHA1WithRSA with the private key over the UTF-8 bytes of data, returned as base64 text.
        Signature s = Signature.getInstance("SHA1WithRSA");
        s.initSign(KEYS.getPrivate());
        s.update(data.getBytes("utf-8"));
        return b64(s.sign());
    }

    private static String result(String success, String signedOver) throws Exception {
        String content = "partner=\"2088\"&out_trade_no=\"T1\"&success=\"" + success + "\"";
        // signedOver need not match content. For result("true", unpaid), the reply claims
        // success="true" while its sign covers the success="false" string, which is how the
        // tampered reply is made.
        return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign(signedOver)
                + "\"}";
    }

    @Test
    public void resultVerifierTellsPaidFromUnpaidAndTampered() throws Exception {
        // The verifier gets the public key through PayConfig.callbackUrl, as base64 of its X.509
        // encoding.
        PayConfig.callbackUrl = b64(KEYS.getPublic().getEncoded());
        String paid = "partner=\"2088\"&out_trade_no=\"T1\"&success=\"true\"";
        assertTrue(new ResultVerifier(result("true", paid)).isSuccess());
        String unpaid = "partner=\"2088\"&out_trade_no=\"T1\"&success=\"false\"";
        assertFalse(new ResultVerifier(result("false", unpaid)).isSuccess());
        ResultVerifier tampered = new ResultVerifier(result("true", unpaid));
        assertEquals(1, tampered.verifySign());
        assertFalse(tampered.isSuccess());
        // A reply holding only status 6001 and no result part is expected to give 0 from
        // verifySign, unlike the 1 of a bad signature.
        assertEquals(0, new ResultVerifier("resultStatus={6001}").verifySign());
    }

    @Test
    public void rsaSignerSignsAndVerifiesTheOrder() throws Exception {
        // signData is private and static (invoked with null) and takes the content plus a base64
        // PKCS#8 private key.
        Method signData = RsaSigner.class.getDeclaredMethod("signData", String.class, String.class);
        signData.setAccessible(true);
        String order = "partner=\"2088\"&subject=\"400金币\"&total_fee=\"4.00\"";
        String signature = (String) signData.invoke(null, order, b64(KEYS.getPrivate().getEncoded()));
        String publicKey = b64(KEYS.getPublic().getEncoded());
        assertTrue(RsaSigner.verifySignature(order, signature, publicKey));
        // Appending a field changes the signed bytes, so the same signature must no longer verify.
        assertFalse(RsaSigner.verifySignature(order + "&x=1", signature, publicKey));
    }

    @Test
    public void checkAndUpdatePostsTheCheckDownloadsAndOffersTheInstall() throws Exception {
        // 5000 bytes that count up and wrap, since (byte) i keeps the low 8 bits: index 255 gives
        // -1 and 256 gives 0 again. A truncated or reordered download then fails the array
        // comparison.
        byte[] installer = new byte[5000];
        for (int i = 0; i < installer.length; i++) {
            installer[i] = (byte) i;
        }
        stub.AlipayUpdateServer server = new stub.AlipayUpdateServer(true, installer);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkAndUpdate is expected to return false at once, and the dialogs appear only later,
        // so the test waits for them below.
        assertFalse(ServiceUpdater.getInstance().checkAndUpdate(activity));
        // the progress dialog first, then the install dialog
        TestHost.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安装提示", org.robolectric.Shadows.shadowOf(install).getTitle().toString());
        // The server keeps the body of the last request it received, and that body must begin with
        // requestData=.
        assertTrue(server.lastRequest.startsWith("requestData="));
        File apk = new File(activity.getCacheDir(), "temp.apk");
        assertArrayEquals(installer, Files.readAllBytes(apk.toPath()));
        // installing leaves the package readable for the installer, but writable by no other app
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The install intent is expected to carry the APK MIME type.
        assertEquals("application/vnd.android.package-archive",
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getType());
        Thread.sleep(500);
        // getPosixFilePermissions needs a POSIX file system and throws
        // UnsupportedOperationException elsewhere, so this test cannot pass on a host without one.
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
    }
}
