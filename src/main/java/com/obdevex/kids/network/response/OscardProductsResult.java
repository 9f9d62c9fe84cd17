/*
 * Holds the product catalogue, where each Data groups Product entries under a name. Product
 * implements Serializable while Data does not. Its flags are strings, so they are compared with
 * "1".equals(...) rather than ==.
 */
package com.obdevex.kids.network.response;

import java.io.Serializable;
import java.util.List;

public class OscardProductsResult {
    public int code;
    public List<Data> result;

    public static class Data {
        public String productname;
        public List<Product> productpay;
    }

    public static class Product implements Serializable {
        public String productpayid;
        public String producturl;
        /** "1" 免费 */
        public String iffree;
        /** "1" 已购买 */
        public String ifbuy;
        public String money;
        public String productname;
        public String productdec;
        public String productpicnum;
        public String productdownnum;
        public String productsize;
        public String orderid;
    }
}
