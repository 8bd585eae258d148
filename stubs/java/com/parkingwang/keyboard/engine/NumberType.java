// Stand-in for the plate-keyboard library (not served): the kind of a licence-plate number.
package com.parkingwang.keyboard.engine;

public enum NumberType {
    AUTO_DETECT, CIVIL, NEW_ENERGY;

    /** A civil plate has 7 characters, a new-energy plate 8. */
    public static NumberType detect(String number) {
        if (number == null) return AUTO_DETECT;
        int length = number.trim().length();
        if (length == 8) return NEW_ENERGY;
        if (length == 7) return CIVIL;
        return AUTO_DETECT;
    }
}
