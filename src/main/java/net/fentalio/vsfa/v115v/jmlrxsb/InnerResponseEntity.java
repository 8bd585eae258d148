package net.fentalio.vsfa.v115v.jmlrxsb;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

/**
 * The answer of the daily coin audit: only the base response fields (ResultCode, Message).
 */
class InnerResponseEntity extends AsyncBaseEntity<InnerResponseEntity> {
}
