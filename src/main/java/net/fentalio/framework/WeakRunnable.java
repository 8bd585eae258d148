/*
 * Base for tasks that reach their target object only through a weak reference. run() resolves the
 * reference and calls run(thiz) only while the target is still alive, so a queued task does not
 * keep it reachable. The constructor also clears the synthetic outer-instance field of an inner or
 * anonymous subclass by reflection, so the subclass does not hold its enclosing object strongly
 * either.
 */
package net.fentalio.framework;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.fentalio.framework.exception.LogEx;

/**
 * 这是一个持若引用This的Runnable,防止内存泄露。
 * @param <WeakThisType>在模棱两可的情况下,可以用Object或Activity代替
 */
public abstract class WeakRunnable<WeakThisType> implements Runnable
{
    private WeakReference<WeakThisType> mWeakThisReference;
    public WeakRunnable(WeakThisType thiz)
    {
        mWeakThisReference = new WeakReference<WeakThisType>(thiz);
        hackFixNoDefaultThisReferenceLeaked();
    }

    /**
     * HACK将this$0fianl引用置为null,防止出现静态Handler和Task持有Activity/View强引用导致内存泄露的警告
     */
    private void hackFixNoDefaultThisReferenceLeaked()
    {
        try{
            // Acts only when the subclass has exactly one constructor whose first parameter type
            // is taken as the outer class. The first synthetic final this$ field of that type is
            // set to null, and any failure is logged while the object stays usable.
            Constructor<?>[] constructors = this.getClass().getDeclaredConstructors();
            if (constructors.length != 1) {return;}//no > 1 constructor
            Class<?>[] parameterTypes = constructors[0].getParameterTypes();
            if(parameterTypes.length==0){return;}//no constructor with default param, no inner frame component
            Class<?> outClassType = parameterTypes[0];
            if(outClassType == null){return;};//no constructor with default param, no inner frame component
            for(Field field : this.getClass().getDeclaredFields()){
                if(field.isSynthetic() //only synthetic field
                        && field.getName().startsWith("this$") //only inner frame component
                        && Modifier.isFinal(field.getModifiers()) //only final field
                        && field.getType() == outClassType){
                    field.setAccessible(true);
                    field.set(this, null);
                    //break out immediately after fix
                    break;
                }
            }
        } catch (Throwable e){
            LogEx.e(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Subclasses should use the passed thiz rather than fields of the enclosing object, because
     * the outer reference may already have been set to null.
     */
    public abstract void run(WeakThisType thiz);
    @Override
    public void run()
    {
        if (mWeakThisReference == null) return;
        WeakThisType thiz = mWeakThisReference.get();
        // The target has been collected, so the task quietly does nothing.
        if(thiz == null) return;
        run(thiz);
    }
}
