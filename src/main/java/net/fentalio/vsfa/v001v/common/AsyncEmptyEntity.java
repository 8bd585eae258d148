package net.fentalio.vsfa.v001v.common;

/**
 * The reply of an API call that returns no data: only ResultCode and Message.
 */
public class AsyncEmptyEntity extends AsyncBaseEntity<Object> {
}
