package net.fentalio.vsfa.v002v.entity;

import java.util.Comparator;

/**
 * 时间戳比较器: the most recently added item comes first.
 */
public class TimestampComparator implements Comparator<TimestampComparator.ITimestampComparator> {
    @Override
    public int compare(ITimestampComparator o1, ITimestampComparator o2) {
        return Long.compare(o2.getTimestamp(), o1.getTimestamp());
    }

    public interface ITimestampComparator {
        void setTimestamp(long timestamp);

        long getTimestamp();
    }
}
