/*
 * An order-page activity that only runs the base onCreate and sets no content view of its own.
 */
package viva.ch.activity;

import android.os.Bundle;

/**
 * 我的订单页面
 */
public class MyOrderActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
