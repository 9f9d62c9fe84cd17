/*
 * Holds profile fields for a user update under a fixed syschannel value and no cmd field; the
 * constructor also derives fileextraname from filename.
 */
package com.obdevex.kids.network.request;

public class UpdateUserInfoParams {

    private String syschannel = "和相伴-和相伴";
    public String userid;
    public String userkey;
    private String name;
    private String address;
    private String area;
    private String description;
    private int sex;
    private int age;
    public String filename;
    public String fileextraname;

    public UpdateUserInfoParams(String userid,String userkey,String name,String address,String area,String description,int sex,int age,String filename){
        this.userid = userid;
        this.userkey = userkey;
        this.name = name;
        this.address = address;
        this.area = area;
        this.description = description;
        this.sex = sex;
        this.age = age;
        this.filename = filename;
        // A null filename leaves fileextraname null. Otherwise the text after the last dot is
        // kept, so "photo.jpg" gives "jpg"; with no dot lastIndexOf returns -1, so +1 is 0 and the
        // whole name is kept, "photo" gives "photo".
        if(filename != null){
            this.fileextraname = filename.substring(filename.lastIndexOf(".") + 1);
        }
    }

}
