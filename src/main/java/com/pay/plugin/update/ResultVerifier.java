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
        return successFlag != null
                && successFlag.equalsIgnoreCase("true")
                && this.verifySign() == 2;
    }
    private static int RESULT_ERROR = 0;
    private static int RESULT_OK = 1;
    private static int RESULT_UNSIGNED = 2;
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
            final String string2 = query.getString("result");
            final JSONObject query2 = PayUtil.parseQuery(string2
                    .substring(1, -1 + string2.length()), "&");
            string = query2.getString("success");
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
            final String string = query.getString("result");
            final String substring = string.substring(1,
                    -1 + string.length());
            final int index = substring.indexOf("&sign_type=");
            final String substring2 = substring.substring(0, index);
            final JSONObject query2 = PayUtil.parseQuery(substring, "&");
            final String replace = query2.getString("sign_type").replace("\"",
                    "");
            final String replace2 = query2.getString("sign").replace("\"", "");
            if (!replace.equalsIgnoreCase("RSA")
                    || !RsaSigner.verifySignature(substring2, replace2,
                        PayConfig.callbackUrl))
            {
                n = 1;
                return n;
            }
            n = 2;
        } catch (final Exception e) {
            n = 0;
		}

        return n;
    }

}
