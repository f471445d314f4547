/*
 * Fans frame state callbacks out to several listeners through a singly linked list whose head node
 * is the chain itself. create builds the empty head, and addListener fills the head first, then
 * appends new nodes. Each callback walks from this node to the tail, calling every non-null
 * listener in insertion order.
 */
package com.dorvatia.love.common.widget.ptr;

import com.dorvatia.love.common.widget.ptr.indicator.PtrIndicator;

class PtrStateListenerChain implements PtrStateListener
{

    private PtrStateListener listener;
    private PtrStateListenerChain next;

    private PtrStateListenerChain() {

    }

    private boolean containsListener(PtrStateListener mlistener)
    {
        // Identity comparison, so two distinct listeners that are equal are both kept.
        return listener != null && listener == mlistener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    private PtrStateListener getListener() {
        return listener;
    }

    public static void addListener(PtrStateListenerChain chain, PtrStateListener listener) {
        if(listener == null)return;
        if(chain == null)return;
        // An empty head takes the listener in place, so the head is filled before any node is
        // appended.
        if(chain.listener == null) {
            chain.listener = listener;
            return;
        }
        PtrStateListenerChain node = chain;
        // The walk stops at the first node that holds this same listener, so adding it again is
        // ignored; otherwise a new node is linked after the tail. Adding A, B and then A again
        // leaves the chain A, B.
        while (!node.containsListener(listener))
        {
            if(node.next == null)
            {
                node.next = new PtrStateListenerChain();
                node.next.listener = listener;
                break;
            }
            node = node.next;
        }
    }

    public static PtrStateListenerChain create() {
        return new PtrStateListenerChain();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        PtrStateListenerChain node = this;
        // The do-while visits the head even when it has no successor.
        do {
            PtrStateListener listener = node.getListener();
            if (listener != null) {
                listener.onUIReset(frame);
            }
            node = node.next;
        } while (node != null);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Returning when the head is empty gives the same result as the walk below, because
        // addListener fills the head before it appends any node.
        if (!hasListener()) {
            return;
        }
        PtrStateListenerChain node = this;
        do {
            PtrStateListener listener = node.getListener();
            if (listener != null) {
                listener.onUIRefreshPrepare(frame);
            }
            node = node.next;
        } while (node != null);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

        PtrStateListenerChain node = this;
        do {
            PtrStateListener listener = node.getListener();
            if (listener != null) {
                listener.onUIRefreshBegin(frame);
            }
            node = node.next;
        } while (node != null);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        PtrStateListenerChain node = this;
        do {
            PtrStateListener listener = node.getListener();
            if (listener != null) {
                listener.onUIRefreshComplete(frame);
            }
            node = node.next;
        } while (node != null);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        PtrStateListenerChain node = this;
        do {
            PtrStateListener listener = node.getListener();
            if (listener != null) {
                listener.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
            }
            node = node.next;
        } while (node != null);
    }
}
