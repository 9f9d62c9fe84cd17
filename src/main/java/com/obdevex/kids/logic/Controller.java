package com.obdevex.kids.logic;

import android.net.Uri;
import android.text.TextUtils;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.utils.ImageUris;

import java.util.List;

public class Controller
{
    public static int getDefaultIcon(String imei, int gender)
    {
        return R.mipmap.laoren_icon;
    }

    public static boolean isOldCid(String cid)
    {
        return cid.length() == 16 && cid.endsWith("1");
    }

    public static boolean isPetCid(String cid)
    {
        return cid.length() == 16 && cid.toUpperCase().endsWith("A");
    }

    public static int extName2Type(String extName)
    {
        switch (extName)
        {
            case "png":
                return 1;
            case "jpg":
                return 2;
            case "bmp":
                return 3;
            default:
                return 0;
        }
    }

    public static String type2ExtName(int type)
    {
        switch (type)
        {
            case 1:
                return "png";
            case 2:
                return "jpg";
            case 3:
                return "bmp";
            default:
                return "unknown";
        }
    }

    public static QueryGroupInfoResult.Data findByOpenId(List<QueryGroupInfoResult.Data> datas, String openId)
    {
        if (datas.size() == 0)
        {
            QueryGroupInfoResult.Data data = new QueryGroupInfoResult.Data();
            data.openuserid = "";
            data.openuserkey = "";
            data.openuserterminalid = "";
            data.relation = "";
            return data;
        }
        for (QueryGroupInfoResult.Data data : datas)
        {
            if (data.openuserid.equals(openId))
                return data;
        }
        return datas.get(0);
    }

    public static Uri getUserIcon(QueryGroupInfoResult.Data data)
    {
        if (!TextUtils.isEmpty(data.openuserimageurl))
            return Uri.parse(data.openuserimageurl);
        else
            return ImageUris.getResUri(R.mipmap.head_icon);
    }
}
