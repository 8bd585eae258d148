/*
 * Supplies a Context and returns a state manager of the requested class.
 */
package net.fentalio.vsfa.v001v.common;

import android.content.Context;

public interface IStateManagerMapper {
    Context getContext();

    <T extends IStateManager> T getStateManager(Class<T> clazz);
}
