package com.dorbeDor.Weather;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * One page of the layout picker: the photo Activity_Crop_Photo rendered in layout 1 to 8.
 */
public class LayoutFragment extends Fragment {

	public static LayoutFragment newInstance(int layoutNum) {
		LayoutFragment fragment = new LayoutFragment();
		Bundle args = new Bundle();
		args.putInt("layout", layoutNum);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "YesCache");
		File file = new File(dir, "Layout_Img_" + getArguments().getInt("layout") + ".jpg");
		image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		return image;
	}
}
