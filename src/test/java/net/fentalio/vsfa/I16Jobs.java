package net.fentalio.vsfa;

/**
 * The start path under the name that issue 16's job tests knew it by; StartPath does the work (log in,
 * open a tile by its name, follow the started screens, wait for an upload, read the server's rows).
 */
final class I16Jobs extends StartPath {
    final StartPath path = this;

    I16Jobs() {
        super(false);
    }
}
