/*
 * Holds a picture list reply, one Pic per image with its URL and name.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class OscardPicturesResult {
    public int code;
    public List<Pic> result;

    public static class Pic {
        public String picurl;
        public String picname;
    }
}
