/*
 * Orders TCGroup objects by sort key with "@" first, "#" last and plain string order for all other
 * keys.
 */
package com.dravenex.kejigongshe.chat.utils;

import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.Comparator;

public class GroupComparator implements Comparator<TCGroup> {

    @Override
    public int compare(TCGroup o1, TCGroup o2)
    {
        // Equal keys must return 0 here, or two "@" groups would each sort before the other; "B"
        // against "#" gives -1 because o2 is "#".
        if (o1.getSort().equals(o2.getSort()))
        {
            return 0;
        } else if (o1.getSort().equals("@")
                || o2.getSort().equals("#"))
        {
            return -1;
        } else if (o1.getSort().equals("#")
                || o2.getSort().equals("@"))
        {
            return 1;
        } else {
            return o1.getSort().compareTo(o2.getSort());
        }
    }

}
