/*
 * Plain AdActivity subclass that adds no behavior of its own.
 */
package androidx.appsupport.internal.ads.app;

public class FlexAdActivity extends AdActivity {}
