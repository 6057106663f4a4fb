/*
 * Empty AppCompatActivity subclass with no behavior of its own.
 */
package androidx.appsupport.internal.ads.app;

import androidx.appcompat.app.AppCompatActivity;

public class GdprActivity extends AppCompatActivity {}
