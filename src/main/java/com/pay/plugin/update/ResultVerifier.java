/*
 * Checks the result string returned by the payment service. The string is parsed with ';' as
 * separator, and its result field is stripped of its first and last character and parsed again
 * with '&'. isSuccess needs success=true and a verified RSA signature over the part before
 * '&sign_type='. Two static reflection helpers read and write a named private field of any object.
 */
package com.pay.plugin.update;

import com.mellario.free.pay.PayConfig;
import com.mellario.free.pay.PayUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ResultVerifier
{
    public static Object getPrivateField(final Object o, final String name)
    {
        Object value;
        try
        {
            // getDeclaredField looks only at the object's own class, so an inherited field is not
            // found; the exception is logged and null returned, the same as for a field holding
            // null.
            final Field declaredField = o.getClass().getDeclaredField(name);
            declaredField.setAccessible(true);
            value = declaredField.get(o);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    public static void setPrivateField(final Object o, final String name, final Object value)
    {
        try
        {
            // Failures such as a missing field or a wrong value type are only logged, and the
            // caller gets no signal.
            final Field declaredField = o.getClass().getDeclaredField(name);
            declaredField.setAccessible(true);
            declaredField.set(o, value);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
    public final boolean isSuccess()
    {
        final String successFlag = this.getSuccessFlag();
        // A missing or unparsable success field gives false without the signature being checked.
        return successFlag != null
                && successFlag.equalsIgnoreCase("true")
                && this.verifySign() == RESULT_VERIFIED;
    }
    private static int RESULT_ERROR = 0;
    private static int RESULT_BAD_SIGN = 1;
    private static int RESULT_VERIFIED = 2;
    private String resultString;


    public ResultVerifier(final String resultString)
    {
        super();
        this.resultString = resultString;
    }

    public ResultVerifier()
    {
        super();
    }

    private String getSuccessFlag()
    {
        String string;
        try
        {
            final JSONObject query = PayUtil.parseQuery(this.resultString, ";");
            final String result = query.getString("result");
            // A result shorter than two characters makes substring throw, so the flag comes back
            // null.
            final JSONObject resultQuery = PayUtil.parseQuery(result
                    .substring(1, result.length() - 1), "&");
            string = resultQuery.getString("success");
            string = string.replace("\"", "");
        } catch (final Exception e) {
        	string = null;
		}
        return string;
    }

    /**
     * @return 0 解析出错，1 签名校验失败，2 校验通过
     */
    public final int verifySign()
    {
        int n;
        try
        {
            final JSONObject query = PayUtil.parseQuery(
                    this.resultString, ";");
            final String result = query.getString("result");
            final String content = result.substring(1,
                    result.length() - 1);
            // With no '&sign_type=' the index is -1 and substring throws, which ends as
            // RESULT_ERROR.
            final int index = content.indexOf("&sign_type=");
            // For content a=1&b=2&sign_type="RSA"&sign="s", signedContent is a=1&b=2.
            final String signedContent = content.substring(0, index);
            final JSONObject resultQuery = PayUtil.parseQuery(content, "&");
            final String signType = resultQuery.getString("sign_type").replace("\"",
                    "");
            final String sign = resultQuery.getString("sign").replace("\"", "");
            // A sign type other than RSA, compared ignoring case, counts as a bad signature, and
            // so does a failed check against the key in PayConfig.callbackUrl.
            if (!signType.equalsIgnoreCase("RSA")
                    || !RsaSigner.verifySignature(signedContent, sign,
                        PayConfig.callbackUrl))
            {
                n = RESULT_BAD_SIGN;
                return n;
            }
            n = RESULT_VERIFIED;
        } catch (final Exception e) {
            n = RESULT_ERROR;
		}

        return n;
    }

}
