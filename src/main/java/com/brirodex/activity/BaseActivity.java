package com.brirodex.activity;

import android.app.Activity;

/**
 * Superclass of every screen.
 */
public class BaseActivity extends Activity {
}
