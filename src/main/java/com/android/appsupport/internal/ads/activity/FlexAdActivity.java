/*
 * Adds no members; it is AdActivity under another class name, for subclasses such as the native
 * recycler activity to extend.
 */
package com.android.appsupport.internal.ads.activity;

public class FlexAdActivity extends AdActivity {
}
