package net.fentalio.vsfa.v116v.ticket;

/**
 * The award-card step (several units) where a product card lists no product until the user
 * picks them.
 */
public class TicketFragment_MPU_EmptyFirst extends TicketFragment_MPU {
    @Override
    protected boolean isEmptyFirst() {
        return true;
    }
}
