/*
 * A single shared instance is created on first access and holds a uid and a list of "key=value"
 * strings, which getCode searches.
 */
package com.obdevex.kids.ui.jaltalor;

import java.util.List;

public class JaltalorData {

    private static JaltalorData instance = null;
    private String jaltalor_uid;
    private List<String> codeStr;

    public static JaltalorData getInstance() {
        if (instance == null) {
            instance = new JaltalorData();
        }
        return instance;
    }

    public String getJaltalor_uid() {
        return jaltalor_uid;
    }

    public void setJaltalor_uid(String jaltalor_uid) {
        this.jaltalor_uid = jaltalor_uid;
    }

    public List<String> getCodeStr() {
        return codeStr;
    }

    public void setCodeStr(List<String> codeStr) {
        this.codeStr = codeStr;
    }


    /**
     * Returns the text after the first "=" of the last entry containing str. For ["a=1","ab=2"],
     * getCode("a") returns "2". A null or empty list gives "".
     */
    public String getCode(String str) {
        String s = "";
        if (codeStr == null || codeStr.size() == 0) {
        } else {
            for (int i = 0; i < codeStr.size(); i++) {
                if (codeStr.get(i).contains(str)) {
                    s = codeStr.get(i).split("=")[1];
                }
            }
        }
        return s;
    }
}
