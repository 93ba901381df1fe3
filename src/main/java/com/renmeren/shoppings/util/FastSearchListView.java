/*
 * ListView that draws a section index strip along its right edge and jumps the list to the touched
 * section. setAdapter takes the section labels from a SectionIndexer adapter. onDraw paints the
 * strip and its labels, and paints the selected label large in the center. onTouchEvent maps the
 * touch height to a section using indexSize, which onDraw computes. A delayed handler message
 * clears the large label after the finger lifts. Without a SectionIndexer adapter, only the blank
 * strip is drawn and touches pass straight to the list.
 */
package com.renmeren.shoppings.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.renmeren.shoppings.R;

public class FastSearchListView extends ListView {
	private Handler listHandler;
	private String section;
	/**
	 * Strip width in dp, multiplied by display density to get pixels; for example, 25 dp at
	 * density 2 gives 50 px.
	 */
	private static int indWidth = 25;
	private String[] sections;
	private int indexSize;
	private float sx, scaledWidth;
	private Context ctx;
	private boolean showLetter = true;

	public FastSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}

	public FastSearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
	}

	public FastSearchListView(Context context, String text) {
		super(context);
		this.ctx = context;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.showLetter = true;
		scaledWidth = indWidth*getSizeInPixel(this.ctx); 
		// sx is the strip's left edge in pixels; onTouchEvent also uses it to decide whether a
		// touch hits the strip.
		sx = getWidth() - getPaddingRight() - scaledWidth; 
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        canvas.drawRect(sx, getPaddingTop(), sx+(scaledWidth), getHeight()-getPaddingBottom() , paint);
        if (sections == null) return;
        // Each label gets an equal slice of the padded height, using integer division; for
        // example, 520 px over 26 sections gives 20 px per slot. Label i is drawn with its
        // baseline at the bottom of slot i.
        indexSize = (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(R.color.shopping_theme_home_color));
        paint1.setTextSize((scaledWidth)/2);
        for(int i = 0; i < sections.length; i++) {
            String l = sections[i].toUpperCase();
            float x = (sx + (paint1.getTextSize()/2));
            int y = getPaddingTop() + (indexSize * (i+1));
            canvas.drawText(l, x, y, paint1);
        }

        // The large label is drawn only while section holds a non-empty label; the handler empties
        // it after the finger lifts.
        if (showLetter & section != null) {
        	if(!section.equals("")){
	            Paint paint3 = new Paint();
	            paint3.setColor(getResources().getColor(R.color.shopping_theme_home_color));
	            paint3.setTextSize(indWidth*2);
	            int x = (getWidth()/2);
	            int y = (getHeight()/2);
	            canvas.drawText(section.toUpperCase(), x, y, paint3);
        	}
        }
	}
	
	private static float getSizeInPixel(Context context) {
		return context.getResources().getDisplayMetrics().density;     
	}

	public void setAdapter(ListAdapter adp) {
        super.setAdapter(adp);
        if (adp instanceof SectionIndexer) {
            sections = (String[]) ((SectionIndexer) adp).getSections();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
       float currentY = event.getY();
       int action = event.getAction();
       switch(action){
       case MotionEvent.ACTION_DOWN:
           if( event.getX() < sx || sections == null )
           return super.onTouchEvent(event);
           // Uses the same indexSize as onDraw; for example, y = 65 with top padding 5 and
           // indexSize 20 gives floor(60/20) = 3, the fourth section. Touches above the first slot
           // or below the last give indices that are ignored.
           int selectedIndex = (int)Math.floor((currentY-getPaddingTop())/indexSize);
           if(selectedIndex < sections.length && selectedIndex >= 0){
           section = sections[selectedIndex];
           setSelection(((SectionIndexer) getAdapter()).getPositionForSection(selectedIndex));
           }
           break;
       case MotionEvent.ACTION_MOVE:
           if( event.getX() < sx || sections == null )
           return super.onTouchEvent(event);
           
           int si = (int)Math.floor((currentY-getPaddingTop())/indexSize);
           if(si < sections.length && si >= 0){
           section = sections[si];
           setSelection(((SectionIndexer) getAdapter()).getPositionForSection(si));
           }
           
           break;
       case MotionEvent.ACTION_UP:
           // hide the selected letter shortly after the finger is lifted
           listHandler = new ListHandler();
           listHandler.sendEmptyMessageDelayed(0, 900);
           break; 
       }
       
      // Touches on the strip also reach normal ListView handling after the section jump.
      return super.onTouchEvent(event);
    }

    @Override
   public void setOnItemClickListener(OnItemClickListener l) {
     super.setOnItemClickListener(l);
   }
    
   private class ListHandler extends Handler {
           
           /**
            * onDraw sets showLetter back to true on every pass, so it is emptying section that
            * actually hides the label; invalidate forces that repaint.
            */
           public void handleMessage(Message msg) {
                   super.handleMessage(msg);
                   showLetter = false;
                   section = "";
                   invalidate(); 
                   
           }

   }

}
