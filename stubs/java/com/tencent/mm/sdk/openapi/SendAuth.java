package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in for the old WeChat SDK's sign-in answer (the SDK is not available here): it reads the
 * error code and the sign-in code from the bundle that WeChat hands back.
 */
public class SendAuth {

	public static class Resp {
		public int errCode;
		public String code;

		public void fromBundle(Bundle bundle) {
			errCode = bundle.getInt("errCode");
			code = bundle.getString("code");
		}
	}

}
