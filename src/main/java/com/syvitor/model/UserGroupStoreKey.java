/*
 * Composite key of user group id and store id, with ordering, equality and hashing that all use
 * both parts. compareTo orders by group first, then store. hashCode is userGroupId + 31 × storeId,
 * so group 2 with store 3 gives 2 + 93 = 95.
 */
package com.syvitor.model;

import com.syvitor.repository.RepositoryKey;

import java.util.Objects;

public class UserGroupStoreKey extends RepositoryKey<UserGroupStoreKey> {

private Integer userGroupId, storeId;

    public  int getUserGroupId(){
        // Unboxes the stored Integer, so a null group id throws here.
        return this.userGroupId;
    }
    public  Integer getStoreId(){
        return this.storeId;
    }
    public int compareTo(UserGroupStoreKey arg) {
        if (Objects.equals(this.userGroupId, arg.userGroupId) && Objects.equals(this.storeId, arg.storeId)){
            return 0;
        }else if (!Objects.equals(this.userGroupId, arg.userGroupId)) {
            return this.userGroupId.compareTo(arg.userGroupId);
        }else{
            return this.storeId.compareTo(arg.storeId);
        }
    }

    public int hashCode() {
        return (  this.userGroupId.hashCode() + 31 * this.storeId.hashCode() );
    }

    public boolean equals(Object arg)
    {
        boolean ret = true;
        if (arg == this)
            ret = true;
        else if (arg == null || !(arg instanceof UserGroupStoreKey))
            ret = false;
        else {
            UserGroupStoreKey pk = UserGroupStoreKey.class.cast(arg);
            // Both ids must be equal for keys to be equal, matching compareTo returning 0 and
            // hashCode.
            ret = storeId.equals(pk.storeId) && userGroupId.equals(pk.userGroupId);
        }

        return ret;
    }


}
