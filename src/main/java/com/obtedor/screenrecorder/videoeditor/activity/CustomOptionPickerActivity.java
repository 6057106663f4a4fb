/*
 * The app's file browser (declared in the app's manifest with the app's theme); the media picker
 * opens it to choose a video from another source.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import androidx.appsupport.mediapicker.activity.OptionPickerActivity;

public class CustomOptionPickerActivity
  extends OptionPickerActivity
{
}
