/*
 * Lists the two-digit status codes of an account-add request; SOURCE retention keeps the
 * annotation out of class files.
 */
package net.fentalio.vsfa.v122v.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AccountAddRecordStatus {
    String STATUS_01_NEW = "01";
    String STATUS_02_PASS1 = "02";
    String STATUS_03_PASS2 = "03";
    String STATUS_04_NO_PASS = "04";
}
