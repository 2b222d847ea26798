/*
 * A prize-wheel view that draws a wheel bitmap and then a pointer bitmap rotated by the current
 * angle. A background thread raises that angle by a shrinking step every 20 ms and posts a redraw,
 * so the pointer slows as it turns. startRotate picks a weighted sector with set_destdegree, which
 * also sets the target angle. It then takes the first step from get_degreeadd and resets the
 * angle. The angle fields are shared with the worker thread under synchronized blocks on the view.
 */
package com.garnetor.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garnetor.jinblog.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class zhuanpanView extends View implements Runnable{
    private Bitmap panpic,panhandpic;                       //两张图
    private Matrix panRotate=new Matrix();                  //转盘矩阵
    private Matrix panhandTrans=new Matrix();               //指针矩阵
    private volatile int degree=0,degreeAdd=0,destdegree=360*6+60;   //角度，增角，目标角度
    private volatile boolean flagRotate=false;                       //旋转标记
    private Thread t;                                       //角度线程
    private int centerX,centerY;                            //旋转中心点

    public zhuanpanView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        Resources resources=context.getResources();
        panpic=decodeRaw(resources,R.drawable.table);
        panhandpic=decodeRaw(resources,R.drawable.pointer);

        // Half the pointer's size, so the pointer spins about its own middle.
        centerX=(int)panhandpic.getWidth()/2;
        centerY=(int)panhandpic.getHeight()/2;

        t=new Thread(this);
        t.start();
    }

    private static Bitmap decodeRaw(Resources resources,int id){
        InputStream in=resources.openRawResource(id);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already starts a thread, so this only restarts one after a detach has
        // cleared t.
        if(t==null){
            t=new Thread(this);
            t.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(t!=null){
            // Interrupting wakes the sleep in run, which then leaves its loop through
            // InterruptedException.
            t.interrupt();
            t=null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(panpic,panRotate,null);                           //输出转盘
        panhandTrans.setRotate(degree,centerX,centerY);                     //计算指针矩阵
        canvas.drawBitmap(panhandpic,panhandTrans,null);                    //输出指针
        panhandTrans.setTranslate(centerX-panhandpic.getWidth()/2,
                centerY-panhandpic.getHeight()/5*3);   //转换下次，下下次图片的起始坐标
    }

    //线程，负责不断的生成角度，通知视图重绘
    @Override
    public void run() {
        try {
            while (true){
                synchronized (this) {
                    // The step never drops below 1, so the angle always reaches or passes
                    // destdegree and the pointer stops there.
                    if(flagRotate==true && degree<destdegree){
                        degree+=degreeAdd;
                        postInvalidate();
                        if(degreeAdd>1)degreeAdd--;
                    }
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    //根据概率计算结果，开始旋转
    public int startRotate(int[] poss){
        //在set_destdegree内根据概率已经计算出了目标角度
        //且set_destdegree会返回旋转结果
        int possibility=set_destdegree(poss);
        Log.e("选中位置",""+possibility);
        synchronized (this) {
            degreeAdd=get_degreeadd(destdegree);
            // The angle is reset inside the same lock so the worker never adds the new step to the
            // old angle.
            degree=0;
            flagRotate=true;
        }
        return possibility;
    }
    //测试程序，代替点击button开始旋转
    public void startRotate1(){
        int[]p={0,20,20,0,30,30};
        startRotate(p);
    }
    //停止转盘
    public void stopRotate(){
        // Written without the lock; the volatile flag makes the worker freeze the pointer on its
        // next tick.
        flagRotate=false;
    }
    public int set_destdegree(int[] poss){
        int possx=0;//集合中所有数之和
        int pressposs;
        int starc=0;
        int n= poss.length;
        Random ran=new Random();
        // If every weight is 0 the sum is 0 and Random.nextInt throws IllegalArgumentException.
        for (int i = 0; i < n; i++) {//得到概率总和
            possx+=poss[i];
        }
        // The draw is 1..sum, so a sector of weight 0 is never hit; with {0,20,20,0,30,30} a
        // draw of 35 first reaches the running sum at index 2.
        pressposs=ran.nextInt(possx)+1;
        int sums=0;
        int i;
        for (i = 0 ; i <n&&sums<pressposs; i++) {
            sums=sums+poss[i];
            if(pressposs<=sums)
                break;
        }
        // Integer division, e.g. seven sectors give 51 degrees each.
        starc=360/n;
        // Six full turns plus the sector offset: index 2 of six sectors gives 60*2+2160 = 2280.
        destdegree=starc*i+360*6;
        return i;
    }
    private int get_degreeadd(int destdegree){
        // Returns the smallest k with 1+2+…+k above destdegree, so stepping k, k-1, … reaches the
        // target. For 2280 the sum to 67 is 2278, so it returns 68.
        int i=1,count=0;
        while (count<=destdegree)
            count+=i++;
        return i-1;
    }
}
