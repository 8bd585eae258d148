/*
 * Lets a subclass supply its own IBaseModel instance and that model's class.
 */
package net.fentalio.vsfa;

public interface IBaseModel4GrandchildrenOverride<T extends IBaseModel>
{
    T requireOverrideDataModel();
    Class<T> getOverrideDataModelClass();
}
