// Stand-in for the Google Mobile Ads SDK's AdRequest: ad services are not rebuilt, and this
// request asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
