/*
 * Empty activity that inherits all its behaviour from the platform Activity.
 */
package com.pelvivia.indiapp;

import android.app.Activity;

public class MainActivity extends Activity {
}
