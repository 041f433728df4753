/*
 * Plays a countdown of numbered images and voice clips, then a "go" image, inside a LinearLayout.
 * startMyAnimotion resets count and playIndex and calls addAnimation. Each step fades in over
 * startTime, then MyAnimatorListener2 posts a delayed message to mHandler, the handler starts the
 * fade-out, and MyAnimatorListener decrements count and picks the next number, the go step or the
 * end. count, playIndex, isAnimating and isStop are shared by all these callbacks, and stopAudio
 * sets isStop so the chain halts at its next check. A listener must be set before starting,
 * because startMyAnimotion calls it without a null check.
 */
package com.ml.yx.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ml.yx.R;
import com.ml.yx.YouXinApplication;
import com.ml.yx.manager.AudioPlayManager2;

/**
 * 动画倒计时
 **/
public class CountdownView extends LinearLayout {
    /**
     * 回调接口
     */
    public interface AnimationEndListener{
        /**
         * Called once the go fade-out ends and count has dropped below zero; isAnimating is
         * already false by then, so a new run may be started from here.
         */
        void endAnimation();
        /**
         * Called at the start of a run, before the first image fades in.
         */
        void startAnimation();
        /**
         * Called right after startAnimation; stopVolume is its pair, sent when the go clip
         * finishes playing.
         */
        void startVolume();
         void stopVolume();
    }
    /**
     * countAll is the number of numbered steps before "go"; a run counts from it, at most from the
     * three images. count-1 indexes viewBgs and playIndex indexes the four sound clips from the clip
     * of count on, so the images and the sounds count, ..., 1, go line up.
     */
    private int countAll = 3;

    private static final String TAG = "CountdownView";

    private RelativeLayout rootRl;
    private TextView msgTv;

    /**
     * Steps down once per fade-out: values from countAll to 1 show number images, 0 shows go, and
     * -1 ends the run.
     */
    private int count = countAll;
    /**
     * Each step is a startTime fade-in, a runningTime hold and an endTime fade-out, so one number
     * lasts 200 + 600 + 200 = 1000 ms.
     */
    private final int startTime = 200;
    private final int runningTime = 600;
    private final int endTime = 200;
    /**
     * Blocks a second start while a chain of animations is running.
     */
    private boolean isAnimating = false;
    private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    private int playIndex = 0;

    private int genderType = 1;
    private AnimationEndListener myAnimationEndListener;

    /**
     * Both arrays are ordered 3, 2, 1, go, so playIndex picks the same position in either voice.
     */
    private int[] femaleSounds = {R.raw.countdow_female_3,R.raw.countdow_female_2,R.raw.countdow_female_1,R.raw.countdow_female_go};
    private int[] maleSounds = {R.raw.countdow_male_3,R.raw.countdow_male_2,R.raw.countdow_male_1,R.raw.countdow_male_go};
    /**
     * Indexed by count - 1, so index 0 holds the image for 1 and index 2 the image for 3.
     */
    private int[] viewBgs = {R.mipmap.ic_countdown_1,R.mipmap.ic_countdown_2,R.mipmap.ic_countdown_3};

    public CountdownView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);


        this.mContext = mContext;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout directly under this view, so its children can
        // be found on either this or contentView.
        View contentView = vi.inflate(R.layout.countdown_view_layout, this);
        rootRl = findViewById(R.id.rl_root);
        msgTv = contentView.findViewById(R.id.tv_text);
        //通过Activity,初始化上下文

        AudioPlayManager2.getInstance().init(mContext);
    }
    public void setGenderType(int type){
        this.genderType = type;
    }

    /**
     * 开始动画
     */
    public void startMyAnimotion() {
        if (!isAnimating) {
            isAnimating = true;
            isStop = false;
            // Each run counts from countAll, and playIndex starts at the clip of that number.
            count = Math.min(countAll, viewBgs.length);
            // With femaleSounds.length 4: count 3 gives 0 (clip 3), count 2 gives 1 (clip 2),
            // count 1 gives 2 (clip 1).
            playIndex = femaleSounds.length - 1 - count;
            if (getVisibility() != View.VISIBLE)
                setVisibility(View.VISIBLE);
            myAnimationEndListener.startAnimation();
            myAnimationEndListener.startVolume();
            addAnimation();

        }
    }
    /**
     * A value below 1 keeps the previous countAll, and a value set here stays for every later run
     * started without one.
     */
    public void startMyAnimotion(int countAllNub) {
        if(countAllNub>=1){
            this.countAll=countAllNub;
        }
        startMyAnimotion();
    }
    public void startMyAnimotion(int countAllNub,AnimationEndListener myAnimationEndListener) {
        if(countAllNub>=1){
            this.countAll=countAllNub;
        }
        // Replaces any listener set earlier, before the run starts.
        this.myAnimationEndListener = myAnimationEndListener;
        startMyAnimotion();
    }

    public void setMyAnimationEndListener(AnimationEndListener myAnimationEndListener) {
        this.myAnimationEndListener = myAnimationEndListener;
    }

    //淡入效果
    private void addAnimation() {

        // A stopped run ends here with no further animation or sound.
        if (isStop) {
            AudioPlayManager2.getInstance().stopSound();
            return;
        }

        // For example, count 3 shows ic_countdown_3 and count 1 shows ic_countdown_1.
        msgTv.setBackgroundResource(viewBgs[count - 1]);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootRl,"alpha",0,1f);
        // Scale runs from 1 to 1, which puts the view back at full size after an earlier run's
        // endGoAnimation left scaleX and scaleY at 0.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this,"scaleX",1f,1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this,"scaleY",1f,1f);

        AnimatorSet ani = new AnimatorSet();
        ani.setDuration(startTime);
        ani.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        // Type 1 makes the handler follow with endNubAnimation after the hold.
        ani.addListener(new MyAnimatorListener2(1));
        ani.start();
        paySound();//播放声音
    }

    /***
     * 淡出效果
     */
    private void endNubAnimation() {

        if (isStop) {
            AudioPlayManager2.getInstance().stopSound();
            return;
        }

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootRl,"alpha",1,0f);

        AnimatorSet ani = new AnimatorSet();
        ani.setDuration(endTime);
        ani.play(alphaAnimator);
        // Its onAnimationEnd decrements count and chooses the next step.
        ani.addListener(new MyAnimatorListener());
        ani.start();
    }
    private void addGoAnimation() {
        msgTv.setBackgroundResource(R.mipmap.ic_countdown_go);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootRl,"alpha",0,1f);
        // Pops the view in with a slight overshoot to 1.1 before settling at 1.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this,"scaleX",0f,1.1f,1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this,"scaleY",0f,1.1f,1f);

        AnimatorSet ani = new AnimatorSet();
        ani.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        ani.setDuration(startTime);
        // Type 2 makes the handler follow with endGoAnimation after the hold.
        ani.addListener(new MyAnimatorListener2(2));
        ani.start();

        paySound();
    }
    private void endGoAnimation(){
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootRl,"alpha",1f,0f);
        // Leaves the view at scale 0 until the next run's addAnimation restores it.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this,"scaleX",1f,1.1f,0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this,"scaleY",1f,1.1f,0f);

        AnimatorSet ani = new AnimatorSet();
        ani.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        ani.setDuration(endTime);
        ani.addListener(new MyAnimatorListener());
        ani.start();
    }
    public class MyAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Trace for countAll 3: fade-outs take count 3 to 2 to 1 (numbers), then 1 to 0 (go
            // step), then 0 to -1 after the go fade-out, which ends the run.
            count--;
            if (count < 0) {
                isAnimating = false;
                if(myAnimationEndListener!=null)
                    myAnimationEndListener.endAnimation();
            } else
            if (count == 0){
                addGoAnimation();
            }
            else {
                addAnimation();
            }
        }
    }
    public class MyAnimatorListener2 extends AnimatorListenerAdapter {
        private int type;
        public MyAnimatorListener2(int type) {
            this.type = type;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (isStop) {
                AudioPlayManager2.getInstance().stopSound();
            } else {
                // The hold is a delayed message, so mHandler rechecks isStop when it fires
                // runningTime (600 ms) later.
                mHandler.sendEmptyMessageDelayed(type, runningTime);
            }
        }
    }
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the view; what 1 leads to the number fade-out and any other value to the go
     * fade-out.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!isStop){
                if(msg.what==1){
                    endNubAnimation();
                }else{
                    endGoAnimation();
                }
            }
        }
    };
    public boolean isStop = false;
    private Context mContext;
    public void paySound() {
        // The voice follows the application's isMaleCoach flag, not genderType. playIndex advances
        // once per number and once for "go", reaching index 3 on the go clip.
        int rid = (YouXinApplication.getInstance().isMaleCoach ? maleSounds : femaleSounds)[playIndex++];
        AudioPlayManager2.getInstance().playSound(rid, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                AudioPlayManager2.getInstance().stopSound();
                // Only the go clip ends the volume phase begun by startVolume; completion of a
                // number clip just stops the sound.
                if(rid ==R.raw.countdow_female_go || rid ==R.raw.countdow_male_go){
                    myAnimationEndListener.stopVolume();
                }
            }
        });
    }

    public void stopAudio() {
        // Sets isStop so that pending steps stop at their next check, and lets a new run start.
        isStop = true;
        // Clearing isAnimating lets startMyAnimotion run again at once, and that call resets
        // isStop to false.
        isAnimating = false;
        AudioPlayManager2.getInstance().stopSound();
    }
}
