/*
 * Shows the store tab, which loads a fixed store page in the SDK's YouzanBrowser and signs the
 * user in to it in the background. onViewCreated starts the page load and a LoginThread. The
 * thread posts its result to a StaticHandler built in the constructor, and handleMessage either
 * syncs the returned token into the browser (what 10) or shows a failure toast (what 20). The
 * WebViewClient and WebChromeClient share the isSuccess and isError flags. They hide the host's
 * progress indicator once loading reaches 100 and swap the browser for a reload button on a load
 * error. Scrolling past 32dp reveals the title and the first share button, and both share buttons
 * open the same share dialog.
 */
package com.obdevex.kids.ui.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.logic.ShareService;
import com.obdevex.kids.ui.home.OnObserveScrollChangedListener3;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.view.ObserveScrollView3;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MallFragment extends BaseFragment implements IHandler {

    /**
     * Set in onCreateView and returned by getContentView.
     */
    public View view;
    /**
     * Becomes true only when a page finishes without an error reported since the previous finish.
     */
    private boolean isSuccess=false;
    /**
     * Set by onReceivedError and cleared on the next onPageFinished, so each load starts clean.
     */
    private boolean isError=false;
    /**
     * Created in the constructor, so it exists before onViewCreated starts the login thread.
     * handleMessage is this fragment's IHandler method.
     */
    private Handler handler;
    private ImageView yz_share;
    private ImageView yz_share2;

    private ObserveScrollView3 mall_scrollview;
    private TextView mall_title;
    private ShareService shareService;
    private TextView reload;

    @Override
    public int getTabImageId() {
        return R.drawable.tab_store;
    }

    @Override
    public int getTabTextId() {
        return R.string.store;
    }

    private YouzanBrowser youzanBrowser;

    public MallFragment() {
        this.handler = new StaticHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Configures the shared ImageLoader with default settings each time the view is created,
        // before the layout is inflated.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
        view = inflater.inflate(R.layout.fragment_mall, container, false);
        return view;
    }

    public View getContentView() {
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        youzanBrowser = (YouzanBrowser) view.findViewById(R.id.youzanBrowser);
         ((BaseActivity)getActivity()).showProgress();
        youzanBrowser.loadUrl(com.obdevex.kids.network.Host.of("https://h5.youzan.com/v2/feature/eLbmZ05CB4"));
        yz_share = (ImageView) view.findViewById(R.id.yz_share);
        yz_share2 = (ImageView) view.findViewById(R.id.yz_share2);
        mall_title = (TextView) view.findViewById(R.id.mall_title);
        mall_scrollview = (ObserveScrollView3) view.findViewById(R.id.mall_scrollview);
        reload = (TextView) view.findViewById(R.id.reload);
        shareService = new ShareService();
        yz_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        yz_share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        // The 32dp threshold is converted to pixels once, then compared with every scroll
        // position.
        final int height = DensityUtil.dip2px(getActivity(), 32);
        mall_scrollview.setOnScrollChangedListener3(new OnObserveScrollChangedListener3() {
            @Override
            public void onScrollChanged(int top, int oldTop) {
                Logger.i("MallFragment_top = " + top);
                Logger.i(height);
                // Below the threshold the title and first share button are hidden. At or past it
                // they are shown, and yz_share2 is never toggled here.
                if (top < height) {
                    mall_title.setVisibility(View.GONE);
                    yz_share.setVisibility(View.GONE);
                } else {
                    mall_title.setVisibility(View.VISIBLE);
                    yz_share.setVisibility(View.VISIBLE);
                }
            }
        });


        youzanBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.i("url=      =" + url);
                // Returning false lets the WebView load every URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finish that follows an error in the same load leaves isSuccess false. isError
                // is then reset for the next load.
                if(!isError)
                {
                    isSuccess=true;
                }
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload reports errors for any resource of the page, not only the main
                // document. Any such error hides the browser and shows the reload button.
                super.onReceivedError(view, request, error);
                isError=true;
                isSuccess=false;
                youzanBrowser.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }
        });

        youzanBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 100 means the load is complete. The try catches the failure when the fragment
                // has no activity by then.
                if (newProgress == 100) {
                    try {
                        ((BaseActivity)getActivity()).hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).showProgress();
                // Restores the browser before loading the same page again. The flags are left for
                // the client callbacks to set.
                youzanBrowser.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                youzanBrowser.loadUrl(com.obdevex.kids.network.Host.of("https://h5.youzan.com/v2/feature/eLbmZ05CB4"));
            }
        });


        // Runs the login off the main thread because OkHttp's execute blocks. The result comes
        // back only through the handler.
        new Thread(new LoginThread(handler)).start();


    }

    @Override
    public void handleMessage(Message msg) {
        // what 10 carries a YouzanToken in obj, which sync hands to the browser. what 20 shows a
        // toast only if the fragment is still attached.
        switch (msg.what) {
            case 10: {
                YouzanToken youzanToken = (YouzanToken) msg.obj;
                youzanBrowser.sync(youzanToken);
                break;
            }
            case 20: {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "登录失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;
            }

        }
    }

    private void share() {
        // Shares the fixed store page, using the browser's current page title as the description.
        String shareUrl = "https://h5.youzan.com/v2/feature/eLbmZ05CB4";

        Logger.i("shareUrl=" + shareUrl);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle("超值！和相伴优选商城拼团");
        web.setThumb(new UMImage(getActivity(), R.drawable.share_thumb));
        web.setDescription(youzanBrowser.getTitle());

        shareService.showCustomDialog(getActivity(), web, !TextUtils.isEmpty("YOUR_QQ_APP_ID"));
    }

    /**
     * Returns true when the browser went back within its own history, so the caller should stop
     * there. False lets the caller handle the back press.
     */
    public boolean onBackPressed() {
        if (youzanBrowser.pageCanGoBack()) {
            youzanBrowser.pageGoBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static, so it holds no reference to the fragment, only to the handler it reports to.
     */
    static class LoginThread implements Runnable {

        private Handler handler;

        public LoginThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            String url = com.obdevex.kids.network.Host.of("https://uic.youzan.com/sso/open/login");
            OkHttpClient client = new OkHttpClient();
            AppDefault appDefault=new AppDefault();
            // Form post with the client fields and the current user id from AppDefault.
            RequestBody formBody = new FormBody.Builder()
                    .add("client_id", "YOUR_CLIENT_ID")
                    .add("client_secret", "YOUR_CLIENT_SECRET")
                    .add("kdt_id", "YOUR_KDT_ID")
                    .add("open_user_id",  appDefault.getUserid())
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                // The body is read in full. The status code is only printed, and success is
                // decided by the JSON "msg" field alone.
                String res = response.body().string();
                System.out.println("youzan-login " + response.code());

                JSONObject jsonObject = new JSONObject(res);
                // Any msg other than the exact expected success text sends what 20.
                if (!TextUtils.isEmpty(jsonObject.getString("msg")) && jsonObject.getString("msg").equals("登录成功")) {
                    // The data field is parsed again from its string form. Each put rewrites a key
                    // with its own value, so a missing key throws JSONException and ends in the
                    // catch below.
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                    jsonObject1.put("access_token", jsonObject1.getString("access_token"));
                    jsonObject1.put("cookie_key", jsonObject1.getString("cookie_key"));
                    jsonObject1.put("cookie_value", jsonObject1.getString("cookie_value"));
                    Message m = Message.obtain();
                    m.what = 10;
                    m.obj = new YouzanToken(jsonObject1);
                    handler.sendMessage(m);
                } else {
                    handler.sendEmptyMessage(20);
                }
            } catch (Exception e) {
                // Any failure, whether network, parsing or a missing key, is reported to the
                // handler as what 20.
                e.printStackTrace();
                handler.sendEmptyMessage(20);
            }

        }
    }
}
