/*
 * ViewPager whose swiping can be switched off with enabledSwiping(false). When it is off, both
 * touch entry points return false without running the pager's own handling, so swipes cannot
 * change the page. It starts enabled.
 */
package my.com.pririvo.ecoupon.parking.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeEnableViewPager extends ViewPager {
    private boolean swipingEnabled = true;

    public SwipeEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // && short-circuits, so while disabled the pager never sees the event and reports it as
        // not consumed.
        return this.swipingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves the whole gesture to the child views.
        return this.swipingEnabled && super.onInterceptTouchEvent(event);
    }

    public void enabledSwiping(boolean enabled){
        this.swipingEnabled = enabled;
    }

    public void test(MotionEvent event){

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN: {
                float startX = event.getX();
                float startY = event.getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                float endX = event.getX();
                float endY = event.getY();
                Log.e("x", endX + "");
                Log.e("y", endY + "");
                break;
            }
        }
    }
}
