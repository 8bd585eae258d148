/*
 * Abstract fragment base bound to a state manager type, adding one argument key for a work step
 * entity's JSON.
 */
package net.fentalio.vsfa.v001v.common;

public abstract class WorkBaseFragment<T extends IStateManager> extends WorkSuperBaseFragment<T> {
    public static final String ARGUMENTS_EXTRA_KEY_STR_MS139_ENTITY_JSON = "MS139_WorkStepEntity JSON Entity";

}
