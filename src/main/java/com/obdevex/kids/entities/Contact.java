package com.obdevex.kids.entities;

/**
 * One number of a watch's phone book. category: 1 admin, 2 backup admin, 3 relative, 4 friend.
 */
public class Contact {
    public int category;
    public String relation;
    public String phonenumber;
    /** Name of the number in the phone's own contacts, if any. */
    public String displayName;
    /** White-list entry id (relatives and friends). */
    public String phoneid;
    /** Guardian account (admins). */
    public String careuserid;
    public String careuserkey;
}
