package com.iflytek.lab.framework;

/**
 * An event handed to the fragments' lifecycle callbacks (BaseFragment.dispatchEvent).
 */
public interface IEvent {
}
