/*
 * Draws a step-progress bar whose nodes are child views inflated in addView, lit layout for
 * indexes up to currentLight, and whose connecting lines are painted in onDraw. onDraw also places
 * each child at an even spacing across the width, so node positions and line ends share one
 * spaceWidth. setProcess rebuilds the children and redraws. setMaxLight and setCurrentLight only
 * store values, so node layouts change at the next setProcess and lines at the next draw.
 */
package com.ml.yx.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ml.yx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of lightSize nodes joined by line segments. Nodes up to currentLight and their segments
 * are lit, and the next segment fills by currentIndex/currentMaxSize.
 */
public class VideoPlayPrcessView extends LinearLayout {
    private static final String TAG = "VideoPlayPrcessView";
    private int currentIndex = 0;
    private int currentMaxSize = 4;
    private int lightSize = 5;
    private int currentLight = 0;
    private Paint paint = new Paint();
    private final Context mContext;

    public VideoPlayPrcessView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        init();
        addView();
    }

    private void init(){
        // LinearLayout skips onDraw by default; without this the segments would never be drawn.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6f);
    }
    public void setProcess(int currentIndex ,int currentMaxSize){
        // Rebuilding here is what makes earlier setMaxLight and setCurrentLight calls show on the
        // nodes.
        addView();
        this.currentIndex = currentIndex;
        this.currentMaxSize = currentMaxSize;
        Log.i(TAG, "setProcess: currentIndex:"+currentIndex+"  currentMaxSize:"+currentMaxSize);
        invalidate();
     }
     public void setMaxLight(int maxSize){
         this.lightSize = maxSize;
     }
     public void setCurrentLight(int currentLight){
         this.currentLight = currentLight;
     }
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i=0 ; i<lightSize ; i++){
           View view = getChildAt(i);
           if(view != null){
               // Spreads the nodes evenly across the width. For example, width 500, node 50 and
               // lightSize 5 give spaceWidth 112.5 and nodes at 0, 112.5, 225, 337.5 and 450.
               float childWidth = getWidth()-view.getWidth();
               // lightSize must be at least 2, or the divisor is 0.
               float spaceWidth = childWidth/(lightSize-1);
               view.setX((int) (spaceWidth*i));
               float startY = view.getY()+view.getHeight()/2f;
               float endY = view.getY()+view.getHeight()/2f;
               // Segment i runs from the centre of node i-1 to the centre of node i; with node
               // width 50 and spaceWidth 112.5, segment 1 runs from 25 to 137.5, and segment 0
               // starts left of the view at -87.5.
               float startX =  spaceWidth *(i-1)+view.getWidth()/2f;
               float endX = startX;
               if(i <= currentLight){
                   endX = startX+spaceWidth;
                   paint.setColor(Color.parseColor("#FF665E0A"));
               }else{
                   // currentMaxSize above 0 keeps the fraction from dividing by zero; otherwise
                   // the next segment is drawn fully unlit.
                   if(i == currentLight+1 && currentMaxSize>0){
                       // Example: currentIndex 2 of currentMaxSize 4 gives currentSP 56.25, so
                       // 56.25 px are drawn first and the rest in the unlit colour. The first part
                       // keeps the colour set for node i-1, the lit colour when currentLight is 0
                       // or more.
                       float currentSP = spaceWidth*currentIndex/currentMaxSize;
                       endX = startX+currentSP;
                       canvas.drawLine(startX,startY,endX,endY,paint);
                       startX = endX;
                       endX = startX+spaceWidth-currentSP;
                       paint.setColor(Color.parseColor("#FF2A2A2A"));

                   }else{
                       endX = startX+spaceWidth;
                       paint.setColor(Color.parseColor("#FF2A2A2A"));

                   }
               }
               canvas.drawLine(startX,startY,endX,endY,paint);
           }
        }

        // Children are drawn after onDraw, so the nodes cover the line ends.
        super.onDraw(canvas);
    }

    private void addView(){
        // Clears earlier nodes so each call leaves exactly lightSize children.
        removeAllViews();
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i<lightSize; i++){
            View view ;
            if( i <= currentLight){
                // Inflating against this without attaching gives the child LinearLayout
                // parameters; addView below attaches it.
                view = LayoutInflater.from(mContext).inflate(R.layout.level_live_item,this,false);
             }else{
                 view = LayoutInflater.from(mContext).inflate(R.layout.level_live_item_unselect,this,false);
             }
              addView(view);
        }
        Log.i(TAG, "addView: currentLight:"+currentLight+"  lightSize:"+lightSize);
    }
}
