package net.fentalio.vsfa.v116v.ticket;

/**
 * The award-card step of a visit when products have one unit.
 */
public class TicketFragment extends TicketFragmentBase<TicketManager> {
}
