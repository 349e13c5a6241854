package com.mivara.homemerchant.base;

/**
 * Base of the screens that host fragments. BaseActivity already is a fragment activity.
 */
public class BaseNormalFragmentActivity extends BaseActivity {
}
