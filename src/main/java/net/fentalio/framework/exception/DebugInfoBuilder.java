/*
 * Collects debug text by appending objects in order to one internal buffer, which is read back
 * with toString and emptied with close.
 */
package net.fentalio.framework.exception;

public class DebugInfoBuilder
{
    private final StringBuilder strDebugInfo = new StringBuilder();

    /**
     * Each argument goes through StringBuilder.append(Object), so a null element adds the text
     * "null".
     */
    public void append(Object... msg) {
        for (Object s : msg) {
            this.strDebugInfo.append(s);
        }
    }

    @Override
    public String toString() {
        return strDebugInfo.toString();
    }

    public void close()
    {
        try {
            // Trimming after the delete also gives back the buffer's capacity, not just its
            // contents.
            this.strDebugInfo.delete(0, strDebugInfo.length());
            this.strDebugInfo.trimToSize();
        } catch (Exception e) {LogEx.e(getClass().getName(), e);}
    }
}
