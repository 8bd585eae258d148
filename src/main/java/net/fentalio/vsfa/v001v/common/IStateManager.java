/*
 * The contract for state that can be checked against a saved Bundle, saved into it, or cleared for
 * a Context.
 */
package net.fentalio.vsfa.v001v.common;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public interface IStateManager {
    List<String> check(Context context, Bundle savedInstanceState);

    Boolean save(Context context, Bundle savedInstanceState) throws Exception;

    void clear(Context context);
}
