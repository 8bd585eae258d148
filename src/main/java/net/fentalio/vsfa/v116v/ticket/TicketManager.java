package net.fentalio.vsfa.v116v.ticket;

/**
 * The award cards redeemed in the visit when products have one unit: kept and saved as in the
 * multi-unit mode.
 */
public class TicketManager extends TicketManager_MPU {
    public TicketManager(String workTemplateId) {
        super(workTemplateId);
    }
}
