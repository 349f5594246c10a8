package dk.zalnonia.telneti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged: a press on one row released over another row calls
 * DropListener.drop(from, to). Released on the same row it stays an ordinary item click; without a
 * listener it is a plain ListView.
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mDragPos = INVALID_POSITION;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDropListener != null) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mDragPos = pos;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && mDragPos != INVALID_POSITION
					&& pos != INVALID_POSITION && pos != mDragPos) {
				int from = mDragPos;
				mDragPos = INVALID_POSITION;
				// the list forgets the press, so no item click follows
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				mDropListener.drop(from, pos);
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
