/*
 * Data model contract: initialise from a Bundle of extras, which may throw, and save or restore
 * state.
 */
package net.fentalio.vsfa;

import android.os.Bundle;

public interface IBaseModel
{
    void initModelAsync(Bundle extrasFromBundle) throws Exception;

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceStateAsync(Bundle savedInstanceState);
}
