package net.fentalio.vsfa.v116v.ticket;

/**
 * The award-card step of a visit when products have several units.
 */
public class TicketFragment_MPU extends TicketFragmentBase<TicketManager_MPU> {
}
