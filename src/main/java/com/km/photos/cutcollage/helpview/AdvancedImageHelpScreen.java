/*
 * Shows a fixed help layout that a close control dismisses; leaving with back first shows an ad
 * when AdManager reports one loaded.
 */
package com.km.photos.cutcollage.helpview;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.R;

import com.dexati.adclient.AdManager;

public class AdvancedImageHelpScreen extends AppCompatActivity{

	@Override
	public void onBackPressed() {

		if(AdManager.isAdLoaded(getApplication())){
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	public void onClose(View view){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedimageshelpcreen);
	}


}
