/*
 * Plain profile record; implementing Serializable lets the whole object go through Java object
 * serialization.
 */
package com.obdevex.kids.network.response;

import java.io.Serializable;

/**
 * serviceapi getuserinfo 返回的用户资料（与 UpdateUserInfoParams 同字段）
 */
public class GetUserInfoResult implements Serializable {
    public String name;
    public String address;
    public String area;
    public String description;
    public int sex;
    public int age;
}
