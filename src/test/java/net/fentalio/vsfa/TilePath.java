package net.fentalio.vsfa;

/**
 * The start path under the name that the tests of the reports, bills, purchase and account menus knew
 * it by; StartPath does the work (log in, open a tile, follow the started screens, wait for an upload).
 */
final class TilePath extends StartPath {
    final StartPath path = this;

    TilePath() {
        super(false);
    }
}
