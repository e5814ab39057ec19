/*
 * Draws a tile of an optional icon above a bold, centered text block, and turns touch input into
 * callbacks on a replaceable listener. Text, color, size and icon come from layout attributes or
 * the setters, and each setter calls invalidate so onDraw repaints from the current fields. The
 * view is its own touch, click and long-click listener. onTouch keeps copies of the down event and
 * the latest move event and hands both to the listener's move callback.
 */
package cn.pelbedex.xczxapp.activity.merto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.pelbedex.xczxapp.R;

public class MertoItemView extends View implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener{

	public Drawable icon;
	public int textColor =-1;
	public float textSize=30;
	public String text = "";
	public MotionEvent downEvent;
	public MotionEvent muveEvent;
	/**
	 * No-op default so the handlers can call the listener without a null check; onItemMove
	 * returning false leaves every move event to the view's own click handling.
	 */
	public OnMertoItemViewListener listener=new OnMertoItemViewListener(){

		public void onItemUp(MertoItemView mertoItemView) {
			
		}

		public void onItemLongClick(MertoItemView mertoItemView) {
			
		}

		public boolean onItemMove(MertoItemView mertoItemView,
				MotionEvent downEvent, MotionEvent muveEvent) {
			return false;
		}

		public void onItemClick(MertoItemView mertoItemView) {
			
		}};
	
	@SuppressLint("Recycle")
	public MertoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MertoItemView);

		// styleable indices: 0 icon, 1 text color, 2 text size, 3 text
		textColor = typedArray.getColor(1,
				-1);
		textSize = typedArray.getDimension(2,
				30);
		text = typedArray.getString(3);

		// Blank or missing attribute text is stored as an empty string, so it never reaches
		// StaticLayout as null.
		if (isBlank(text)) {
			text = "";
		}
		icon = typedArray.getDrawable(0);
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}
	public final boolean isBlank(String input){
		if(input==null||"".equals(input.trim())){
			return true;
		}
		return false;
	}
	public MertoItemView(Context context) {
		super(context);
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public Drawable getIcon() {
		return icon;
	}
	public String getText() {
		return text;
	}
	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	public void onClick(View v) {
		listener.onItemClick(this);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAntiAlias(true);
		Layout layout = new StaticLayout(text, textPaint, w - 10, Layout.Alignment.ALIGN_CENTER, 1.0F,
				0, true); 
		if (icon != null) {
			Paint iconPaint = new Paint();
			int iW = 0;
			// Icon side is half the space left above the text (less 5) when the view is wider than
			// that space, otherwise half the width; e.g. w=200, h=200 and text height 40 give a
			// space of 160 and a side of (160-5)/2=77.
			if(w>(h-layout.getHeight())){
				iW = (h-layout.getHeight()-5)/2;
			}
			else{
				iW = w/2;
			}
			// Centers the square in the space above the text; for the example,
			// left=(200-77)/2=61.5 and top=(160-77)/2=41.5, truncated to 61 and 41 in the Rect.
			float left = (w - iW) / 2.f;
			float top = (h-layout.getHeight()-iW)/2.f;
			Rect rect = new Rect((int) left, (int) top, (int) (left + iW),
					(int) (top + iW));
			canvas.translate(0, 0);
			// The icon is scaled into the square; any drawable type can be drawn.
			icon.setBounds(rect);
			icon.draw(canvas);
			iconPaint.reset();
		}
		// The layout is w-10 wide, so the x shift is 5; the block's bottom sits 10 pixels above
		// the view's bottom, y=150 in the example.
		canvas.translate((w-layout.getWidth())/2, h - layout.getHeight()-10);
		layout.draw(canvas);
		textPaint.reset();
	}

	@Override
	public boolean onLongClick(View v) {
		listener.onItemLongClick(this);
		// Returning true marks the long click as handled, so the release does not also fire
		// onClick.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean rs = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downEvent = MotionEvent.obtain(event);
			break;
		case MotionEvent.ACTION_MOVE:
			muveEvent = MotionEvent.obtain(event);
			Log.i("Log", ""+downEvent.equals(muveEvent));
			// The down copy is the same for the whole gesture, so the listener can measure the
			// total drag; returning true keeps this move from the view's own touch handling.
			rs = listener.onItemMove(this, downEvent, muveEvent);
			break;
		case MotionEvent.ACTION_UP:
			listener.onItemUp(this);
		}
		return rs;
	}

	public void setIcon(int resId) {
		icon = getResources().getDrawable(resId);
		invalidate();
	}
	
	public void setIcon(Drawable d) {
		icon = d;
		invalidate();
	}

	public void setOnMertoItemViewListener(OnMertoItemViewListener l) {
		listener = l;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public interface OnMertoItemViewListener{
		public void onItemClick(MertoItemView mertoItemView);
		public void onItemLongClick(MertoItemView mertoItemView);
		public boolean onItemMove(MertoItemView mertoItemView, MotionEvent downEvent, MotionEvent muveEvent);
		public void onItemUp(MertoItemView mertoItemView);
	}
}
