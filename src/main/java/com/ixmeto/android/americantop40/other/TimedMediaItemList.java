/*
 * Ordered list of TimedMediaItem that remembers the item chosen last; callers pass elapsed
 * milliseconds and get back the first item in list order whose window covers that time, or the
 * previously chosen item when none does.
 */
package com.ixmeto.android.americantop40.other;

import java.util.ArrayList;

public class TimedMediaItemList extends ArrayList<TimedMediaItem> {
    private static final long serialVersionUID = 1L;

    private TimedMediaItem currentTimedItem = null; //The most recently triggered TimedMediaItem

    public TimedMediaItem checkItemChangeForTime(int msecsDelta) {
        return checkItemChangeForTime(msecsDelta, false);
    }

    /**
     * With canceled set, nothing is scanned and the remembered item is returned as is, which is
     * null before any match.
     */
    public TimedMediaItem checkItemChangeForTime(int msecsDelta, boolean canceled) {
        if (!canceled) {
            for (TimedMediaItem tmi : this) {
                // Both bounds are inclusive and list order settles overlaps: with A at 0–5000 and
                // B at 3000–open, time 4000 yields A and 6000 yields B. If no window covers the
                // time, the loop ends without changing currentTimedItem.
                if ((tmi.equals(currentTimedItem)) && (tmi.getTriggerPtIn() <= msecsDelta) && ((tmi.getTriggetPtOut() == -1) || (msecsDelta <= tmi.getTriggetPtOut()))) {
                    // Current item is still active
                    break;
                } else if ((tmi.getTriggerPtIn() <= msecsDelta) && ((tmi.getTriggetPtOut() == -1) || (msecsDelta <= tmi.getTriggetPtOut()))) {
                    this.currentTimedItem = tmi;
                    break;
                }
            }
        }
        return this.currentTimedItem;
    }
}
