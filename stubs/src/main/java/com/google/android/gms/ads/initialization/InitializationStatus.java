// Stand-in for Google Mobile Ads (old 19.x API): the status handed to the initialisation listener; it carries nothing.
package com.google.android.gms.ads.initialization;

/**
 * This has no methods here; the SDK's status also offers getAdapterStatusMap.
 */
public interface InitializationStatus {
}
