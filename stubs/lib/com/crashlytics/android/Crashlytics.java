// Stand-in for Crashlytics (Fabric kit for crash reporting): only handed to Fabric.with; reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
