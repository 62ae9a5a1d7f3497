package com.norriren.hairclipperlite;

import android.os.Build;

class SdkLevel {
    static int getSdkVersion() {
        int sdk;
        try {
            // Kept in ApiCompat so a platform without SDK_INT fails verification there and is
            // caught here.
            sdk = ApiCompat.getSdkInt();
        } catch (VerifyError e) {
            // SDK_INT is unavailable on the oldest platforms; parse the string field instead
            sdk = Integer.parseInt(Build.VERSION.SDK);
        }
        return sdk;
    }
}
