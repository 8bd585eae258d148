package net.fentalio.vsfa.v113v.fee;

/**
 * Status codes for BX agreements: the same codes and names as FeeStatus (system key "C088").
 */
public class FeeStatusBX extends FeeStatus {
}
