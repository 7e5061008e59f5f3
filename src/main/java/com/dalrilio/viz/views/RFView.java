/*
 * A frame layout that keeps its widget in the view tag and strokes that widget's border when the
 * widget asks for one. Static helpers, also used by RFLayout, test whether a view is alone in its
 * parent and outline rectangles for borders or padding. They draw through a ShapeDrawable subclass
 * that uses its own stroke paint instead of the default fill.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFView supports drawing in the container view itself                         //
//////////////////////////////////////////////////////////////////////////////////
public class RFView extends FrameLayout implements RFWidgetHolder
{
	protected static final String TAG = "RFView";

	public RFView(RFWidget rfWidget, Context context)
	{
		super(context);

		// Set the widget
		setTag(rfWidget);
	}

	public RFWidget getWidget()
	{
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}
	
	/**
	 * A view with no parent counts as sole. Otherwise the parent is cast to ViewGroup, and the
	 * result is true only when its child count is exactly 1.
	 */
	public static boolean soleChild(View v)
	{
		boolean fSoleChild = false;
		
		ViewParent parent = v.getParent();
		
		if (parent == null)
			fSoleChild = true;
		else
		{
			ViewGroup parentGroup = (ViewGroup)parent;
			int childCount = parentGroup.getChildCount();
			fSoleChild = (childCount == 1);
		}
		
		return fSoleChild;
	}

	/**
	 * Outlines the area inside the padding. A 100x50 view with padding 5 on every side gets a
	 * 1-pixel stroke from (5,5) to (95,45).
	 */
	public static void drawPaddding(View v, Canvas canvas, int paddingColor)
	{
		int width = v.getWidth();
		int height = v.getHeight();

		RFView.drawRect(canvas, paddingColor, v.getPaddingLeft(), v.getPaddingTop(), 
			width-v.getPaddingRight(), height-v.getPaddingBottom());
	}
	
	/**
	 * l, t, r and b are the edges of the rectangle, not its width and height.
	 */
	public static void drawRect(Canvas canvas, int paddingColor, int l, int t, int r, int b)
	{
		BorderShapeDrawable s = new BorderShapeDrawable(new RectShape());

		// Colorize the stroke
		s.getStrokePaint().setColor(paddingColor);
		s.getStrokePaint().setStrokeWidth(1);

		// Set the bounds
		s.setBounds(l, t, r, b);

		// Draw
		s.draw(canvas);
	}
	
	public static void drawBorder(View v, Canvas canvas, int borderWidth, int borderColor, int borderRadius)
	{
		// If no border, then just return
		if (borderWidth == 0)
			return;
		
		BorderShapeDrawable s = null;

		// A radius of 0 gives square corners. Any other value gives the same radius at all four
		// corners, because RoundRectShape reads eight values, an x and y pair per corner.
		if (borderRadius == 0)
			s = new BorderShapeDrawable(new RectShape());
		else
		{
			// Make the rounded borders
			float[] radii = new float[8];
			for (int i = 0; i < radii.length; i++)
			   radii[i] = borderRadius;

			s = new BorderShapeDrawable(new RoundRectShape(radii, null, null));
		}

		int width = v.getWidth();
		int height = v.getHeight();

		// Paint
		s.getStrokePaint().setColor(borderColor);
		s.getStrokePaint().setStrokeWidth(borderWidth);

		// Set the bounds
		s.setBounds(borderWidth, borderWidth, width-(borderWidth+1), height-(borderWidth+1));

		// Draw
		s.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Draw our border
		RFWidget rfWidget = getWidget();

		// Draw?
		if (rfWidget.shouldDrawBorder())
		{
			RFView.drawBorder(this, canvas, rfWidget.getBorderWidth(), rfWidget.getBorderColor(), rfWidget.getBorderRadius());
		}
	}

	/**
	 * Same outline as drawPaddding, except the stroke width is left at the new paint's default
	 * instead of being set to 1.
	 */
	public static void drawPadding(View v, Canvas canvas, int paddingColor)
	{
		BorderShapeDrawable s = new BorderShapeDrawable(new RectShape());

		int width = v.getWidth();
		int height = v.getHeight();

		// Colorize the stroke
		s.getStrokePaint().setColor(paddingColor);

		// Set the bounds
		s.setBounds(v.getPaddingLeft(), v.getPaddingTop(), width-v.getPaddingRight(), height-v.getPaddingBottom());

		// Draw
		s.draw(canvas);
	}
	
	/**
	 * A ShapeDrawable that outlines its shape with a separate anti-aliased stroke paint. Callers
	 * set that paint's color and width through getStrokePaint before drawing.
	 */
	private static class BorderShapeDrawable extends ShapeDrawable
	{
		private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public BorderShapeDrawable(Shape s)
		{
			super(s);

			// The paint defaults to stroke
			mStrokePaint.setStyle(Paint.Style.STROKE);
		}

		public Paint getStrokePaint()
		{
		    return mStrokePaint;
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint)
		{
		    // The paint passed in by ShapeDrawable is ignored, so the shape is stroked as an
		    // outline rather than filled.
		    shape.draw(canvas, mStrokePaint);
		}
	}
}
