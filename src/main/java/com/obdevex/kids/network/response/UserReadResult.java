/*
 * Reply for one terminal id with four lists of user-side entities: authorization passes,
 * authorization phones, owner changes and kicked users, each typed by its entity class.
 */
package com.obdevex.kids.network.response;

import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;

import java.util.List;

public class UserReadResult {
    public int code;
    public Result result;

    public static class Result {
        public String terminalid;
        public List<AuthPass> authpass;
        public List<AuthPhone> authphone;
        public List<OwnerChange> ownerchange;
        public List<KickUser> kickuser;
    }
}
