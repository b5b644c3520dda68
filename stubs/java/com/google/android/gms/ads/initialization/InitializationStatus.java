/* Stand-in for the mobile ads SDK's initialization status: no ad adapters. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
