/*
 * Link movement method that offers a tapped link's URL to a listener before the default handling.
 * On ACTION_UP, the touch point is converted into layout coordinates by removing padding and
 * adding scroll, and then into a text offset. If a URLSpan covers that offset, the listener
 * decides: true consumes the event, and false falls back to LinkMovementMethod.
 */
package com.renmeren.shoppings.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class InternalLinkMovementMethod extends LinkMovementMethod {

	private OnLinkClickedListener mOnLinkClickedListener;

	public interface OnLinkClickedListener {
		boolean onLinkClicked(String url);
	}

	public InternalLinkMovementMethod(OnLinkClickedListener onLinkClickedListener) {
		mOnLinkClickedListener = onLinkClickedListener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// When several spans overlap at the offset, only the first is used.
			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0) {
				String linkUrl = link[0].getURL();

				if (mOnLinkClickedListener.onLinkClicked(linkUrl))
					return true;
				else
					return super.onTouchEvent(widget, buffer, event);
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

}
