/*
 * Self-typed response whose Data field holds another ResponseBaseEntity.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

public class ResponseBaseEntity extends AsyncBaseEntity<ResponseBaseEntity> {
}
