/*
 * Holds one Gson instance, created at class load and shared by all callers.
 */
package conn.owner.yi_qizhuang.util;

import com.google.gson.Gson;

public class GsonUtil {
	private static Gson mGson = new Gson();

	public static Gson getInstance() {
		return mGson;
	}
}
