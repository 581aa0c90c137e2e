// Stand-in for a vendor SDK's runtime helper: the vendor service is not rebuilt, init does nothing.
package vendor.sdk.runtime.core;

import android.content.Context;

public final class SdkHelper {
	public static void init(Context context) {
	}
}
