/*
 * TextView that can paint a rectangular border over its text in a color given through setColor.
 * Nothing is drawn until setColor is called with isNeedShape true; the flag then picks a thin
 * inset border or a 3-pixel border at the edges.
 */
package com.obrevio.calenmob.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewBorder extends TextView{
    private Paint mPaint;  
    private Context mContext;
    private boolean mIsShape = false;
    private int mColor;
    private boolean mFlag;
      
     public TextViewBorder(Context context ){  
         super(context);  
         mPaint = new Paint();  
         mContext = context;
     }  
     public TextViewBorder(Context context, AttributeSet attrs){  
         super(context, attrs);  
         mPaint = new Paint();   
         mContext = context;
     }  
     public TextViewBorder(Context context, AttributeSet attrs, int defStyle){  
         super(context, attrs, defStyle);  
         mPaint = new Paint();  
         mContext = context;
     }  
       
     /**
      * The context argument is kept only when the constructors left none, and invalidate makes the
      * next draw use the new settings.
      */
     public void setColor(boolean isNeedShape, Context c, int color, boolean flag){
    	 this.mIsShape = isNeedShape;
    	 if (mContext == null) {
			mContext = c;
		}
    	 this.mColor = color;
    	 this.mFlag = flag;
    	 this.invalidate();
     }
     
     /**
      * This scales by screen density and adds 0.5 without truncating, so 2dp at density 3.0 gives
      * 6.5.
      */
     public static float dip2px(Context activity, float dpValue) {  
         final float scale = activity.getResources().getDisplayMetrics().density;  
         return dpValue * scale + 0.5f;  
     }  
     
     @Override  
     protected void onDraw(Canvas canvas) {  
         super.onDraw(canvas);  
         mPaint.setAntiAlias(true);
         mPaint.setColor(mColor);
         if (mIsShape) {
        	 if (mFlag) {
				 mPaint.setStrokeWidth(dip2px(mContext, 2.0f)); //边框宽度
	             mPaint.setStyle(Paint.Style.STROKE);
	             // The rectangle is inset by one pixel so more of the 2dp stroke, which is centred
	             // on its edge, stays inside the view.
	             canvas.drawRect(1, 1, getWidth()-1, getHeight()-1, mPaint);
			}else {
				mPaint.setTypeface(Typeface.DEFAULT_BOLD); 
	             mPaint.setStrokeWidth(3);  //边框宽度
	             mPaint.setStyle(Paint.Style.STROKE);
	             canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
			}
		}
          
     }  
}
