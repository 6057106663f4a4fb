/*
 * The app's media picker screen (declared in the app's manifest with the app's theme); the
 * editor tab starts it to choose the video to cut.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import androidx.appsupport.mediapicker.activity.MediaPickerActivity;

public class CustomMediaPickerActivity
  extends MediaPickerActivity
{
}
