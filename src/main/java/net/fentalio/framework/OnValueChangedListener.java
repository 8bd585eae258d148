package net.fentalio.framework;

/**
 * Told when a value changes, or when it was set again to the same value.
 */
public interface OnValueChangedListener<T> {
    void onValueChanged(T oldValue, T newValue);

    void onValueNoChanged(T value);
}
