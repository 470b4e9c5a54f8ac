/*
 * Immutable carrier data for one SIM. MCC and MNC are boxed integers that may be null, alongside a
 * roaming flag and the carrier name.
 */
package com.yandex.metrica.impl.ob;

/**
 * One active SIM subscription.
 */
public final class SimInfo {

    public final Integer mcc;
    public final Integer mnc;
    public final boolean roaming;
    public final String carrierName;

    public SimInfo(Integer mcc, Integer mnc, boolean roaming, String carrierName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.roaming = roaming;
        this.carrierName = carrierName;
    }
}
