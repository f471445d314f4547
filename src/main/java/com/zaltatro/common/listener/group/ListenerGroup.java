/*
 * Broadcasts each lifecycle transition to every listener in the list, in list order. Finish maps
 * to stop, cancel maps to destroy and progress maps to dispatchEvent.
 */
package com.zaltatro.common.listener.group;

import com.zaltatro.common.listener.StateListener;

import java.util.ArrayList;
import java.util.List;

public class ListenerGroup {

    /**
     * Each notify method iterates this list directly, so a listener that changes the list during a
     * notify call (for example by calling clear) breaks the for-each loop with a
     * ConcurrentModificationException.
     */
    private List<StateListener> listeners = new ArrayList<>();

    public void clear(){
        listeners.clear();
    }

    public void notifyStart(){
        for (StateListener l : listeners){
            l.start();
        }
    }

    public void notifyPause(){
        for (StateListener l : listeners){
            l.pause();
        }
    }

    public void notifyResume(){
        for (StateListener l : listeners){
            l.resume();
        }
    }

    public void notifyFinish(){
        for (StateListener l : listeners){
            l.stop();
        }
    }

    public void notifyCancel(){
        for (StateListener l : listeners){
            l.destroy();
        }
    }

    public void notifyProgress(int progress){
        for (StateListener l : listeners){
            l.dispatchEvent(progress);
        }
    }
}
