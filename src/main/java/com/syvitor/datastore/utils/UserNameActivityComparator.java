/*
 * Moves activities that belong to the session's user, matched by user name without regard to case,
 * ahead of all others.
 */
package com.syvitor.datastore.utils;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.model.Activity;

import java.util.Comparator;

public class UserNameActivityComparator implements Comparator<Activity> {

    @Override
    public int compare(Activity lhs, Activity rhs) {

        String userName = SyviTorApplication.getInstance().getSession().userName;
        if(userName.equalsIgnoreCase(lhs.getUserName())){
            if(userName.equalsIgnoreCase(rhs.getUserName())){
                // Two activities in the same group compare equal, so a stable sort such as
                // Collections.sort keeps their existing relative order.
                return 0;
            }else{
                return -1;
            }
        }else{
            if(userName.equalsIgnoreCase(rhs.getUserName())){
                return 1;
            }else{
                return 0;
            }
        }
    }
}
