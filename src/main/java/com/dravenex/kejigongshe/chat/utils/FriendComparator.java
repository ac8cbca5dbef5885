/*
 * Orders UserEntity objects by sort key so that "@" comes first, "#" comes last and every other
 * key follows String.compareTo.
 */
package com.dravenex.kejigongshe.chat.utils;

import android.text.TextUtils;

import com.dravenex.kejigongshe.entity.UserEntity;

import java.util.Comparator;

public class FriendComparator implements Comparator<UserEntity> {

    @Override
    public int compare(UserEntity o1, UserEntity o2) {
        // TextUtils.equals lets two null keys compare equal, and checking equality first keeps "@"
        // against "@" from returning -1.
        if (TextUtils.equals(o1.getSort(), o2.getSort())) {
            return 0;
        }
        if (o1.getSort().equals("@")
                || o2.getSort().equals("#")) {
            return -1;
        } else if (o1.getSort().equals("#")
                || o2.getSort().equals("@")) {
            return 1;
        } else {
            return o1.getSort().compareTo(o2.getSort());
        }
    }

}
