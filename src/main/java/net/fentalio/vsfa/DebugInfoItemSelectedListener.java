/*
 * Runs the Runnable chosen from a single-choice list and ignores a null selection.
 */
package net.fentalio.vsfa;

import net.fentalio.framework.utils.MessageUtils;

class DebugInfoItemSelectedListener implements MessageUtils.OnSingleItemsSelectedListener<Runnable>
{
    @Override
    public void OnSingleItemsSelected(Runnable item)
    {
        if(item != null)
            item.run();
    }
}
