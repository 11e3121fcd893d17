package com.obravan.sdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

/** The three operators, by their service numbers, each with the MCC+MNC codes of its SIMs. */
public enum MobileNetworkOperators {
    Operators_10086("46000", "46002", "46004", "46007", "46008"),
    Operators_10010("46001", "46006", "46009"),
    Operators_10000("46003", "46005", "46011");

    private final List<String> simCodes;

    MobileNetworkOperators(String... simCodes) {
        this.simCodes = Arrays.asList(simCodes);
    }

    /** The operator of the SIM, or null when there is none or it is not one of the three. */
    public static MobileNetworkOperators getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimOperator();
        for (MobileNetworkOperators operator : values()) {
            if (operator.simCodes.contains(code)) {
                return operator;
            }
        }
        return null;
    }
}
