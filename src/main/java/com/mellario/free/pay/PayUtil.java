/*
 * Static helpers for the payment module. They show simple progress and alert dialogs, run chmod,
 * and read a stream into bytes or text. They also split a query string into a JSONObject and store
 * SDK info before sending the init request.
 */
package com.mellario.free.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class PayUtil {

	PayManager controller;

	public PayUtil() {
	}

	private PayUtil(PayManager aController) {
	}

	/**
	 * The dialog is already shown and not cancelable, so the caller must dismiss the returned
	 * dialog.
	 */
	public static ProgressDialog showProgressDialog(Context context,
			CharSequence title, CharSequence message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	private static void showAlertDialog(Activity activity, String title,
			String message, int model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// model is used as the icon resource id. The OK button has no listener, so it only closes
		// the alert.
		builder.setIcon(model);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	public static void runChmod(String chmod, String path) {
		try {
			String cmd = "chmod " + chmod + " " + path;
			// exec starts the process and returns without waiting, so the mode may not be applied
			// yet when this method returns. A failure to start the process is only logged.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte[] readBytes(InputStream inStream) throws IOException {
		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		byte[] dataByte = new byte[100];
		int len;
		while (true) {
			// Reads up to 100 bytes at a time; a return of 0 or -1 ends the loop.
			len = inStream.read(dataByte, 0, 100);
			if (len <= 0) {
				break;
			}
			dataOut.write(dataByte, 0, len);
		}
		return dataOut.toByteArray();
	}

	public static String readText(InputStream in) {
		InputStreamReader inStrR = new InputStreamReader(in);
		BufferedReader buf = new BufferedReader(inStrR);
		StringBuilder sb = new StringBuilder();
		try {
			String str;
			// readLine strips line ends, so the lines are joined with no separator: two lines a
			// and b become ab. On a read error the text read so far is returned, and the reader
			// and stream are closed either way.
			while ((str = buf.readLine()) != null) {
				sb.append(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				buf.close();
				inStrR.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static JSONObject parseQuery(String query, String delimiter) {
		JSONObject infos = new JSONObject();
		try {
			// The delimiter is a regex. Each key is the text before the first '=' and the value is
			// everything after it, so "a=1&b=x=y" with "&" gives a=1 and b=x=y. A part without '='
			// throws, and the pairs parsed so far are returned. An empty query gives an empty
			// object, and a repeated key keeps its last value.
			String[] querys = query.split(delimiter);
			for (int i = 0; i < querys.length; i++) {
				String[] keyValues = querys[i].split("=");
				infos.put(keyValues[0],
						querys[i].substring(keyValues[0].length() + 1));
			}
			return infos;
		} catch (Exception e) {
			return infos;
		}
	}

	public void applySdkInfo(SdkInfo info) {
		// Only a positive resultCode stores the info and sends the init request through
		// PayConfig.urls, which must be set; otherwise nothing changes.
		if (info.resultCode > 0) {
			PayConfig.sdkInfo = info;
			PayConfig.urls.sendInit();
		}
	}
}
