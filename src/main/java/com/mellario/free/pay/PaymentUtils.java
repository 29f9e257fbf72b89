package com.mellario.free.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Helpers of the pay plug-in: the request packets, resource lookup by name, and small UI and
 * network checks.
 *
 * A packet format is read letter by letter: "b", "h" and "i" are a byte, a short and an int (big
 * endian); followed by "s" (a UTF-8 string) or "o" (bytes), they are instead the size of the length
 * that comes before that field. "hhohs" is a short, bytes with a short length, and a string with a
 * short length.
 */
public final class PaymentUtils {
	private final Activity activity;

	public PaymentUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param name "R.type.name", for example "R.layout.main_sm_menu"
	 * @return the resource id in the app's package, 0 when there is none
	 */
	public final int getResourceId(String name) {
		String[] parts = name.split("\\.");
		return activity.getResources().getIdentifier(parts[2], parts[1], activity.getPackageName());
	}

	public final View inflateLayout(String name) {
		return LayoutInflater.from(activity).inflate(getResourceId(name), null);
	}

	private static boolean isLengthField(String format, int i) {
		return i + 1 < format.length() && (format.charAt(i + 1) == 's' || format.charAt(i + 1) == 'o');
	}

	private static void writeNumber(DataOutputStream out, char size, int value) throws IOException {
		if (size == 'b') {
			out.writeByte(value);
		} else if (size == 'h') {
			out.writeShort(value);
		} else {
			out.writeInt(value);
		}
	}

	private static int readNumber(DataInputStream in, char size) throws IOException {
		if (size == 'b') {
			return in.readUnsignedByte();
		} else if (size == 'h') {
			return in.readUnsignedShort();
		}
		return in.readInt();
	}

	public static byte[] packData(String format, Object... values) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			int v = 0;
			for (int i = 0; i < format.length(); i++) {
				char c = format.charAt(i);
				Object value = values[v++];
				if (isLengthField(format, i)) {
					byte[] data = format.charAt(++i) == 's' ? String.valueOf(value == null ? "" : value).getBytes("UTF-8")
							: (byte[]) value;
					writeNumber(out, c, data.length);
					out.write(data);
				} else {
					writeNumber(out, c, ((Number) value).intValue());
				}
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return Byte, Short, Integer, String or byte[] values in format order; null when the data is
	 *         shorter than the format
	 */
	public static Object[] unpackData(String format, byte[] data, int offset) {
		try {
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data, offset, data.length - offset));
			java.util.ArrayList<Object> values = new java.util.ArrayList<Object>();
			for (int i = 0; i < format.length(); i++) {
				char c = format.charAt(i);
				if (isLengthField(format, i)) {
					byte[] field = new byte[readNumber(in, c)];
					in.readFully(field);
					values.add(format.charAt(++i) == 's' ? new String(field, "UTF-8") : field);
				} else if (c == 'b') {
					values.add(in.readByte());
				} else if (c == 'h') {
					values.add(in.readShort());
				} else {
					values.add(in.readInt());
				}
			}
			return values.toArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Chains each byte with the byte before it, in place: out[i] = in[i] ^ out[i - 1].
	 */
	public static byte[] xorChainDecode(byte[] data) {
		for (int i = 1; i < data.length; i++) {
			data[i] ^= data[i - 1];
		}
		return data;
	}

	/**
	 * Undoes xorChainDecode into a new array.
	 */
	public static byte[] xorChainEncode(byte[] data) {
		byte[] out = data.clone();
		for (int i = 1; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ data[i - 1]);
		}
		return out;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * @param fen an amount in fen
	 * @return the amount in yuan, for example 450 gives "4.50"
	 */
	public static String formatPrice(long fen) {
		return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
	}

	public static String formatAmount(long fen) {
		return formatPrice(fen);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return 0 no network, 1 wifi, 2 mobile
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * @param downloaded true: a file saved by downloadChannelImages in PayConfig.orderId; false: an
	 *            icon shipped in the package com/mellario/free/payment
	 */
	public static Bitmap loadBitmap(Context context, String name, boolean downloaded) {
		try {
			InputStream in = downloaded ? new FileInputStream(new File(PayConfig.orderId, name))
					: PaymentUtils.class.getResourceAsStream("/com/mellario/free/payment/" + name);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Saves the stream as the file name in dir.
	 * 
	 * @return true when the whole stream was saved
	 */
	public static boolean saveStreamToPng(InputStream in, String name, String dir) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(PayUtil.readBytes(in));
			return true;
		} finally {
			out.close();
		}
	}

	public static String readFileToString(File file) throws IOException {
		return PayUtil.readText(new FileInputStream(file));
	}

	public static void invokeCallback(Runnable callback) {
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * @return the parameter types of the public method with that name, null when there is none
	 */
	public static Class<?>[] getMethodParameterTypes(Class<?> cls, String methodName) {
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(methodName)) {
				return m.getParameterTypes();
			}
		}
		return null;
	}

	/**
	 * Asks the system to turn mobile data on where it still allows that.
	 * 
	 * @return true when mobile data was turned on
	 */
	public static boolean ensureMobileDataEnabled(Context context, boolean enabled) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method m = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			m.setAccessible(true);
			m.invoke(cm, enabled);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void openWirelessSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
