package com.obdevex.kids.ui.welfare;

/** A welfare (operations) page push: what GetuiIntentService stores in prefs "welfare_data". */
public class WelFareData {
    public String htmlurl, imgurl, mediaurl, tflag, title, descinfo, tztitle, tzdescinfo, iftanchu, version;
}
