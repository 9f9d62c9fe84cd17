/*
 * Drives a children's question screen. On attach it asks the model for the question package
 * version and compares it with the version taken from a local cache folder name. When the package
 * is newer it downloads the zip through QuestionManage, then reads one category's questions off
 * the main thread and shows a random one. A question's image or mp3 is fetched from a URL built
 * from base URLs that arrive with the version result; the download handles are kept so a newer
 * question can cancel older loads. Blackboard reads, writes and clears go to the model, whose
 * results come back through the IQusetionHandler callbacks.
 */
package com.obdevex.kids.ui.iknowledge;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.AiZhiShiVersionResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;
import com.obdevex.kids.utils.AppDefault;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Random;

public class QusetionPresenter implements IQusetionHandler
{
    IChildQuestionView view;
    /**
     * Base URL put in front of a question's uri to fetch its mp3; set by checkVersionSuccess, and
     * while null no voice is fetched.
     */
    private String zipvoiceurl;

    /**
     * Base URL put in front of a question's uri to fetch its image; while null showImage does
     * nothing.
     */
    private String zippictureurl;

    IChildQUestionModel  model;
    Context context;
    private final String userid;
    private final String userkey;
    QuestionBean  questionBean;

    /**
     * "1.0" also means no local package has been found yet: getQuestion treats it, together with
     * an empty list, as a reason to request the version again.
     */
    private String localVersion="1.0";

    /**
     * Questions of the category loaded last, replaced as a whole each time a category file is
     * parsed.
     */
    List<QuestionBean> questionBeanMap;
    QuestionManage  questionManage;
    QuestionMediaPlayManage playManage;

    /**
     * Handles of the image and voice downloads in flight, disposed before another question is
     * shown so a slow earlier download cannot display over it.
     */
    private Disposable disposable_image,disposable_voice;
    private String voicePath;
    /**
     * Index of the category loaded last; -1 means none, so the next switchQuestionCategory call
     * loads instead of only picking another question.
     */
    private int currentPosition=-1;

    private final String terminalid;
    /**
     * User id and key are read once from AppDefault; the terminal id stays fixed and goes with
     * every blackboard request.
     */
    public QusetionPresenter(Context context, String mTerminalid)
    {
        model=new QusetionModel();
        questionManage=new QuestionManage(context);
        playManage=new QuestionMediaPlayManage(this);
        terminalid=mTerminalid;
        this.context=context;
        AppDefault appDefault=new AppDefault();
        userid=appDefault.getUserid();
        userkey=appDefault.getUserkey();
    }
    //动态赋值个view，防止内存泄漏
    public void attach(IChildQuestionView view)
    {
        this.view=view;
        // The version result arrives in checkVersionSuccess, which goes on to load category 0.
        model.getQuestionVersion(userid,userkey,this);
    }

    public void detach()
    {
        if(disposable_voice!=null&&!disposable_voice.isDisposed())
            disposable_voice.dispose();
        if(disposable_image!=null&&disposable_image.isDisposed())
            disposable_image.dispose();
        view=null;
        context=null;
        playManage.release();
    }

    /**
     * 请求到版本号以后进行版本之间比较
     * @param newVersion 新版本
     * @param zipFileUrl 新版本下载地址
     */
    private void checkQuestionVersion(final String newVersion, final String zipFileUrl) {
        // detach clears context, and the version callback can arrive after it.
        if (context == null) return;
        if (context.getExternalCacheDir() != null) {
            // A version folder such as ".../question/ask_2.1" gives localVersion "2.1", the text
            // after the last underscore; plain files are skipped and the first directory with an
            // underscore wins.
            String filePath = context.getExternalCacheDir().getPath() + "/question";
            File file = new File(filePath);
            if (file.isDirectory()) {
                for (File mfile : file.listFiles()) {
                    if (mfile.isFile()) {
                        continue;
                    }
                    String name = mfile.getPath();
                    int start = name.lastIndexOf("_") + 1;
                    if (start != 0) {
                        int end = name.length();
                        localVersion = name.substring(start, end);
                        break;
                    }
                }

                // c starts true, so if either version fails to parse the package is downloaded
                // again; "2.0" against "1.5" gives true and downloads, "1.5" against "1.5" uses
                // the local files.
                boolean c=true;
                try {
                    c=Float.parseFloat(newVersion)>Float.parseFloat(localVersion);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!c) {
                    //不需要更新直接使用本地版本
                    switchQuestionCategory(0);
                    return;
                }
            }
            // Reached when the question folder does not exist or the server version is newer.
            view.showProgress();
            /**
             * 应用升级版本需要重新下载资源文件，删除老文件，执行到这一步的时候还没更新成最新的版本
             */
            questionManage.deleteQuestions(file);
            // On false the old files are already gone, localVersion is left as it was and no
            // category is loaded; progress is hidden either way if a view is still attached.
            questionManage.downLoadZipFile(zipFileUrl, context).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                    if (view != null) {
                        view.hideProgress();
                    }
                    if (aBoolean) {
                        localVersion = newVersion;//用最新版本号覆盖本地版本号
                        switchQuestionCategory(0);
                    }
                }
            });
        } else {
            view.showMessage(context.getString(R.string.check_sdcard));
        }
    }


    /**
     * Positions 0 to 7 map to category folders; any other position updates currentPosition but
     * loads nothing. Choosing the current category again only shows another random question.
     */
    public void switchQuestionCategory(int position)
    {
        if(context==null)return;
        if (context.getExternalCacheDir() != null) {
            if (position==currentPosition){nextquestion();return;}else{currentPosition=position;}
            switch (position) {
                case 0:
                    getQuestion("/preschool/math");
                    break;
                case 1:
                    getQuestion("/preschool/common sense");
                    break;
                case 2:
                    getQuestion("/preschool/Easychinese");
                    break;
                case 3:
                    getQuestion("/preschool/voice");
                    break;
                case 4:
                    getQuestion("/afterschool/earth home");
                    break;
                case 5:
                    getQuestion("/afterschool/society");
                    break;
                case 6:
                    getQuestion("/afterschool/culture");
                    break;
                case 7:
                    getQuestion("/afterschool/science");
                    break;
            }
        } else {
            view.showMessage(context.getString(R.string.check_sdcard));
        }
    }

    private void getQuestion(String questioncategory) {
        if (("1.0").equals(localVersion)) {
            if (questionBeanMap == null || questionBeanMap.size() == 0) {
                // Resetting to -1 makes the switchQuestionCategory(0) that follows the next
                // version check load the category instead of calling nextquestion.
                currentPosition=-1;
                model.getQuestionVersion(userid,userkey,this);
                return;
            }
        }
        // With version "2.1" and category "/preschool/math" the path is
        // <cache>/question/ask_2.1/preschool/math.
        String filePath = new StringBuilder(context.getExternalCacheDir().getPath())
                .append("/question/ask_").append(localVersion).append(questioncategory).toString();

        // Parsing runs on an io thread; the list comes back on the main thread, replaces
        // questionBeanMap and a random question is shown.
        Observable.just(filePath).map(new Function<String, List<QuestionBean>>() {
            @Override
            public List<QuestionBean> apply(@NonNull String s) throws Exception {
                return questionManage.getQuestion(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<QuestionBean>>() {
            @Override
            public void accept(@NonNull List<QuestionBean> questionBeen) throws Exception {
                questionBeanMap=questionBeen;
                nextquestion();
            }
        });
    }
    /**
     * 随机一个问题
     */
    int getRandomQuestion() {
        if (questionBeanMap == null || questionBeanMap.size() == 0) {
            return 0;
        }
        int questionNum;
        do {
            Random random = new Random();
            questionNum = random.nextInt(questionBeanMap.size());
        } while (containTheQuestion(questionNum));
        questionBean = questionBeanMap.get(questionNum);
        return questionNum;
    }

    private boolean containTheQuestion(int qusetionNum) {
        return false;
    }

    public void nextquestion()
    {
        // Stops any voice still playing so it does not overlap the next question.
        playManage.stopPlay();
        getRandomQuestion();
        if (questionBean != null) {
            if (disposable_voice != null && !disposable_voice.isDisposed()) {
                disposable_voice.dispose();
            }
            if (disposable_image != null && !disposable_image.isDisposed()) {
                disposable_image.dispose();
            }
            view.showQuestion(questionBean.question, questionBean.questionNumber);
            // The media kind comes from the uri suffix: "png" shows an image, "mp3" plays voice
            // and hides the image, a trailing "0" only hides it; other endings leave the image
            // view unchanged.
            if (questionBean.uri.endsWith("png")) {
                showImage();
            } else if (questionBean.uri.endsWith("mp3")) {
                playVoice();
                view.setImageViewUnvisiable();
            } else if (questionBean.uri.endsWith("0")) {
                view.setImageViewUnvisiable();
            }
        } else {
            // questionBean is still null only when no question has ever been picked.
            view.showMessage(context.getString(R.string.try_again_later));
        }
    }

    public void nextquestion(int questinNumber)
    {
        int questionNum;
        QuestionBean question = null;
        playManage.stopPlay();
        // Finds the question by its questionNumber, not its list index; one past the list size
        // wraps to 1, so with 20 questions 21 becomes 1. With duplicate numbers the last match
        // wins.
        if(questinNumber==questionBeanMap.size()+1)questionNum=1;else questionNum=questinNumber;
        for (int i = 0; i < questionBeanMap.size(); i++) {
            if (questionBeanMap.get(i).questionNumber == questionNum) {
                question = questionBeanMap.get(i);
            }
        }

        if (question != null) {
            if (disposable_voice != null && !disposable_voice.isDisposed()) {
                disposable_voice.dispose();
            }
            if (disposable_image != null && !disposable_image.isDisposed()) {
                disposable_image.dispose();
            }
            view.showQuestion(question.question, questionNum);
            if (question.uri.endsWith("png")) {
                showImage();
            } else if (question.uri.endsWith("mp3")) {
                playVoice();
                view.setImageViewUnvisiable();
            } else if (question.uri.endsWith("0")) {
                view.setImageViewUnvisiable();
            }
        } else {
            view.showMessage(questionNum+"号题目编码有问题");
        }
    }


    public String getAnswer()
    {
        // Empty string while no question has been picked.
        return (questionBean==null)?"":questionBean.answer;
    }

    private void showImage()
    {
        if (zippictureurl != null) {
            String url = zippictureurl + questionBean.uri;
            downLoadImageOrPicture(url);
        }
    }

    private void playVoice()
    {
        if (zipvoiceurl != null) {
            String downloadVoiceUrl = zipvoiceurl + questionBean.uri;
            // Stops the current playback before the new voice is fetched.
            if (playManage.isPlaying()) {
                playManage.stopPlay();
            }
            downLoadVoice(downloadVoiceUrl);
        }
    }

    private void downLoadImageOrPicture(String url)
    {
        // The download runs on an io thread; on failure the map step returns null, which RxJava 2
        // sends to the error consumer, where it is only printed.
        disposable_image = Observable.just(url).map(new Function<String, Drawable>() {
            @Override
            public Drawable apply(@NonNull String s)
            {
                Drawable drawable = null;
                try {
                    String filePath = questionManage.download(context, s);
                    drawable = Drawable.createFromPath(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return drawable;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Drawable>() {
            @Override
            public void accept(@NonNull Drawable drawable) throws Exception
            {
                if(drawable!=null&&view!=null)
                    view.showPicture(drawable);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception
            {
                throwable.printStackTrace();
            }
        });
    }

    private void downLoadVoice(String url)
    {
        // Same flow as the image download: a null path from a failed download ends in the error
        // consumer.
        disposable_voice = Observable.just(url).map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String s) throws Exception {
                String path = null;
                try {
                    path = questionManage.download(context, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return path;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String filePath) throws Exception
            {
                if (filePath != null) {
                    // Storing the path lets playAnimVoice replay the voice without fetching it
                    // again.
                    playManage.playMedia(filePath, true);
                    voicePath=filePath;
                    view.startVoiceAnimation();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception
            {
                throwable.printStackTrace();
            }
        });
    }


    @Override
    public void checkVersionSuccess(AiZhiShiVersionResult result)
    {
        // The base URLs are stored before the version check so that questions shown afterwards can
        // fetch their media.
        zippictureurl = result.result.zippictureurl;
        zipvoiceurl = result.result.zipvoiceurl;
        checkQuestionVersion(result.result.askversion, result.result.zipurl);
    }

    @Override
    public void getTerminalDataSuccess(TerminalAskDataResult result)
    {
        String reward = result.result.reward;
        // Both view calls check for null because this result can arrive after detach.
        if(view!=null)view.hideProgress();
        if(view!=null)view.setBlackboard(result.result.currentnum,reward);
    }

    @Override
    public void setAIZhiShiBlackboardDataSuccess()
    {
        // Ends the progress shown by setBlackboardData or clearBlackboardData.
        view.hideProgress();
    }

    @Override
    public void onNetworkError()
    {
        // Ends the progress for any failed model request.
        view.hideProgress();
    }


    public void getBlackboardData()
    {
        view.showProgress();
        // The request is asynchronous; progress is hidden in getTerminalDataSuccess or
        // onNetworkError.
        model.getAskData(userid,userkey,terminalid,1,this);
    }

    public void setBlackboardData(int currentnum,String reward)
    {
        view.showProgress();
        // Completion is reported through setAIZhiShiBlackboardDataSuccess.
        model.setAiZhiShiBlackboardData(userid,userkey,terminalid,1,currentnum,reward,this);
    }

    public void clearBlackboardData()
    {
        view.showProgress();
        // Clears the blackboard through the model with the same user, key and terminal as the
        // other calls.
        model.clearAiZhiShiBlackboardData(userid,userkey,terminalid,1,this);
    }

    public void onStop()
    {
        // Passes the stop on to the model.
        model.onStop();
    }

    public void playVoiceAgain(String myanswer)
    {
        // The argument is used as the whole URL, with no base URL in front, unlike playVoice.
        downLoadVoice(myanswer);
    }

    public void playAnimVoice()
    {
        // Replays the last downloaded voice; when none exists it shows a message and stops the
        // animation the view started.
        if(voicePath==null||voicePath.isEmpty())
        {
            view.showMessage(context.getString(R.string.radio_con_not_play));
            view.stopVoiceAnimation();
            return;
        }
        playManage.playMedia(voicePath,false);
    }

    public void stopFrameAnimation()
    {
        view.stopVoiceAnimation();
    }

    public boolean isPlayingVoice() {return playManage.isPlaying();}

    public void stopVoicePlay() {
        // Checks isPlaying first so stopPlay runs only while something is playing.
        if(playManage.isPlaying())playManage.stopPlay();
    }
}
