/*
 * Lets the user pick a phone area. Each row returns its display name and dialing prefix with
 * result code 10001, then closes. The "no area" row shows only when the caller passes the extra
 * show_no_area as "1". Resume and pause are reported to Umeng analytics.
 */
package com.obdevex.kids.ui.choosephonearea;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.choose_phonenumarea)
public class ChooseNumAreaActivity extends ThemedActivity {

    @ViewById(R.id.country_area_title)
    Title country_area_title;

    @ViewById(R.id.null_rl)
    RelativeLayout null_rl;


    @AfterViews
    void afterViews() {
        initTitle();
        String show_no_area = getIntent().getStringExtra("show_no_area");
        // Only the exact string "1" shows the row; a missing, empty or other value hides it.
        if (!TextUtils.isEmpty(show_no_area) && show_no_area.equals("1")) {
            null_rl.setVisibility(View.VISIBLE);
        } else {
            null_rl.setVisibility(View.GONE);
        }

    }

    private void initTitle() {
        country_area_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        country_area_title.setTitle(getResources().getString(R.string.coutry_area));
    }

    /**
     * Every row returns result code 10001, so the caller tells the choices apart by the "name" and
     * "number" extras, for example "+86" here.
     */
    @Click(R.id.mainland_rl)
    void clickMainland() {
        Intent intent = new Intent();
        intent.putExtra("name", getString(R.string.mainland));
        intent.putExtra("number", "+86");
        setResult(10001, intent);
        finish();
    }

    @Click(R.id.hk_rl)
    void clickHk() {
        Intent intent = new Intent();
        intent.putExtra("name", getString(R.string.hk));
        intent.putExtra("number", "+852");
        setResult(10001, intent);
        finish();
    }

    @Click(R.id.macao_rl)
    void clickMacao() {
        Intent intent = new Intent();
        intent.putExtra("name", getString(R.string.macao));
        intent.putExtra("number", "+853");
        setResult(10001, intent);
        finish();
    }

    @Click(R.id.taiwan_rl)
    void clickTaiwan() {
        Intent intent = new Intent();
        intent.putExtra("name", getString(R.string.taiwan));
        intent.putExtra("number", "+886");
        setResult(10001, intent);
        finish();
    }

    /**
     * This row returns a string resource as the "number" instead of a dialing prefix.
     */
    @Click(R.id.null_rl)
    void clickNullArea() {
        Intent intent = new Intent();
        intent.putExtra("name", getString(R.string.area_num_null_text));
        intent.putExtra("number", getString(R.string.area_num_null));
        setResult(10001, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng can time how long the page is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
