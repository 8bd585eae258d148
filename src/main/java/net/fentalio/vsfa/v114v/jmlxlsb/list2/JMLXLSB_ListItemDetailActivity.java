package net.fentalio.vsfa.v114v.jmlxlsb.list2;

/**
 * The sales report detail of the commission list (list2): the same screen as the report list's.
 */
public class JMLXLSB_ListItemDetailActivity extends net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListItemDetailActivity {
}
