package com.obdevex.kids.ui.diary;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.growup.GrowUpActivity;

import org.androidannotations.annotations.EActivity;

/** The diary card's screen: the growup diary. */
@EActivity(R.layout.activity_diary)
public class DiaryActivity extends GrowUpActivity {
}
