package com.alnedex.hmreader.app.base;

/**
 * Base of the fragments that show one list of items.
 */
public class BaseListFragment extends BaseFragment2 {
}
