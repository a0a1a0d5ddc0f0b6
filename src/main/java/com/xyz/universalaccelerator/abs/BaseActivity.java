/*
 * Activity base whose getContext hands subclasses the activity itself as their Context.
 */
package com.xyz.universalaccelerator.abs;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected Context getContext() {
        return this;
    }
}
