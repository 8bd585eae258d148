/*
 * Reply envelope that reports an error unless ResultCode is 0 and Message is OK, ignoring case.
 */
package net.fentalio.vsfa.v001v.common;

public class AsyncBaseEntity<T> {
    public int ResultCode;
    public String Message;
    public T Data;

    public boolean isResultHadError() {
        return this.ResultCode != 0 || !"OK".equals(String.valueOf(Message).toUpperCase());
    }
}
