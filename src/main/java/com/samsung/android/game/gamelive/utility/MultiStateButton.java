package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import java.util.concurrent.Semaphore;

/**
 * Button which has more states (as opposed to the two states in a ToggleButton)
 */
public class MultiStateButton extends ToggleButton
{

    /**
     * Kept in the range 0 to stateCount - 1 only by advanceState; setState and forceState store
     * any value unchecked.
     */
    private int state;
    private int stateCount;
    private Context context;
    private Semaphore stateLock; // guards the state advancement


    public MultiStateButton(Context context, AttributeSet attrs)
    {
        super(context,attrs);

        this.context = context;
        this.state = 0;
        // Three states by default, so advancing cycles 0, 1, 2, 0.
        this.stateCount = 3;
        this.stateLock = new Semaphore(1);

    }
    
    public MultiStateButton(Context context)
    {
        super(context);
        
        this.context = context;
        this.state = 0;
        this.stateCount = 3;
        this.stateLock = new Semaphore(1);
    
    }
    
    /**
     * The parameter stateCount is the number of states. For example, if it's two,
     * then the states are 0 and 1 -- see state semaphore code which gives "state" as 0, 1, 0,...
     * @param context
     * @param state
     * @param stateCount
     */
    public MultiStateButton(Context context, int state, int stateCount)
    {
        super(context);

        this.context = context;
        this.state = state;
        this.stateCount = stateCount;
        this.stateLock = new Semaphore(1);

    }

    public int getState()
    {
        return this.state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Advances the state and returns the new one.
     */
    public int getRefreshedState()
    {
        advanceState();

        return this.state;
    }

    public void advanceState()
    {
        try {
            // If interrupted while waiting, nothing was acquired, so the catch must not release.
            this.stateLock.acquire();

            // Java % keeps the sign, so a negative state stays negative (-5 advances to -1), and a
            // stateCount of 0 throws ArithmeticException. A forced out-of-range value wraps on the
            // next step: 5 with three states becomes 0.
            this.state = (this.state + 1) % this.stateCount; // go from 0 -> 1, 1 -> 0,...

            this.stateLock.release();
        } catch (InterruptedException intEx) {
            AppLog.error("MultiStateButton","incrementState " + intEx);
            // The state is left unchanged and the interrupt flag is restored so callers can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    public void forceState (int state)
    {
        this.state = state;
    }

    public void setBackground (int resId)
    {
        this.setBackgroundResource(resId);
    }

    public void setForegroundIcon(int resourceId)
    {
        this.setButtonDrawable(resourceId);
    }

    public void setBg(Drawable bg)
    {
        this.setBackground(bg);
    }

    public void setFg(Drawable fg)
    {
        this.setForeground(fg);
    }
}
