/*
 * Orders items by String.compareTo on getName4Comparator, which is case-sensitive and compares
 * UTF-16 code units; a null name throws NullPointerException.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.Comparator;

/**
 * 名称比较器
 */
public class NameComparator implements Comparator<NameComparator.INameComparator> {
    @Override
    public int compare(INameComparator o1, INameComparator o2) {
        return o1.getName4Comparator().compareTo(o2.getName4Comparator());
    }


    public interface INameComparator{
        void setName4Comparator(String name);
        String getName4Comparator();
    }
}
