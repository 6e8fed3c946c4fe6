package com.ralnebex.redpacketui.recyclerview.widget;

/**
 * The SDK's DefaultItemAnimator name over the support library's one.
 */
public class DefaultItemAnimator extends android.support.v7.widget.DefaultItemAnimator {
}
